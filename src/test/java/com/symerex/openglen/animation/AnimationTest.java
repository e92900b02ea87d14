/*
 * Drives animations by calling animate with time steps and checks the values they write into plain
 * float arrays, so each expected number can be traced by hand. Linear, sine and velocity
 * animations write into a data array from an offset. Frame animations report frames through
 * setFrame. A linked animation fetches its children by id from a LevelManager proxy and hands them
 * back through releaseAnimation. Loop counts, ping-pong and relative targets are checked in
 * quarter- or half-second steps.
 */
package com.symerex.openglen.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.FrameAnimation;
import com.symerex.gameengine.animation.LinkedAnimation;
import com.symerex.gameengine.animation.ParticleAnimation;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.texture.Texture2D;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnimationTest {

	private static final float EPS = 1e-4f;

	/**
	 * Builds one target running from `from` to `to` between time 0 and `end`, then sets loop
	 * count, relative and ping-pong; the reset makes time start at zero.
	 */
	private static LinearAnimation linear(float[] data, float from, float to, float end, int loops,
			boolean relative, boolean pingPong) {
		LinearAnimation anim = new LinearAnimation();
		anim.setup(data, 0, new float[] { from }, new float[] { to }, new float[] { 0 }, new float[] { end },
				loops, new boolean[] { relative }, new boolean[] { pingPong });
		anim.resetAnimation();
		return anim;
	}

	@Test
	public void linearInterpolatesKeyMajorKeysAndCopiesItsInputs() {
		float[] data = new float[3];
		float[] start = { 0, 100 };
		float[] end = { 10, 200 };
		float[] startTimes = { 0, 1 };
		float[] endTimes = { 2, 3 };
		LinearAnimation anim = new LinearAnimation();
		// Offset 1 makes the two targets write data[1] and data[2]; data[0] is never touched.
		anim.setup(data, 1, start, end, startTimes, endTimes, -1, new boolean[2], new boolean[2]);
		// The factory reuses its scratch arrays for the next setup.
		start[0] = end[0] = endTimes[0] = -1;

		// Target keys are grouped by key: both start values, then both end values. Time keys are
		// likewise both start times, then both end times.
		assertArrayEquals(new float[] { 0, 100, 10, 200 }, anim.getTargetKeys(), 0);
		assertArrayEquals(new float[] { 0, 1, 2, 3 }, anim.getTimeKeys(), 0);
		assertEquals(0f, anim.getAnimationStart(), 0);
		// The end is the largest end time, 3.
		assertEquals(3f, anim.getAnimationEnd(), 0);

		anim.animate(0.5f);
		// Target 1 holds its start value until its start time.
		assertArrayEquals(new float[] { 0, 2.5f, 100 }, data, EPS);
		anim.animate(1f);
		// At t = 1.5, target 0 is 7.5 (1.5 of its 2 seconds from 0 to 10) and target 1 is 125 (0.5
		// of its 2 seconds from 100 to 200).
		assertArrayEquals(new float[] { 0, 7.5f, 125 }, data, EPS);

		// setTime jumps to an absolute time, and animate(0) applies it without advancing: target 0
		// at 5, target 1 just at its start.
		anim.setTime(1f);
		anim.animate(0f);
		assertArrayEquals(new float[] { 0, 5, 100 }, data, EPS);
	}

	@Test
	public void sineFollowsAmplitudeTimesSinOfScaledTimePlusOffset() {
		float[] data = new float[1];
		SinusAnimation anim = new SinusAnimation();
		// For one target only the first entry of each array is used: amplitude 2, time scale 3,
		// offset 0.5. The 9s are ignored, and getAmplitude has length 1.
		anim.setup(data, 0, new float[] { 0 }, new float[] { 10 }, new float[] { 2, 9, 9, 9 },
				new float[] { 3, 9, 9, 9 }, new float[] { 0.5f }, new boolean[1], new boolean[1]);
		anim.resetAnimation();
		anim.setLoopCount(-1);

		anim.animate(0.4f);
		assertEquals(2 * (float) Math.sin(0.4f * 3 + 0.5f), data[0], EPS);
		// Time accumulates, so this step evaluates at 0.7.
		anim.animate(0.3f);
		assertEquals(2 * (float) Math.sin(0.7f * 3 + 0.5f), data[0], EPS);
		assertEquals(1, anim.getAmplitude().length);
	}

	@Test
	public void loopCountRunsNLoopsNeverEndsOnMinusOneAndIdlesOnZero() {
		float[] data = new float[1];
		// One second from 0 to 10, two loops, stepped in quarters: four steps per loop.
		LinearAnimation anim = linear(data, 0, 10, 1, 2, false, false);
		boolean[] returned = new boolean[8];
		for (int i = 0; i < 8; i++) {
			returned[i] = anim.animate(0.25f);
			assertEquals(i < 7, !anim.isFinished());
		}
		// animate returns true only on the step that completes a loop, the fourth and the eighth,
		// and the animation is finished only after the eighth.
		assertArrayEquals(new boolean[] { false, false, false, true, false, false, false, true }, returned);
		assertEquals(2, anim.getCurrentLoop());
		assertEquals(10f, data[0], EPS);
		// Once finished, further steps return false and the last value, 10, stays.
		assertFalse(anim.animate(0.25f));
		assertEquals(10f, data[0], EPS);

		anim.resetAnimation();
		anim.setLoopCount(-1);
		int loops = 0;
		for (int i = 0; i < 100; i++) {
			loops += anim.animate(0.25f) ? 1 : 0;
		}
		// With -1 it never finishes: 100 quarter steps make 25 seconds, so 25 loops.
		assertEquals(25, loops);
		assertEquals(25, anim.getCurrentLoop());
		assertFalse(anim.isFinished());

		anim.resetAnimation();
		anim.setLoopCount(0);
		data[0] = 42;
		// A loop count of 0 leaves the data alone and reports no loop end.
		assertFalse(anim.animate(0.5f));
		assertEquals(42f, data[0], 0);
		anim.setLoopCount(1);
		anim.animate(0.25f);
		// Raised to 1 after the reset, the first quarter step gives 2.5.
		assertEquals(2.5f, data[0], EPS);
	}

	@Test
	public void pingPongRunsBackToTheFirstKeyBeforeTheLoopEnds() {
		float[] data = new float[1];
		// One ping-pong loop runs forward and back, so it lasts twice the end time, 2 seconds.
		LinearAnimation anim = linear(data, 0, 10, 1, 1, false, true);

		assertFalse(anim.animate(0.5f));
		assertEquals(5f, data[0], EPS);
		assertFalse(anim.animate(0.75f));
		// At 1.25 s the value is on the way back: 10 minus 2.5.
		assertEquals(7.5f, data[0], EPS);
		assertFalse(anim.animate(0.5f));
		assertEquals(2.5f, data[0], EPS);
		assertFalse(anim.isFinished());
		// At 2.25 s the loop ends and the value is left on the first key, 0.
		assertTrue(anim.animate(0.5f));
		assertTrue(anim.isFinished());
		assertEquals(0f, data[0], EPS);
	}

	@Test
	public void relativeAddsToTheValueAtResetAndRestoreReturnsTheSavedValue() {
		float[] data = { 100 };
		// Relative and never ending; the reset inside linear() takes 100 as the base.
		LinearAnimation anim = linear(data, 0, 10, 1, -1, true, false);
		anim.saveTarget();

		anim.animate(0.5f);
		assertEquals(105f, data[0], EPS);
		// Other movement of the data is kept.
		data[0] += 1;
		anim.animate(0.25f);
		// Only the animation's own change since the last step, 7.5 minus 5, is added to 106, so
		// the extra 1 is kept.
		assertEquals(108.5f, data[0], EPS);

		anim.resetAnimation();
		anim.animate(0.5f);
		// A reset restarts time from 0 but adds to whatever the data now holds: 108.5 plus 5.
		assertEquals(113.5f, data[0], EPS);

		anim.restoreTarget();
		// restoreTarget puts back the value saveTarget took, dropping both the animated changes
		// and the outside ones.
		assertEquals(100f, data[0], 0);

		// Emitter animations have no data target.
		LinearAnimation none = new LinearAnimation();
		// Neither call may throw when no data array was ever set.
		none.saveTarget();
		none.restoreTarget();
	}

	@Test
	public void velocityMovesAlongDirectionTimesSpeedWithoutALoopCountSet() {
		float[] pos = { 1, 2, 3, 0 };
		VelocityAnimation anim = new VelocityAnimation();
		// Direction (0.6, 0.8, 0) at speed 5: half a second moves by (1.5, 2, 0), and pos[3] is
		// left as is.
		anim.setup(pos, 0, new float[] { 0.6f, 0.8f, 0, 5 });

		// No loop count was set, so the step reports no loop end.
		assertFalse(anim.animate(0.5f));
		assertArrayEquals(new float[] { 2.5f, 4, 3, 0 }, pos, EPS);
	}

	@Test
	public void frameAnimationShowsTheNearerKeyAndStopsOnTheFinishingStep() {
		final List<Integer> frames = new ArrayList<Integer>();
		FrameAnimation anim = new FrameAnimation() {
			@Override
			public void setFrame(int frame) {
				frames.add(frame);
			}
		};
		// The state createFrames leaves, without a blit object.
		anim.setLoopCount(1);
		anim.create(1, 3);
		anim.init(new boolean[] { false }, new boolean[] { false });
		System.arraycopy(new float[] { 0, 0.2f, 0.4f }, 0, anim.mInput, 0, 3);
		System.arraycopy(new float[] { 0, 1, 2 }, 0, anim.mOutput, 0, 3);

		// At 0.15 s the nearer key is 0.2, so frame 1; at 0.35 s it is 0.4, so frame 2. At 0.45 s
		// the last key is passed, frame 2 is set once more and the loop ends.
		assertFalse(anim.animate(0.15f));
		assertFalse(anim.animate(0.2f));
		assertTrue(anim.animate(0.1f));
		assertTrue(anim.isFinished());
		// After finishing, setFrame is not called again, so three frames are recorded.
		assertFalse(anim.animate(0.1f));
		assertEquals(List.of(1, 2, 2), frames);
	}

	@Test
	public void linkedAnimationMovesOnWhenAChildFinishesAndReleasesThemAtTheEnd() {
		final float[] data = new float[1];
		final List<Object> released = new ArrayList<Object>();
		LevelManager manager = (LevelManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LevelManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("getAnimation")) {
						int id = (Integer) args[0];
						// Each child runs from its id to id + 1 over one second, once, writing the
						// shared data.
						return linear(data, id, id + 1, 1, 1, false, false);
					}
					if (method.getName().equals("releaseAnimation")) {
						released.add(args[0]);
					}
					return null;
				});
		LinkedAnimation anim = new LinkedAnimation();
		// One pass over children 10 and 20: the first keeps its own loop count, the second is set
		// to two loops.
		anim.setup(1, 2, new int[] { 10, 20 }, new int[] { LinkedAnimation.LOOP_USE_SOURCE, 2 }, null, manager);

		anim.animate(0.5f);
		// Halfway through child 10 gives 10.5; the next step ends that child, and the one after is
		// halfway through child 20.
		assertEquals(10.5f, data[0], EPS);
		anim.animate(0.5f);
		anim.animate(0.5f);
		assertEquals(20.5f, data[0], EPS);
		// The second child runs the two loops set for it.
		anim.animate(0.5f);
		anim.animate(0.5f);
		assertFalse(anim.isFinished());
		anim.animate(0.5f);
		assertTrue(anim.isFinished());
		// Both children are handed back when the linked animation ends.
		assertEquals(2, released.size());
	}

	@Test
	public void linkedAnimationRunsEveryChildAgainOnItsSecondPass() {
		final float[] data = new float[1];
		LevelManager manager = (LevelManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { LevelManager.class }, (proxy, method, args) -> method.getName().equals("getAnimation")
						? linear(data, (Integer) args[0], (Integer) args[0] + 1, 1, 1, false, false) : null);
		LinkedAnimation anim = new LinkedAnimation();
		// Two passes over two one-loop children, each child taking two half steps: eight steps in
		// all.
		anim.setup(2, 2, new int[] { 10, 20 }, new int[] { LinkedAnimation.LOOP_USE_SOURCE, LinkedAnimation.LOOP_USE_SOURCE }, null, manager);

		for (int i = 0; i < 7; i++) {
			anim.animate(0.5f);
		}
		// After seven steps the second pass is halfway through child 20 again.
		assertEquals(20.5f, data[0], EPS);
		anim.animate(0.5f);
		assertTrue(anim.isFinished());
	}

	@Test
	public void framesOfAPartlyFilledSheetAreCutRowByRow() {
		GLBlitObject blit = new GLBlitObject();
		blit.set(64, 64, 0x22, null, new Texture2D(null, 1, 64, 64));
		FrameAnimation anim = new FrameAnimation();
		// Three frames on a sheet of two by two cells.
		anim.createFrames(blit, 1, 0, 3, 2, 2, null);
		anim.setFrame(2);
		// That cell spans u from 0 to 0.5 and v from 0.5 to 1.
		assertArrayEquals(new float[] { 0, 1, 0, 0.5f, 0.5f, 1, 0.5f, 0.5f }, blit.textureCoordinates, EPS);
	}

	@Test
	public void anEmitterWithAPositionAndNoRotationIsMovedToIt() {
		float[] dest = new float[16];
		// With no rotation the result is the identity plus the position in elements 12 to 14, the
		// translation column of a column-major matrix.
		new ParticleAnimation().calculatePosRotMatrix(new float[] { 1, 2, 3 }, null, dest);
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1 }, dest, EPS);
	}
}
