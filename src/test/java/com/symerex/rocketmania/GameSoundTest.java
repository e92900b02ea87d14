package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.gameengine.GameInator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSoundTest {

	private GameHost host;

	@Before
	public void start() {
		host = new GameHost(RocketManiaActivity.class);
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void theTitleMusicFollowsTheMusicToggleAndTheAppAndEndsWithTheGame() throws Exception {
		assertTrue(host.music(peak -> peak > 0));
		assertEquals("title.mod, volume 1.0", host.music());
		host.game().setVariable(GameInator.MUSIC_VARIBLE, "FALSE");
		assertTrue(host.music(peak -> peak == 0));
		host.game().setVariable(GameInator.MUSIC_VARIBLE, "TRUE");
		assertTrue(host.music(peak -> peak > 0));

		host.controller.pause();
		assertTrue(host.music(peak -> peak < 0));
		host.controller.resume();
		assertTrue(host.music(peak -> peak > 0));

		host.key("BACK");
		assertTrue(host.activity.isFinishing());
		assertTrue(host.music(peak -> peak < 0));
		assertNull(host.failure);
	}
}
