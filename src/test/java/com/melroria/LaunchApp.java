/*
 * Drives the start path in one test. Welcome is created, the intent it fires is resolved by class
 * name and built with that same intent, and the main looper is drained in timed rounds. The
 * visible text tree, the selected tab, the last permission request and every dialog still showing
 * are then printed, not asserted.
 */
package com.melroria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melroria.module.splash.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the app's start, Robolectric standing in for Android: launches Welcome,
 * follows the activity that it starts, lets the main looper run until the server's answers are
 * in, and prints what the screen shows. Start stubs/ApiServer.java first (README).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // setup() runs create, start and resume, so Welcome's onCreate has already fired its
        // intent here.
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Passing next keeps whatever Welcome put on the intent; asSubclass fails at once if the
        // named class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Sixty rounds of 50 ms give the network threads about three seconds, and each idle() runs
        // what they posted since the last round.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + (welcome.isFinishing() ? " (Welcome closed)" : ""));
        print(screen.getWindow().getDecorView(), "");
        TabHost tabHost = (TabHost) screen.findViewById(android.R.id.tabhost);
        if (tabHost != null) System.out.println("selected tab: " + tabHost.getCurrentTabTag());
        // The shadow keeps only the last permission request, so earlier ones are not printed.
        String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? null : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        if (asked != null) System.out.println("permissions asked: " + String.join(", ", asked));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view prunes its whole subtree, so text inside it is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces to the indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
