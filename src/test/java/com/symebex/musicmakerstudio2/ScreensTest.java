/*
 * Robolectric test that goes from the launcher's splash screen to the main screen's chords view,
 * then checks that the list shows one button per chord of section 0, in order, under a single view
 * in the progression container.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.symebex.mms.JSONGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Test
    public void chordsScreenShowsEachChordOnce() throws Exception {
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        // The main screen is only reached after "Start App" has been tapped on the splash.
        Activity main = Ui.follow(splash);
        Ui.tap(main, "Chords");
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.progressionContainer)).getChildCount());
        ViewGroup list = main.findViewById(R.id.list);
        // The expected count comes from section 0's chord data, so the check holds whatever the
        // default chords are.
        assertEquals(JSONGateway.get_chords(0).length(), list.getChildCount());
        // the buttons are added in chord order
        assertEquals(FragmentChords.viewsOfChordPosMod.get(0).get(0), list.getChildAt(0));
    }
}
