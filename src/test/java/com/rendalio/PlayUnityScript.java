package com.rendalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, not a test: with the SDK server's stand-in running, launches comActivity as
 * Android does on a phone with Play services and plays Unity's part from a script
 * (-Dscript=FILE, default start/unity-sample.txt). Each line "call JSON" goes to callNativeMethod,
 * "return JSON" to callNativeWithReturn, whose value is printed; blank lines and lines starting
 * with '#' are skipped. UnityPlayer prints what Unity receives. Each activity the app starts
 * (pay, user center) is opened so that it runs too.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayUnityScript {
    @Test
    public void play() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        comActivity activity = Robolectric.buildActivity(comActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "start/unity-sample.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("Unity -> " + line);
            if (line.startsWith("return ")) {
                System.out.println("returned: " + activity.callNativeWithReturn(line.substring(7)));
            } else {
                activity.callNativeMethod(line.substring(line.indexOf(' ') + 1));
            }
            settle(app);
        }
    }

    /** Runs the main looper for half a second, for server replies, opening each activity started. */
    private static void settle(Application app) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("started: " + started);
                if (started.getComponent() != null) {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                }
            }
            Thread.sleep(25);
        }
    }
}
