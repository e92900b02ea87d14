package com.symerex.openglen;

/**
 * Frame timing kept by the renderer. All ticks are microseconds. The renderer records each
 * frame's duration with addFrameTicks; the game reads the last one with getFrameTicks and caps it
 * itself. The frame count and tick sums accumulate until reset.
 */
public class ProfileInfo {

	/** Duration of the last recorded frame, in microseconds. Kept over reset. */
	protected int mFrameTicks;

	/** Frames recorded since the last reset. */
	protected int mFrameCount;

	/** Microsecond sum, shortest and longest frame since the last reset. */
	protected long mTotalTicks;
	protected int mMinTicks;
	protected int mMaxTicks;

	public ProfileInfo() {
		reset();
	}

	/**
	 * Records one frame that took the given number of microseconds.
	 */
	public void addFrameTicks(int ticks) {
		mFrameTicks = ticks;
		mFrameCount++;
		mTotalTicks += ticks;
		if (ticks < mMinTicks) {
			mMinTicks = ticks;
		}
		if (ticks > mMaxTicks) {
			mMaxTicks = ticks;
		}
	}

	/**
	 * The duration of the last recorded frame in microseconds, 0 before the first one.
	 */
	public int getFrameTicks() {
		return mFrameTicks;
	}

	/**
	 * Clears the sums. The last frame's ticks are kept, so the next frame still has a time step.
	 */
	public void reset() {
		mFrameCount = 0;
		mTotalTicks = 0;
		mMinTicks = Integer.MAX_VALUE;
		mMaxTicks = 0;
	}

	/**
	 * Frames, average, shortest and longest frame in microseconds since the last reset.
	 */
	@Override
	public String toString() {
		if (mFrameCount == 0) {
			return "Frames: 0";
		}
		return "Frames: " + mFrameCount
			+ ", average: " + (mTotalTicks / mFrameCount)
			+ ", min: " + mMinTicks
			+ ", max: " + mMaxTicks;
	}
}
