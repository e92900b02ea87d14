package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.symerex.gameengine.SceneDirector;
import com.symerex.openglen.standin.StandInRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The menus as a user moves through them: title, world select with the rocket list, level select,
 * back, and the music and sound toggles. Positions are those of the menus' data at 800x480.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	private GameHost host;

	@After
	public void close() {
		if (host != null)
			host.close();
	}

	private void start() throws Exception {
		host = new GameHost(RocketManiaActivity.class);
		awaitLevel("credit.dat");
	}

	/** Waits until the named level is loaded and has been drawn. */
	private void awaitLevel(String name) throws Exception {
		for (int i = 0; i < 400 && !host.level().startsWith(name) && host.failure == null; i++)
			host.waitMillis(25);
		host.waitFrames(3);
		assertNull(host.failure);
		assertTrue(host.level(), host.level().startsWith(name));
	}

	private static SharedPreferences preferences(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Waits until a line that starts so is drawn, or is no longer drawn; true if it was found so. */
	private boolean await(String start, boolean shown) {
		for (int i = 0; i < 100 && GameHost.drawn(start) != shown; i++)
			host.waitFrames(1);
		return GameHost.drawn(start) == shown;
	}

	/** The x position at which the rocket list tile with this slot id is drawn. */
	private static float tileX(int slot) {
		String line = StandInRenderer.getLastFrame().stream().filter(l -> l.startsWith("TouchObject id=" + slot + " "))
				.findFirst().orElseThrow();
		return Float.parseFloat(line.replaceAll(".* x=([-0-9.]+) .*", "$1"));
	}

	/** Drags the rocket list until the tile with this slot id is in the centre, where a tap takes. */
	private void centre(int slot) {
		for (int i = 0; i < 10 && Math.abs(tileX(slot) - 400) > 30; i++) {
			host.drag(400, 302, 400 - (tileX(slot) - 400) * 0.8f, 302, 400);
			host.waitMillis(1500);
		}
	}

	private void openWorldSelect() throws Exception {
		start();
		host.tap(400, 384);
		awaitLevel("worldselect.dat");
	}

	@Test
	public void worldOneLeadsToItsLevelsWhereOnlyTheFirstIsOpen() throws Exception {
		openWorldSelect();
		host.tap(240, 96);
		awaitLevel("levelselect.dat (world 1, level -1)");
		// Level 2 stays locked, dimmed, until level 1 has a score.
		assertTrue(GameHost.drawn("TouchObject id=1 texture=") && StandInRenderer.getLastFrame().stream()
				.anyMatch(line -> line.startsWith("TouchObject id=1 ") && line.contains("colour=0.30,0.30,0.30")));
		host.tap(296, 216);
		host.waitMillis(300);
		assertEquals("levelselect.dat (world 1, level -1)", host.level());
		host.tap(104, 216);
		awaitLevel("world.dat+level1.dat (world 1, level 1)");
		assertTrue(GameHost.drawn("RubberbandRocket id=8000"));
	}

	@Test
	public void worldTwoStaysClosedWhileNotBought() throws Exception {
		openWorldSelect();
		// The tile shows its not bought texture, image 3.
		assertTrue(GameHost.drawn("SKUWorldSelectTile id=21 texture=8 image=3"));
		host.tap(560, 96);
		host.waitMillis(300);
		assertEquals("worldselect.dat (world -1, level -1)", host.level());
	}

	@Test
	public void backReturnsTheWayItCameAndEndsTheGameOnTheTitle() throws Exception {
		openWorldSelect();
		host.tap(240, 96);
		awaitLevel("levelselect.dat");
		host.key("BACK");
		awaitLevel("worldselect.dat");
		host.tap(80, 446);
		awaitLevel("credit.dat");
		host.key("BACK");
		host.waitFrames(1);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void theCentredRocketIsChosenAndSaved() throws Exception {
		openWorldSelect();
		// The second rocket, one tile to the right, is brought to the centre.
		centre(1);
		host.tap(400, 302);
		assertEquals("1", preferences("player").getString("rocket", null));
		assertEquals("1", SceneDirector.getSceneProperty("rocketname"));
		assertEquals("1.0,0.3,0.3,1.0,0.0,0.6,4.0,0.0,0.5,0.0012,1.0", SceneDirector.getSceneProperty("rocket"));
	}

	@Test
	public void aLockedRocketIsUnlockedWithEnoughCollectedCurrency() throws Exception {
		// The third rocket costs 3 of the collected object 500; the player has collected 503.
		preferences("player").edit().putString("collected", "500\u00a4503").commit();
		openWorldSelect();
		centre(2);
		host.tap(400, 302);
		assertTrue(await("TouchObject id=9004", true));
		host.tap(280, 394);
		assertTrue(await("UnlockRocket", false));
		assertEquals("3", preferences("player").getString("unlocked", null));
		assertEquals("500\u00a4500", preferences("player").getString("collected", null));
		// The tile is drawn unlocked now.
		assertTrue(StandInRenderer.getLastFrame().stream()
				.anyMatch(line -> line.startsWith("TouchObject id=2 ") && line.contains("colour=0.40,0.70,1.00")));
	}

	@Test
	public void withoutEnoughCurrencyTheUnlockDialogOnlyDeclines() throws Exception {
		openWorldSelect();
		centre(2);
		host.tap(400, 302);
		assertTrue(await("UnlockRocket id=8017", true));
		assertFalse(GameHost.drawn("TouchObject id=9004"));
		host.key("BACK");
		assertTrue(await("UnlockRocket", false));
		assertEquals("worldselect.dat (world -1, level -1)", host.level());
		assertNull(preferences("player").getString("unlocked", null));
	}

	@Test
	public void theTogglesAreSavedAndAppliedAtTheNextStart() throws Exception {
		start();
		host.tap(96, 442);
		host.tap(704, 442);
		assertEquals("FALSE", host.game().getVariable("MUSIC"));
		assertEquals("FALSE", host.game().getVariable("SOUNDFX"));
		host.close();
		assertEquals("FALSE", preferences("settings").getString("MUSIC", null));
		start();
		assertEquals("FALSE", host.game().getVariable("MUSIC"));
		List<String> frame = StandInRenderer.getLastFrame();
		assertTrue(frame.toString(), frame.stream().anyMatch(line -> line.startsWith("ToggleObject id=14") && line.endsWith("frame=1")));
		assertTrue(frame.toString(), frame.stream().anyMatch(line -> line.startsWith("ToggleObject id=15") && line.endsWith("frame=1")));
	}
}
