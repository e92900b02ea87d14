package com.symerex.rocketmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.openglen.standin.StandInRenderer;
import com.symerex.rocketmania.objects.editor.LevelEditor;

import java.io.ByteArrayOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The level editor on world 1's level 1, from a copy of the levels under StoragePath: a moved
 * object and an added animation are saved by PLAY and played, undo, the back key, and saving;
 * and each level of the world, saved by PLAY, plays again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private static final Pattern CAPSULE = Pattern.compile("^EnergyCapsule id=500 .* x=([-0-9.]+) y=([-0-9.]+) ");

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private GameHost host;
	private Path saved;

	@Before
	public void copyLevels() throws Exception {
		Path world = storage.getRoot().toPath().resolve("assets/world1");
		Files.createDirectories(world);
		try (DirectoryStream<Path> levels = Files.newDirectoryStream(Paths.get("src/main/assets/world1"), "level*.dat")) {
			for (Path level : levels)
				Files.copy(level, world.resolve(level.getFileName()));
		}
		saved = world.resolve("level1.dat");
		System.setProperty("StoragePath", storage.getRoot().getPath());
	}

	@After
	public void close() {
		System.clearProperty("StoragePath");
		if (host != null)
			host.close();
	}

	/** The x, y of each capsule drawn, a selected one twice. */
	private static List<float[]> capsules() {
		return StandInRenderer.getLastFrame().stream().map(CAPSULE::matcher).filter(Matcher::find)
				.map(m -> new float[] { Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)) })
				.collect(Collectors.toList());
	}

	/** Whether a capsule is drawn selected (brighter, shading 5). */
	private static boolean selected() {
		return StandInRenderer.getLastFrame().stream().anyMatch(line -> line.startsWith("EnergyCapsule") && line.contains("shading=5"));
	}

	private static boolean capsuleAbove(float y) {
		return capsules().stream().anyMatch(c -> c[1] < y);
	}

	private String level() throws Exception {
		return host.level();
	}

	/** Starts the app and opens the editor's level select of world 1 through the menus. */
	private void editSelect() {
		host = GameHost.openWorld1();
		host.await("TouchObject id=34");
		host.tap(400, 446);
		host.await("SpriteObject id=33");
	}

	/** Opens level 1 of world 1 in the editor. */
	private void editLevel1() {
		editSelect();
		host.tap(104, 216);
		host.await("ToggleObject id=400");
		host.await("EnergyCapsule");
	}

	/** Selects the middle capsule and drags it up. */
	private void moveCapsuleUp() {
		host.tap(400, 240);
		host.await("selected capsule", EditorTest::selected);
		host.drag(400, 240, 400, 120, 1000);
		host.await("moved capsule", () -> capsuleAbove(200));
	}

	private void play(int level) throws Exception {
		host.tap(280, 456);
		host.await("the saved level played", () -> {
			try {
				return level().startsWith("world.dat+externaldatafile:level" + level + ".dat") && !GameHost.drawn("ToggleObject id=400");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void aMovedObjectIsSavedAndPlayedInItsNewPlace() throws Exception {
		editLevel1();
		moveCapsuleUp();
		play(1);
		host.await("moved capsule played", () -> capsuleAbove(200));
		float y = capsules().stream().filter(c -> c[1] < 200).findFirst().get()[1];
		Matcher written = Pattern.compile("500\\[0\\]:[0-9.]+,(0\\.[0-9]+)").matcher(new String(Files.readAllBytes(saved)));
		boolean found = false;
		while (written.find())
			found |= Math.abs(Float.parseFloat(written.group(1)) * GameHost.HEIGHT - y) < 1;
		assertTrue(found);
	}

	@Test
	public void anAddedAnimationIsSavedAndRunsInThePlayedLevel() throws Exception {
		editLevel1();
		host.tap(400, 240);
		host.await("selected capsule", EditorTest::selected);
		// LINEAR: the key markers of the new animation; a sideways drag moves them apart.
		host.tap(520, 456);
		host.await("MovingObject id=0");
		host.drag(600, 300, 100, 300, 1500);
		play(1);
		String level = new String(Files.readAllBytes(saved));
		assertTrue(level, level.contains("\n6000\n10000,-1,2,0,") && level.contains(",133\n"));
		assertTrue(level, level.contains("500[6000.0,0.0,0.0]:0.5,0.5"));
		// The middle capsule runs its animation: it moves along its row.
		host.await("the middle capsule drawn", () -> !Float.isNaN(middleCapsuleX()));
		float x = middleCapsuleX();
		host.await("the capsule moving", () -> {
			float now = middleCapsuleX();
			return !Float.isNaN(now) && now != x;
		});
	}

	/** The x of the capsule that is neither of the two still ones at x 280 and 520; NaN before it is drawn. */
	private static float middleCapsuleX() {
		return capsules().stream().filter(c -> c[0] != 280 && c[0] != 520).map(c -> c[0]).findFirst().orElse(Float.NaN);
	}

	@Test
	public void undoPutsTheObjectBackAndTheBackKeyLeavesForTheEditorsLevelSelect() throws Exception {
		editLevel1();
		moveCapsuleUp();
		host.tap(120, 456);
		host.await("capsule back", () -> !capsuleAbove(230) && capsules().stream().anyMatch(c -> c[0] == 400 && c[1] == 240));
		host.key("BACK");
		host.await("SpriteObject id=33");
		assertTrue(level(), level().startsWith("editselect.dat"));
	}

	/**
	 * The editor's level select lists each of the world's levels and no more; each, opened in the
	 * editor and saved with PLAY, plays again: the objects written on the screen and the rocket
	 * are drawn.
	 */
	@Test
	public void eachLevelOfTheWorldIsListedAndPlaysAgainOnceSaved() throws Exception {
		editSelect();
		for (int level = 1; level <= 10; level++) {
			host.await("SpriteObject id=33");
			float x = LevelObjectsTest.showTile(host, level);
			// The list ends with the last level: no tile after it comes on the screen (U25).
			assertTrue(level < 10 || !(LevelObjectsTest.tileX(11) < GameHost.WIDTH));
			host.tap(x, 216);
			host.await("ToggleObject id=400");
			play(level);
			// The rocket (8000, none in level 10) and each object written on the screen.
			String written = new String(Files.readAllBytes(saved.resolveSibling("level" + level + ".dat")));
			String objects = (level < 10 ? "|8000[" : "") + written.split("\n3006\n")[0].split("\n3000\n")[1];
			Matcher ids = Pattern.compile("[|\\s](\\d+)\\[").matcher(objects);
			while (ids.find()) {
				String id = " id=" + ids.group(1) + " ";
				host.await(id, () -> StandInRenderer.getLastFrame().stream().anyMatch(line -> line.contains(id)));
			}
			host.key("BACK");
			if (level < 10)
				host.tap(240, 384);
		}
	}

	@Test
	public void savingTwiceWritesTheSameLevel() throws Exception {
		editLevel1();
		host.controller.pause();
		LevelEditor editor = (LevelEditor) host.game().getBehaviorController().getObject(410);
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		editor.write(host.game(), first, null);
		editor.write(host.game(), second, null);
		host.controller.resume();
		// Three capsules of 100 points: the goal's score is a quarter of 300, its energy 3.
		assertTrue(first.toString(), first.toString().contains("goal=75.0,3.0,10.0"));
		assertEquals(first.toString(), second.toString());
	}
}
