/*
 * Drives the engine core through its public calls and checks the results: touch deltas read back
 * in batches, a cleared key, the behavior controller's slots after clear, the timeline's set-frame
 * marker, a gzip scene file read line by line, global property replacement and a Number without
 * digits. Each test builds its own objects. The helpers readDeltaTimes, framesOf and gzip feed or
 * drain the engine and turn what comes back into plain values for the assertions.
 */
package com.symerex.gameengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.symerex.gameengine.behavior.implementation.BehaviorControllerImplementation;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.input.TouchDelta;
import com.symerex.gameengine.level.FrameObjectDefinition;
import com.symerex.gameengine.level.LevelTimeline;
import com.symerex.gameengine.objects.Number;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.nibbler.J2SEInputStreamResolver;
import com.symerex.rocketmania.RocketMania;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Rules of the engine core that the game's jobs rest on: touch deltas and keys, the behavior
 * controller's slots, the level timeline, the scene file and the global properties.
 */
public class EngineTest {

	/** Reads up to five touch deltas, as a swipe tracker does, and returns their times. */
	private static float[] readDeltaTimes(SuperInputHandler input) {
		TouchDelta[] deltas = new TouchDelta[5];
		// getTouchDelta returns how many deltas it filled, so the array is sized to that count and
		// can hold fewer than five.
		float[] times = new float[input.getTouchDelta(0, deltas, 0, 5)];
		for (int i = 0; i < times.length; i++)
			times[i] = deltas[i].getDeltaTime();
		return times;
	}

	@Test
	public void touchDeltasReadAreTheLatestAfterTheRingWrapsAndAClearedKeyIsUp() {
		GameInatorCore game = new RocketMania();
		game.touchDown(0, 0, 0, 0);
		// Move k comes k milliseconds after the one before it, so its delta time reads k.
		long time = 0;
		for (int k = 1; k <= 25; k++)
			game.touchMove(0, k, 0, time += k * 1000);
		// Each read goes one batch further back: the first gives moves 21 to 25, oldest first
		// within the batch, and the next two give the five before each. So after 25 moves the
		// newest 15 deltas are still readable.
		assertArrayEquals(new float[] { 21, 22, 23, 24, 25 }, readDeltaTimes(game.mInput), 0f);
		assertArrayEquals(new float[] { 16, 17, 18, 19, 20 }, readDeltaTimes(game.mInput), 0f);
		assertArrayEquals(new float[] { 11, 12, 13, 14, 15 }, readDeltaTimes(game.mInput), 0f);

		// The key was never pressed; the test expects clearing it to leave it up.
		game.mInput.clearKeyCodes(InputHandler.DPAD_LEFT);
		assertFalse(game.mInput.isKeyDown(InputHandler.DPAD_LEFT));
	}

	@Test
	public void objectsOfAClearedControllerCanBeAddedAgainWithoutTakingOthersSlots() {
		BehaviorControllerImplementation controller = new BehaviorControllerImplementation();
		// Room for four objects, so the three adds below never hit the limit.
		controller.create(null, 4);
		SpriteObject old = new SpriteObject(), other = new SpriteObject();
		controller.addBehaviorObject(old);
		controller.clear();
		controller.addBehaviorObject(other);
		// old was dropped by clear and other may now sit in its slot; removing old must leave
		// other in place, as the next assertion checks.
		controller.removeBehaviorObject(old);
		assertEquals(Arrays.asList(other), controller.getObjects());
		controller.addBehaviorObject(old);
		assertEquals(2, controller.getObjects().size());
	}

	private static FrameObjectDefinition entry(int frame, int... ids) {
		// Only the frame and the ids matter to these tests, so the other two arguments stay null.
		return new FrameObjectDefinition(frame, ids, null, null);
	}

	/** Runs the timeline frame by frame and returns the frames at which entry a is due. */
	private static LinkedList<Integer> framesOf(LevelTimeline timeline, FrameObjectDefinition a, int frames) {
		LinkedList<Integer> due = new LinkedList<Integer>();
		for (int frame = 1; frame <= frames; frame++) {
			// Advances one frame, then drains every entry due by now until getFrameObjects gives
			// null, recording the frame each time entry a comes out.
			timeline.increaseFrame(1);
			Object entry;
			while ((entry = timeline.getFrameObjects()) != null)
				if (entry == a)
					due.add(frame);
		}
		return due;
	}

	@Test
	public void aSetFrameMarkerGoesOnFromTheFrameOfTheEntryBeforeItsTarget() {
		FrameObjectDefinition a = entry(10, 1), b = entry(20, 2);
		LevelTimeline timeline = new LevelTimeline();
		// After b the marker at frame 25 goes back to b, which comes 10 frames after a.
		timeline.setFrameTimedObjects(new LinkedList<FrameObjectDefinition>(Arrays.asList(a, b,
				entry(25, LevelTimeline.SET_FRAME, 1))));
		timeline.clear();
		// Trace: b is due at 20, the marker at 25 resumes from a's frame 10, so b comes again 10
		// frames later at 35, and again at 50.
		assertEquals(Arrays.asList(20, 35, 50), framesOf(timeline, b, 50));
		// Back to index 0 the timeline starts again at frame 0.
		timeline.setFrameTimedObjects(new LinkedList<FrameObjectDefinition>(Arrays.asList(a, b,
				entry(25, LevelTimeline.SET_FRAME, 0))));
		timeline.clear();
		// With target 0, a at frame 10 comes out first; the marker at 25 restarts the count at 0,
		// so a is due again at 35 and at 60.
		assertEquals(Arrays.asList(10, 35, 60), framesOf(timeline, a, 60));
	}

	private static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes());
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void aSceneFileIsReadWholeFromAStreamThatOnlyEstimatesItsLength() throws IOException {
		final byte[] packed = gzip("scenename:rocket\nmainclass:a.B\n\n");
		LinkedList<String> lines = new LinkedList<String>();
		SceneDirector.loadPropertyFile("scene.dat", new J2SEInputStreamResolver("") {
			@Override
			public InputStream openInputStream(String name) throws IOException {
				// The name is ignored; each open returns a fresh stream over the same packed
				// bytes.
				return new GZIPInputStream(new ByteArrayInputStream(packed));
			}
		}, lines);
		// The trailing empty line must come through as well, so the read has to go to the stream's
		// end.
		assertEquals(Arrays.asList("scenename:rocket", "mainclass:a.B", ""), lines);
	}

	@Test
	public void aGlobalPropertyReplacesOnlyItsOwnName() {
		SuperLevelManager manager = new SuperLevelManager();
		// %rocket is a prefix of %rockettexture, so a match on the start of the line alone would
		// hit both.
		manager.addGlobalProperties(new LinkedList<String>(Arrays.asList("%rockettexture:2", "%rocket:&rocket0.png")));
		manager.setGlobalProperty("%rocket", "&rocket3.png");
		// Only the exact name is replaced, and the expected list has the new value first.
		assertEquals(Arrays.asList("%rocket:&rocket3.png", "%rockettexture:2"), manager.mGlobalProperties);
	}

	@Test
	public void aNumberWithoutDigitsTakesAScaleOffsetWithoutFailing() {
		// Passes if the call throws nothing.
		new Number().setScaleOffset(new float[] { 2 }, 1, 1);
	}
}
