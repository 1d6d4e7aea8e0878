/*
 * Lets a Robolectric test act like a user on the app's screens. find walks the visible view tree
 * and matches each view's text through label, which reads the private txt or lines fields of
 * ViewText by reflection. tap sends a down and an up event straight to the view, then runs the
 * main looper so queued UI work finishes before the test checks anything. follow builds the next
 * screen from the intent the current activity recorded.
 */
package com.symebex.musicmakerstudio2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.symebex.buttons.ViewText;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;

/** Test helper: finds the app's own buttons by their label and taps them as a finger does. */
class Ui {

    static void idle() {
        // Runs every task queued on Robolectric's paused main looper, so posted UI work is done
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that {@code from} started last, as the host does. */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // If nothing was started, next is null and this line throws NullPointerException.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch does.
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return activity;
    }

    static String label(View view) throws Exception {
        if (!(view instanceof ViewText)) return null;
        Field txt = ViewText.class.getDeclaredField("txt");
        txt.setAccessible(true);
        // txt takes precedence; otherwise the lines are joined with single spaces, so lines "Save"
        // and "As" match the label "Save As".
        if (txt.get(view) != null) return (String) txt.get(view);
        Field lines = ViewText.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return lines.get(view) == null ? null : String.join(" ", Arrays.asList((String[]) lines.get(view)));
    }

    static View find(View view, String label) throws Exception {
        // A hidden or gone view cuts off its whole subtree, so buttons inside it are never
        // matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (label.equals(label(view))) return view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    static void tap(View view) {
        // The event goes to the view directly, so (1,1) is in the view's own coordinates, just
        // inside its top-left corner.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    /** Taps the visible button labelled {@code label} in the activity's window. */
    static void tap(Activity activity, String label) throws Exception {
        View view = find(activity.getWindow().getDecorView(), label);
        if (view == null) throw new AssertionError("no button " + label);
        tap(view);
    }
}
