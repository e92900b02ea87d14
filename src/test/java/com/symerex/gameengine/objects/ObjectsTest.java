/*
 * Opens the game through GameHost under Robolectric, waits with await for the given text, then
 * pauses the controller so that objects can be driven by direct calls on the running GameInator.
 * One case covers grouped buttons writing the tapped value into a scene property. The other covers
 * a Score that, once released, no longer collects player one's points. The host is closed after
 * every case.
 */
package com.symerex.gameengine.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.rocketmania.GameHost;
import com.symerex.rocketmania.RocketManiaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Engine objects in the running game, handled as the engine handles them, with the game loop
 * paused: radio buttons of a group, and the player's score.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

	private GameHost host;

	/**
	 * Runs even when a case fails; host is still null if the case failed before opening it.
	 */
	@After
	public void close() {
		if (host != null)
			host.close();
	}

	@Test
	public void aTapSelectsAButtonOfAGroupWithoutADefaultAndMovesTheSelection() {
		host = new GameHost(RocketManiaActivity.class);
		host.await("TouchObject id=11");
		host.controller.pause();
		GameInator game = host.game();
		GroupedButton red = new GroupedButton(), blue = new GroupedButton();
		// The part before the comma names the group, which is also the scene property written. The
		// part after it is the value a tap stores.
		red.setUserVariable("colour,red");
		blue.setUserVariable("colour,blue");
		red.initBehavior(game);
		blue.initBehavior(game);
		// Initialising a group without a default leaves the property unset.
		assertNull(SceneDirector.getSceneProperty("colour"));
		blue.doAfterTap(game, 0);
		assertEquals("blue", SceneDirector.getSceneProperty("colour"));
		red.doAfterTap(game, 0);
		assertEquals("red", SceneDirector.getSceneProperty("colour"));
		// A %-prefixed name resolves to the same scene property.
		assertEquals("red", game.getLevelManager().resolveProperty("%colour"));
	}

	@Test
	public void aReleasedScoreNoLongerTakesThePlayersPoints() throws Exception {
		host = GameHost.openWorld1();
		host.await("TouchObject id=32");
		host.tap(104, 216);
		host.await("RubberbandRocket");
		host.controller.pause();
		GameInator game = host.game();
		// The level's score display counts player one's points.
		Score score = (Score) game.getSpriteObject(game.getLevelManager().resolveVariable("#SCORE"), null, null);
		score.initBehavior(game);
		// Released before any points are added, so the 50 must never reach its queue.
		game.releaseSpriteObject(score);
		game.getLevelManager().getPlayer("1").addScore(50);
		assertEquals(0, score.mAddQueue);
	}
}
