package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.standin.StandInRenderer;
import com.symerex.rocketmania.objects.PlayerRocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The objects of world 1's levels 5 to 10 as a player meets them, from the level select: the
 * swipe rocket and its elevator, booster plates, the game pad, the gravity well, transporters,
 * event and burst capsules, bullets, the challenge, random waves, the comic and the debug keys.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelObjectsTest {

	private GameHost host;

	@After
	public void close() {
		if (host != null)
			host.close();
	}

	private static List<String> drawn(String start) {
		return StandInRenderer.getLastFrame().stream().filter(line -> line.startsWith(start)).collect(Collectors.toList());
	}

	/** A value of a drawn line, such as x, y or rot (0 when the line has none). */
	private static float value(String line, String key) {
		Matcher m = Pattern.compile(" " + key + "=(-?[0-9.]+)").matcher(line);
		return m.find() ? Float.parseFloat(m.group(1)) : 0f;
	}

	/** The x of a level's tile on the level select, from its number above it, or NaN if not drawn. */
	static float tileX(int level) {
		// The digit a number glyph shows: font frame 15 is "0".
		List<String> glyphs = drawn("ASCIIFont").stream().filter(l -> value(l, "y") == 164f).collect(Collectors.toList());
		for (String glyph : glyphs) {
			float x = value(glyph, "x");
			int number = 0;
			for (String g : glyphs)
				if (value(g, "x") == x - 24)
					number = (int) value(g, "frame") - 15;
			number = number * 10 + (int) value(glyph, "frame") - 15;
			if (number == level && glyphs.stream().noneMatch(g -> value(g, "x") == x + 24))
				return x - 8;
		}
		return Float.NaN;
	}

	/** A player who has finished the levels before this one, seen in world 1's level select. */
	private void play(int level) {
		StringBuilder scores = new StringBuilder();
		for (int done = 1; done < level; done++)
			scores.append(done > 1 ? "\u00a4" : "").append("1,").append(done).append(",400.0,1");
		GameHost.preference("highscore", "1", scores.toString());
		host = GameHost.openWorld1();
		host.await("TouchObject id=32");
		host.tap(showTile(host, level), 216);
		host.await("level " + level, () -> level().endsWith("level " + level + ")"));
		host.waitFrames(3);
	}

	/** Drags the row of tiles of a level select left until the level's tile is well on the screen; its x. */
	static float showTile(GameHost host, int level) {
		for (int i = 0; i < 8 && !(tileX(level) > 100 && tileX(level) < 700); i++) {
			float distance = Float.isNaN(tileX(level)) ? 400 : Math.min(400, tileX(level) - 400);
			host.drag(600, 216, 600 - distance, 216, 1000);
			host.waitMillis(300);
		}
		return tileX(level);
	}

	private String level() {
		try {
			return host.level();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private SpriteObject object(int key) {
		return host.game().getBehaviorController().getObject(key);
	}

	private float[] movement() throws ReflectiveOperationException {
		Field field = PlayerRocket.class.getDeclaredField("mRocketMovement");
		field.setAccessible(true);
		return (float[]) field.get(object(8000));
	}

	/** Holds a touch that thrusts the rocket straight on until the condition holds. */
	private void thrustUntil(String what, BooleanSupplier condition) {
		host.touch(MotionEvent.ACTION_DOWN, 404, 240);
		host.await(what, condition);
		host.touch(MotionEvent.ACTION_UP, 404, 240);
	}

	@Test
	public void aSwipeLaunchesTheRocketFromItsElevatorAndALostLifeStartsItAgain() {
		play(5);
		host.await("FingerObject");
		float y = object(8000).spritePos[1];
		host.await("the elevator moves the waiting rocket", () -> Math.abs(object(8000).spritePos[1] - y) > 5);
		// Up and right: launched past the boosters and off the screen.
		host.drag(100, 240, 260, 190, 100);
		host.await("launched", () -> drawn("FingerObject").isEmpty() && object(8000).spritePos[0] > 200);
		assertTrue(object(8000).spriteRotation[2] > 0.2f && object(8000).spriteRotation[2] < 1.2f);
		host.await("a life lost", () -> host.game().getLevelManager().getPlayer("1").getLives() == 2);
		// It waits on the elevator at its start again.
		host.await("FingerObject");
		assertEquals(80f, object(8000).spritePos[0], 1f);
		assertEquals(1, host.game().getGameState());
	}

	@Test
	public void boosterPlatesPushTheSwipedRocketOnToTheGoal() throws Exception {
		play(5);
		host.await("FingerObject");
		host.drag(100, 240, 300, 240, 100);
		// Launched at 0.3 screens a second, which drag only slows; the plates make it faster.
		host.await("pushed", () -> {
			try {
				return movement()[0] > 0.45f;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		host.await("LevelGoal");
	}

	@Test
	public void aGamePadFliesTheStickRocketAndFiresOnButtonOne() {
		GameHost.preference("player", "rocket", "5");
		GameHost.preference("player", "unlocked", "6");
		play(8);
		host.stick(1, 0, 1, 0);
		// Right through the bullet pickup; without button 1 it does not fire.
		host.await("the pickup collected", () -> drawn("BulletPickup").isEmpty());
		host.waitMillis(600);
		assertTrue(drawn("Bullet id=201").isEmpty());
		host.button("BUTTON_A", 400);
		host.await("Bullet id=201");
		float y = object(8000).spritePos[1];
		host.stick(0, -1, 0, -1);
		host.await("heading up", () -> Math.abs(object(8000).spriteRotation[2] - 1.5708f) < 0.05f);
		host.await("flying up", () -> object(8000).spritePos[1] < y - 5);
	}

	@Test
	public void bulletsCollectTheTargetsThatOpenTheGoal() throws Exception {
		play(8);
		thrustUntil("firing", () -> !drawn("Bullet id=201").isEmpty());
		host.await("targets shot", () -> drawn("EnergyCapsule id=541").isEmpty());
		assertEquals(3f, host.game().getLevelManager().getFloatParameter("counter")[0], 0f);
		assertTrue(host.soundEffects().contains(201));
		// Bullets taken again from their pool fly too.
		host.waitMillis(3000);
		host.await("Bullet id=201");
	}

	@Test
	public void theGravityWellPullsTheRocketInAndHoldsItAtTheEdgeOfItsCore() throws Exception {
		play(6);
		thrustUntil("near", () -> object(520).spritePos[0] - object(8000).spritePos[0] < 150);
		host.await("held", () -> Math.abs(object(520).spritePos[0] - object(8000).spritePos[0]) < 40);
		host.waitMillis(1000);
		// Pushed out to the core's edge (32 pixels), the movement it had is cleared.
		float distance = object(520).spritePos[0] - object(8000).spritePos[0];
		assertTrue("distance " + distance, distance >= 31 && distance < 40);
		assertTrue(Math.abs(movement()[0]) < 0.05f);
	}

	@Test
	public void aRocketInsideTheGravityWellsCoreIsPutAtItsEdge() {
		play(6);
		host.controller.pause();
		host.waitMillis(100);
		SpriteObject well = object(520), rocket = object(8000);
		rocket.spritePos[0] = well.spritePos[0] - 20;
		rocket.spritePos[1] = well.spritePos[1];
		well.collide(host.game(), rocket);
		float distance = well.spritePos[0] - rocket.spritePos[0];
		host.controller.resume();
		// The core's 32 pixels and a padding of 1% of the well's 128, not 20 plus the padding.
		assertEquals(33f, distance, 0.01f);
	}

	/** Level 7 lists the transporter with id 2 before the one with id 1. */
	@Test
	public void aTransporterSendsTheRocketToItsPartner() {
		play(7);
		thrustUntil("in the transporter", () -> !object(8000).renderFlag);
		host.await("transported", () -> object(8000).spritePos[1] < 100 && object(8000).renderFlag);
		assertEquals(96f, object(8000).spritePos[1], 2f);
	}

	@Test
	public void eachEventCapsuleShowsTheNext() {
		play(7);
		// Only the first is shown at the start.
		assertEquals(1, drawn("EventCapsule").size());
		assertEquals(288f, value(drawn("EventCapsule").get(0), "x"), 0f);
		thrustUntil("the second shown", () -> drawn("EventCapsule").stream().anyMatch(l -> value(l, "x") == 384f));
	}

	@Test
	public void aBurstCapsuleReleasesARingOfCapsules() {
		play(7);
		thrustUntil("ring", () -> drawn("EnergyCapsule id=500").size() >= 7);
		assertTrue(drawn("ReleaseCapsules").isEmpty() || value(drawn("ReleaseCapsules").get(0), "scale") > 1f);
	}

	@Test
	public void theSpentChallengeEndsTheLevelWithTheBonus() {
		play(9);
		// The capsule at the start: the level score shows at the top.
		host.await("level score", () -> drawn("ASCIIFont").stream().anyMatch(l -> value(l, "y") == 57.6f));
		thrustUntil("shrinking", () -> drawn("Challenge").stream().anyMatch(l -> value(l, "scale") > 0f && value(l, "scale") < 1f));
		host.await("LevelGoal");
		assertTrue(drawn("ASCIIFont").stream().noneMatch(l -> value(l, "y") == 57.6f));
	}

	@Test
	public void aGameOverInTheChallengeKeepsTheLevelScore() {
		play(9);
		// Comet waves hit the waiting rocket until no life is left.
		host.await("GameOver id=1111");
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("highscore", Context.MODE_PRIVATE)
				.getString("1", "");
		// The score collected until then (100 a capsule, as many as the rocket met) is level 9's.
		Matcher score = Pattern.compile("(^|\u00a4)1,9,([0-9.]+),").matcher(stored);
		assertTrue(stored, score.find() && Float.parseFloat(score.group(2)) > 0);
	}

	@Test
	public void theRandomizerSendsWaveAfterWave() {
		play(9);
		host.await("a wave", () -> drawn("Comet id=552").size() == 3);
		assertTrue(value(drawn("Comet id=552").get(0), "rot") > 3f);
		host.await("gone", () -> drawn("Comet id=552").isEmpty());
		host.await("the next wave", () -> drawn("Comet id=552").size() == 3);
	}

	@Test
	public void comicPanelsFollowEachOtherAndTheBackKeyLeaves() throws Exception {
		play(10);
		host.await("panel 1 in", () -> drawn("ComicObject id=560").stream().anyMatch(l -> value(l, "x") == 400f));
		host.await("ComicObject id=561");
		host.await("ComicObject id=562");
		host.key("BACK");
		host.await("the level select", () -> level().startsWith("levelselect.dat"));
	}

	@Test
	public void keysMoveAndTurnTheKeypadSpriteAndBrightenTheBackground() {
		play(10);
		host.await("KeyPadObject");
		host.key("DPAD_RIGHT");
		assertTrue(value(drawn("KeyPadObject").get(0), "x") > 400f);
		host.key("A");
		host.await("turning", () -> value(drawn("KeyPadObject").get(0), "rot") > 0f);
		host.key("X");
		assertTrue(value(drawn("BackgroundScrollScreen").get(0), "colour") > 0.6f);
		assertFalse(drawn("BackgroundScrollScreen").isEmpty());
	}
}
