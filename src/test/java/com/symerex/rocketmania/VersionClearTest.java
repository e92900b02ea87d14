/*
 * Seeds the "user" and "highscore" shared preferences the way an older install would leave them,
 * then starts RocketManiaActivity through GameHost and reads the same preferences back to see what
 * start-up changed. Each test closes its host in a finally block, so a failed assertion does not
 * leave the activity running.
 */
package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * An update from a version listed in RocketMania's clear table caps the listed levels' high
 * scores when the app starts (version 1.0 after 0.9.0: world 1, levels 8 and 11).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionClearTest {

	/**
	 * The test and the activity both reach the named file through the same Robolectric
	 * application, so what one writes the other reads.
	 */
	private static SharedPreferences preferences(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static GameHost startAfterUpdateFrom(String version) {
		// commit rather than apply, so the old version is stored before the activity is created
		// and reads it.
		preferences("user").edit().putString("version", version).commit();
		return new GameHost(RocketManiaActivity.class);
	}

	@Test
	public void theListedLevelsAreCappedAndTheOthersKept() {
		// Two world-1 entries joined by the separator split on below: level 1 with 400.0 and 1,
		// level 8 with 650.0 and 3.
		preferences("highscore").edit().putString("1", "1,1,400.0,1\u00a41,8,650.0,3").commit();
		GameHost host = startAfterUpdateFrom("0.9.0");
		try {
			assertNull(host.failure);
			// Compared as sets, so the order the entries are stored in does not matter; level 8
			// drops from 650.0 and 3 to 100.0 and 1, level 1 is untouched.
			assertEquals(new HashSet<String>(Arrays.asList("1,1,400.0,1", "1,8,100.0,1")),
					new HashSet<String>(Arrays.asList(preferences("highscore").getString("1", "").split("\u00a4"))));
			assertEquals("1.0", preferences("user").getString("version", null));
		} finally {
			host.close();
		}
	}

	@Test
	public void aWorldWithoutScoresHasNothingToCap() {
		GameHost host = startAfterUpdateFrom("0.9.0");
		try {
			assertNull(host.failure);
			assertTrue(host.game() != null);
			// With nothing stored for world 1, start-up writes no entry at all.
			assertNull(preferences("highscore").getString("1", null));
		} finally {
			host.close();
		}
	}
}
