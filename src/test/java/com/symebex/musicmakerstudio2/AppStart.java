/*
 * Robolectric run that walks the app's start-up chain of activities and records the screen it ends
 * on: its simple class name, every visible non-empty text, and a PNG drawn with native graphics.
 * The optional show_splash system property is written into the default shared preferences before
 * launch, so the launcher reads it.
 */
package com.symebex.musicmakerstudio2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symebex.buttons.ViewText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a phone: starts ActivityLauncher, follows each activity it starts while the previous one
 * finishes, then prints the name and texts of the screen that stays and writes its picture to target/screens/.
 * Run it with: mvn -B test -Dtest=AppStart   (add -Dshow_splash=false to skip the splash).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String showSplash = System.getProperty("show_splash");
        // Without the property, the stored preference is left as it is.
        if (showSplash != null)
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("show_splash", Boolean.parseBoolean(showSplash)).commit();
        Activity activity = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        Intent next;
        // Follows a hand-over only while the current activity is finishing and has started
        // another. The first activity that stays, or one that finishes without starting another,
        // ends the walk.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The next class comes from the intent's component name and is built with that same
            // intent, so its extras reach it.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        // Runs the main looper's pending work, so posted UI updates are done before the texts are
        // read and the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }

    static void printTexts(View view) throws Exception {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  text: " + ((TextView) view).getText());
        // ViewText keeps its text in the private fields txt and lines, which are read by
        // reflection; a String[] is joined with spaces.
        if (view instanceof ViewText) {
            for (String name : new String[]{"txt", "lines"}) {
                Field field = ViewText.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(view);
                if (value != null) System.out.println("  text: " + (value instanceof String[] ? String.join(" ", (String[]) value) : value));
            }
        }
        // Depth-first, so texts print in view-tree order; an invisible group hides its whole
        // subtree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
