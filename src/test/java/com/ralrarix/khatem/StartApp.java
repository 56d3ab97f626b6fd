/*
 * Drives one Robolectric run from launch and only prints, asserting nothing. start asks the
 * package manager for the launcher intent, builds that activity and dumps it. It then advances the
 * main looper so the splash's queued start fires, and builds and dumps the activity named by the
 * intent the splash started. The Activity overload of print names the screen and hands its decor
 * view to the View overload, which walks the tree depth first.
 */
package com.ralrarix.khatem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: starts the app in its host as a launcher tap does, lets the splash run
 * its 4 s, then prints the screen the app shows and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs before any activity is built, so whatever Host prepares is already in place when
        // the screens' setup runs.
        Host.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // The class is taken from the launcher intent rather than named here, so the run follows
        // whichever activity the manifest marks as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        print(splash);
        // idleFor runs tasks posted with delays of up to 4 s. Without it getNextStartedActivity
        // gives null and next.getComponent throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // The return comes before the child walk, so a hidden or gone view is skipped together
        // with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a TextView subclass. Fields print their
        // hint, not their typed text.
        if (view instanceof EditText) {
            System.out.println("   [field] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable() && view.getId() != View.NO_ID) {
            System.out.println("   [button " + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        // A ViewGroup passes on to its children in order, even when it printed nothing itself.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
