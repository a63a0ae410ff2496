/*
 * Runs the launch path under Robolectric and prints what happens instead of asserting. AppStart is
 * built and resumed, the main looper's clock moves on one second so its delayed start fires, the
 * started intent is read back, and the named activity is built with that same intent. The print
 * walk then writes every visible, non-empty text of that screen's window, and of a dialog if one
 * is showing, with a "- " prefix for each adapter row.
 */
package com.melviro.orangediary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of starting the app: launches AppStart as Android would, runs its one-second timer, opens the
 * screen it starts and prints which screen that is and the text it shows. Run: see README ("Start the app").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        // setup() runs create, start, post-create, resume and visible, as the system does on
        // launch.
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // The paused main looper runs delayed work only as its clock moves, so this advance is
        // what lets the one-second timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Takes the intent off the shadow's queue of started activities; null means AppStart
        // started nothing within that second.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + splash.getClass().getSimpleName() + " -> "
                + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next == null) {
            return;
        }
        // Built from the class name in the intent and given the intent itself, so its extras reach
        // the new screen; asSubclass throws ClassCastException if the name is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView(), "  ");
        // The newest dialog created anywhere in the run, printed only while isShowing, so a
        // dismissed one is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE both stop the walk here, so nothing inside a hidden container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Rows come from the adapter, one getView per item with no recycled view, rather than from
        // laid-out children, so rows that are not on screen are printed too.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
