// Stand-in for the Unity engine's player view: a plain black FrameLayout that runs no game.
// UnitySendMessage, Unity's receiving end, prints each message and keeps its text in `received`.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The message texts Unity was sent, in order; tests clear it. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** Unity takes every input event it is given. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + ": " + message);
        received.add(message);
    }
}
