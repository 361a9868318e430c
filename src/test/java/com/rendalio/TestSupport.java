package com.rendalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Shared by the tests: the SDK server's stand-in on the address the manifest names, and waiting on work that ends on the main thread. */
public final class TestSupport {
    public static final int SERVER_PORT = 18093;
    private static SdkServer server;

    private TestSupport() {
    }

    /** The stand-in, started once for the whole run. */
    public static synchronized SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.start(SERVER_PORT);
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
