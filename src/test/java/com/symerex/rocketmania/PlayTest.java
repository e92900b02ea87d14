package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.symerex.gameengine.GameInator;
import com.symerex.openglen.standin.StandInRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * World 1's levels played from the level select: finishing one, losing by lives and by time,
 * restarting, pausing. A touch just right of the centre thrusts the first rocket straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private GameHost host;

	@After
	public void close() {
		if (host != null)
			host.close();
	}

	private static SharedPreferences preferences(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A player who has finished the levels before this one with a red star. */
	private static void finished(int levels) {
		StringBuilder scores = new StringBuilder();
		for (int level = 1; level <= levels; level++)
			scores.append(level > 1 ? "\u00a4" : "").append("1,").append(level).append(",400.0,1");
		preferences("highscore").edit().putString("1", scores.toString()).commit();
	}

	private GameInator game() {
		return host.game();
	}

	/** Starts the app and goes through the menus into this level of world 1. */
	private void play(int level) {
		host = GameHost.openWorld1();
		host.await("TouchObject id=32");
		host.tap(104 + 192 * (level - 1), 216);
		host.await("RubberbandRocket");
	}

	/** Holds a touch that thrusts straight on until a line that starts so is drawn. */
	private void thrustUntil(String start) {
		host.touch(android.view.MotionEvent.ACTION_DOWN, 404, 240);
		host.await(start);
		host.touch(android.view.MotionEvent.ACTION_UP, 404, 240);
	}

	@Test
	public void finishingALevelStoresItsHighScoreAndOpensTheNext() throws Exception {
		play(1);
		thrustUntil("LevelGoal");
		// The reward counts up, then waits for a tap before the buttons come.
		host.await("SpriteObject id=8402");
		for (int i = 0; i < 20 && !GameHost.drawn("TouchObject id=1110"); i++)
			host.tap(400, 240);
		host.await("TouchObject id=1110");
		// After the time left, each of the three lives is paid out as the time score: 500 of the
		// supernova's 700, 71 percent.
		assertEquals(0, game().getLevelManager().getPlayer("1").getLives());
		assertTrue(game().getLevelManager().getPlayer("1").getScore() > 3 * 71);
		String stored = preferences("highscore").getString("1", "");
		assertTrue(stored, stored.startsWith("1,1,"));
		assertEquals("500\u00a43", preferences("player").getString("collected", null));
		host.tap(240, 384);
		host.await("TouchObject id=32");
		// Level 2 is open now, and level 1 shows its reward.
		assertTrue(StandInRenderer.getLastFrame().stream()
				.anyMatch(line -> line.startsWith("TouchObject id=1 ") && line.contains("colour=0.40,0.70,1.00")));
		assertTrue(GameHost.drawn("ChildObject id=1207"));
	}

	@Test
	public void losingTheLastLifeIsGameOver() throws Exception {
		finished(1);
		play(2);
		thrustUntil("GameOver id=1111");
		assertEquals(2, game().getGameState());
		assertEquals(0, game().getLevelManager().getPlayer("1").getLives());
		assertTrue(game().getLevelManager().getFloatParameter("time")[0] > 0);
		// The game-over banner of the level's game-over event.
		host.await("SpriteObject id=8401");
	}

	@Test
	public void runningOutOfTimeIsGameOverWithLivesLeft() throws Exception {
		finished(2);
		play(3);
		thrustUntil("GameOver id=1111");
		assertEquals(2, game().getGameState());
		assertTrue(game().getLevelManager().getPlayer("1").getLives() > 0);
		assertEquals(0f, game().getLevelManager().getFloatParameter("time")[0], 0f);
	}

	@Test
	public void restartAfterGameOverStartsTheLevelAgain() throws Exception {
		finished(1);
		play(2);
		thrustUntil("GameOver id=1111");
		host.waitMillis(300);
		host.tap(400, 240);
		host.await("TouchObject id=1108");
		host.tap(400, 384);
		host.await("MovingObject id=503");
		assertEquals(1, game().getGameState());
		assertEquals(3, game().getLevelManager().getPlayer("1").getLives());
		assertEquals(0, game().getLevelManager().getPlayer("1").getScore());
		assertEquals(40f, game().getLevelManager().getFloatParameter("time")[0], 0f);
	}

	@Test
	public void theBackKeyPausesAndPlayGoesOn() throws Exception {
		play(1);
		host.key("BACK");
		host.await("TouchObject id=1106");
		assertEquals(2, game().getBehaviorController().getState());
		host.tap(400, 216);
		host.await("EnergyCapsule");
		assertEquals(1, game().getBehaviorController().getState());
	}

	@Test
	public void tiltSteersAgainAfterTheAppComesBack() throws Exception {
		// Rocket 3, unlocked and chosen before, steers by tilting.
		preferences("player").edit().putString("rocket", "2").putString("unlocked", "3").commit();
		play(1);
		host.controller.pause();
		int frames = StandInRenderer.getFrameCount();
		host.waitMillis(300);
		assertEquals(frames, StandInRenderer.getFrameCount());
		host.controller.resume();
		float before = rotation();
		host.tilt(0, 0.002f, 9.8f);
		host.waitMillis(300);
		assertTrue(Math.abs(rotation() - before) > 0.1f);
	}

	private float rotation() {
		return game().getBehaviorController().getObject(8000).spriteRotation[2];
	}
}
