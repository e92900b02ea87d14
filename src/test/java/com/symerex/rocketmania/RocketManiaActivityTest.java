/*
 * Runs the real activity under Robolectric: each test gets a fresh GameHost before it and closes
 * it after. It checks that the title screen draws its first frame and that the back key there
 * finishes the activity.
 */
package com.symerex.rocketmania;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.openglen.standin.StandInRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RocketManiaActivityTest {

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
	public void startsOnTheTitleScreen() throws Exception {
		// The title object releases its first flying objects within two seconds.
		for (int i = 0; i < 100 && !StandInRenderer.getLastFrame().stream().anyMatch(line -> line.startsWith("MovingObject")); i++)
			host.waitMillis(50);
		assertNull(host.failure);
		assertTrue(host.level().startsWith("credit.dat"));
		List<String> frame = StandInRenderer.getLastFrame();
		// These compare whole drawn lines, so they fail if the title's positions or sizes change,
		// or if the renderer's line format changes.
		assertTrue(frame.toString(), frame.contains("SpriteObject id=10 texture=1 image=1 x=400.0 y=96.0 w=256.0 h=64.0"));
		assertTrue(frame.toString(), frame.contains("TouchObject id=11 texture=2 image=2 x=400.0 y=384.0 w=128.0 h=64.0"));
		assertTrue(frame.toString(), frame.stream().anyMatch(line -> line.startsWith("MovingObject id=13 texture=3")));
	}

	@Test
	public void backKeyOnTheTitleScreenEndsTheGame() {
		assertFalse(host.activity.isFinishing());
		host.key("BACK");
		// One frame lets the game loop handle the key before finishing is checked.
		host.waitFrames(1);
		assertNull(host.failure);
		assertTrue(host.activity.isFinishing());
	}
}
