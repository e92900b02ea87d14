/*
 * Opens ModPlayer2 and DummyActivity through GameHost, presses buttons and moves the seek bar by
 * view id, and checks the shown texts, the saved preferences and the music. host.music takes a
 * predicate on a peak level; in these tests a negative peak goes with paused or stopped music.
 */
package com.symerex.rocketmania.modplayer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.symerex.rocketmania.GameHost;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModPlayer2Test {

	private static String text(GameHost host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void nextWrapsPlayPauseAndVolumeReachThePlayerAndAResumeKeepsSongVolumeAndToggle() {
		GameHost host = new GameHost(ModPlayer2.class);
		try {
			assertEquals("Name: enigma", text(host, "modnametext"));
			assertEquals("4 channels 44100Hz", text(host, "numtrackstext"));
			// One-element array, so the lambda can keep the first full-volume peak for later
			// comparisons.
			int[] full = new int[1];
			assertTrue(host.music(peak -> (full[0] = peak) > 0));
			host.click("nextsongbutton");
			assertEquals("Name: galaxyii", text(host, "modnametext"));
			host.click("nextsongbutton");
			// Three presses from enigma come back to enigma, so the list wraps after three songs.
			host.click("nextsongbutton");
			assertEquals("Name: enigma", text(host, "modnametext"));

			host.click("playpausebutton");
			assertTrue(host.viewTexts().contains("playpausebutton: icon play"));
			assertTrue(host.music(peak -> peak < 0));
			host.click("playpausebutton");
			assertTrue(host.viewTexts().contains("playpausebutton: icon pause"));
			// After the pause the peak is exactly the first one, so pausing did not change the
			// volume.
			assertTrue(host.music(peak -> peak == full[0]));

			// A position of 95 already reads as 100%.
			host.seek("volume", 95);
			assertEquals("Music Volume:100%", text(host, "volumetext"));
			host.seek("volume", 50);
			// At 50 the peak must fall under two thirds of full: a full peak of 30000 needs under
			// 20000.
			assertTrue(host.music(peak -> peak > 0 && peak < full[0] * 2 / 3));

			host.click("nextsongbutton");
			host.controller.pause();
			// Pausing the activity saved galaxyii's index, 1.
			assertEquals(1, host.activity.getSharedPreferences(ModPlayer2.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
					.getInt(ModPlayer2.PREFS_SONGNUM, -1));
			host.controller.resume();
			assertEquals("Name: galaxyii", text(host, "modnametext"));
			// The resume restores the song, the lowered volume and playing state.
			assertTrue(host.music(peak -> peak > 0 && peak < full[0] * 2 / 3));
			host.click("playpausebutton");
			assertTrue(host.viewTexts().contains("playpausebutton: icon play"));
			assertTrue(host.music(peak -> peak < 0));
		} finally {
			host.close();
		}
	}

	@Test
	public void theDummyActivityPlaysUntilItIsDestroyed() {
		GameHost host = new GameHost(DummyActivity.class);
		try {
			assertTrue(host.music(peak -> peak > 0));
			// Destroy only after pause and stop, in the order the lifecycle requires.
			host.controller.pause().stop().destroy();
			assertTrue(host.music(peak -> peak < 0));
		} finally {
			host.close();
		}
	}
}
