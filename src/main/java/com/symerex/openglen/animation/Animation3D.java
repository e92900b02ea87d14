package com.symerex.openglen.animation;

import com.symerex.openglen.objects.PooledObject;

import java.util.Arrays;

/**
 * Base of all animations. An animation has a number of targets, each a float it writes to in a
 * data array (data[pos + target]), and a number of keys. Keys are stored key-major: the time of
 * key k for target t is mInput[k * mTargets + t] and its value is mOutput[k * mTargets + t].
 * <p>
 * Every target runs its own time from its first to its last key. Reaching the last key ends a
 * loop; a ping-pong target first runs back to its first key, so one of its loops is a forward
 * and a backward pass. The loop count gives how many loops run: -1 (any negative count) runs
 * without end, 0 is idle and N finishes a target after N loops. mCurrentLoop is the number of
 * loops that every target has completed, so it reaches the loop count when the animation
 * finishes.
 * <p>
 * A relative target adds the animated value to what the data held at setup or reset, instead of
 * writing the value itself.
 */
public abstract class Animation3D implements PooledObject
{
    /**
     * The type code, set by the subclass constructors.
     */
    protected int mType;

    /**
     * The pool key, PooledObject.NOT_POOLED_OBJECT while the animation belongs to no pool.
     */
    protected int mKey = PooledObject.NOT_POOLED_OBJECT;

    /**
     * Number of loops to run: negative is endless, 0 is idle.
     */
    protected int mLoopCount;

    /**
     * Loops completed by every target since the last reset.
     */
    protected int mCurrentLoop;

    /**
     * Number of animated targets and number of keys per target.
     */
    protected int mTargets, mKeys;

    /**
     * Current time per target.
     */
    protected float[] mCurrentTime = new float[0];

    /**
     * Per target, set once the target has run all its loops.
     */
    protected boolean[] mFinishedFlags = new boolean[0];

    /**
     * Key times, key-major.
     */
    protected float[] mInput = new float[0];

    /**
     * Key values, key-major.
     */
    protected float[] mOutput = new float[0];

    /**
     * Per target, the index into mInput of the key at or before the current time; the next key
     * is at mInputIndex[target] + mTargets.
     */
    protected int[] mInputIndex = new int[0];

    /**
     * Scratch flag for animate.
     */
    protected boolean mTempLoop;

    /**
     * Multiplies the time step of every target.
     */
    protected float mTimeFactor = 1.0f;

    /**
     * Relative and ping-pong flags per target.
     */
    protected boolean[] mRelative = new boolean[0];
    protected boolean[] mPingPong = new boolean[0];

    /**
     * The data array written to and the index of the first target in it; null for animations that
     * write to no data.
     */
    protected float[] mData;
    protected int mDataPos;

    /**
     * The target code (128 position, 129 rotation, ...) the animation was set up for.
     */
    protected int mAnimationType;

    /**
     * Per target: running backward (second half of a ping-pong loop), loops completed, and the
     * value last added to a relative target.
     */
    private boolean[] mReverse = new boolean[0];
    private int[] mTargetLoops = new int[0];
    private float[] mApplied = new float[0];

    /**
     * The data saved by saveTarget.
     */
    private float[] mSavedTarget = new float[0];
    private boolean mHasSavedTarget;

    /**
     * Advances the animation.
     *
     * @param timeDelta the time passed since the last step.
     * @return true if a loop ended in this step, including the step that finishes the animation.
     */
    public abstract boolean animate(float timeDelta);

    /**
     * Sizes the animation for the given number of targets and keys and leaves it ready to run
     * from time 0. The loop count is kept, so it may be set before.
     */
    protected void create(int targets, int keys)
    {
        mTargets = targets;
        mKeys = keys;

        final int size = targets * keys;

        if (mInput.length != size)
        {
            mInput = new float[size];
            mOutput = new float[size];
        }
        else
        {
            Arrays.fill(mInput, 0.0f);
            Arrays.fill(mOutput, 0.0f);
        }

        if (mCurrentTime.length != targets)
        {
            mCurrentTime = new float[targets];
            mFinishedFlags = new boolean[targets];
            mInputIndex = new int[targets];
            mRelative = new boolean[targets];
            mPingPong = new boolean[targets];
            mReverse = new boolean[targets];
            mTargetLoops = new int[targets];
            mApplied = new float[targets];
        }
        else
        {
            Arrays.fill(mRelative, false);
            Arrays.fill(mPingPong, false);
        }

        resetState();
    }

    /**
     * Copies the relative and ping-pong flags, one per target.
     */
    protected void init(boolean[] relative, boolean[] pingPong)
    {
        System.arraycopy(relative, 0, mRelative, 0, mTargets);
        System.arraycopy(pingPong, 0, mPingPong, 0, mTargets);
    }

    /**
     * Sets the data array that the targets are written to.
     */
    protected void setData(float[] data, int pos)
    {
        mData = data;
        mDataPos = pos;
    }

    /**
     * Advances the time of one target, turns it at its ends and counts its loops. A finished or
     * idle target does not move. Afterwards mInputIndex[target] points at the key at or before
     * the current time (the first key while the time is still before it).
     *
     * @return true if the target ended a loop in this step.
     */
    protected boolean calcCurrentIndex(float timeDelta, int target)
    {
        if (mLoopCount == 0 || mFinishedFlags[target])
        {
            return false;
        }

        final float start = mInput[target];
        final float end = mInput[(mKeys - 1) * mTargets + target];
        final float step = timeDelta * mTimeFactor;
        boolean looped = false;
        float time = mCurrentTime[target];

        if (end <= start)
        {
            // Without length every step ends a loop.
            time = end;
            looped = true;
            endLoop(target);
        }
        else
        {
            time = mReverse[target] ? time - step : time + step;

            // One end is crossed per pass; a large step may cross several.
            while (!mFinishedFlags[target])
            {
                if (!mReverse[target])
                {
                    if (time < end)
                    {
                        break;
                    }

                    if (mPingPong[target])
                    {
                        // Turn back at the last key; the loop ends at the first key.
                        mReverse[target] = true;
                        time = end - (time - end);
                    }
                    else
                    {
                        looped = true;
                        time = start + (time - end);

                        if (endLoop(target))
                        {
                            time = end;
                        }
                    }
                }
                else
                {
                    if (time > start)
                    {
                        break;
                    }

                    looped = true;
                    mReverse[target] = false;
                    time = start + (start - time);

                    if (endLoop(target))
                    {
                        time = start;
                    }
                }
            }
        }

        mCurrentTime[target] = time;
        updateIndex(target);

        return looped;
    }

    /**
     * Counts a loop of one target and finishes it when the loop count is reached.
     *
     * @return true if the target is now finished.
     */
    private boolean endLoop(int target)
    {
        mTargetLoops[target]++;

        if (mLoopCount > 0 && mTargetLoops[target] >= mLoopCount)
        {
            mFinishedFlags[target] = true;
        }

        int loops = mTargetLoops[0];

        for (int i = 1; i < mTargets; i++)
        {
            loops = Math.min(loops, mTargetLoops[i]);
        }

        mCurrentLoop = loops;

        return mFinishedFlags[target];
    }

    private void updateIndex(int target)
    {
        final float time = mCurrentTime[target];
        final int last = (mKeys - 2) * mTargets + target;
        int index = target;

        while (index < last && mInput[index + mTargets] <= time)
        {
            index += mTargets;
        }

        mInputIndex[target] = index;
    }

    /**
     * Writes a value to a target's data; a relative target gets the change since the last value
     * added.
     */
    protected void setValue(int target, float value)
    {
        if (mData != null)
        {
            if (mRelative[target])
            {
                mData[mDataPos + target] += value - mApplied[target];
                mApplied[target] = value;
            }
            else
            {
                mData[mDataPos + target] = value;
            }
        }
    }

    private void resetState()
    {
        for (int i = 0; i < mTargets; i++)
        {
            mCurrentTime[i] = 0.0f;
            mFinishedFlags[i] = false;
            mReverse[i] = false;
            mTargetLoops[i] = 0;
            mApplied[i] = 0.0f;
            updateIndex(i);
        }

        mCurrentLoop = 0;
    }

    /**
     * Rewinds to time 0 with no loops done. Relative targets start again from what their data
     * holds now.
     */
    public void resetAnimation()
    {
        resetState();
    }

    /**
     * Moves every target to the given time, running forward. Loops done are kept.
     */
    public void setTime(float time)
    {
        for (int i = 0; i < mTargets; i++)
        {
            mCurrentTime[i] = time;
            mReverse[i] = false;
            updateIndex(i);
        }
    }

    /**
     * @return the earliest first key time of all targets.
     */
    public float getAnimationStart()
    {
        float start = mTargets > 0 ? mInput[0] : 0.0f;

        for (int i = 1; i < mTargets; i++)
        {
            start = Math.min(start, mInput[i]);
        }

        return start;
    }

    /**
     * @return the latest last key time of all targets.
     */
    public float getAnimationEnd()
    {
        final int last = (mKeys - 1) * mTargets;
        float end = mTargets > 0 ? mInput[last] : 0.0f;

        for (int i = 1; i < mTargets; i++)
        {
            end = Math.max(end, mInput[last + i]);
        }

        return end;
    }

    /**
     * @return true once every target has run all its loops; never for an animation without
     *         targets.
     */
    public boolean isFinished()
    {
        if (mTargets == 0)
        {
            return false;
        }

        for (int i = 0; i < mTargets; i++)
        {
            if (!mFinishedFlags[i])
            {
                return false;
            }
        }

        return true;
    }

    public int getLoopCount()
    {
        return mLoopCount;
    }

    public void setLoopCount(int loopCount)
    {
        mLoopCount = loopCount;
    }

    public int getCurrentLoop()
    {
        return mCurrentLoop;
    }

    /**
     * Saves the data of the targets, for restoreTarget. Does nothing without data.
     */
    public void saveTarget()
    {
        if (mData != null)
        {
            if (mSavedTarget.length != mTargets)
            {
                mSavedTarget = new float[mTargets];
            }

            System.arraycopy(mData, mDataPos, mSavedTarget, 0, mTargets);
            mHasSavedTarget = true;
        }
    }

    /**
     * Writes the data saved by saveTarget back. Does nothing if nothing was saved.
     */
    public void restoreTarget()
    {
        if (mData != null && mHasSavedTarget)
        {
            System.arraycopy(mSavedTarget, 0, mData, mDataPos, mTargets);
        }
    }

    /**
     * Copies the current data of the targets to out, from offset. Does nothing without data.
     */
    public void getValues(float[] out, int offset)
    {
        if (mData != null)
        {
            System.arraycopy(mData, mDataPos, out, offset, mTargets);
        }
    }

    /**
     * Turns the x and y key values (targets 0 and 1) around the z axis.
     *
     * @param angle the angle in radians.
     */
    public void rotateZ(float angle)
    {
        if (mTargets >= 2)
        {
            final float sin = (float) Math.sin(angle);
            final float cos = (float) Math.cos(angle);

            for (int i = 0; i < mOutput.length; i += mTargets)
            {
                final float x = mOutput[i];
                mOutput[i] = x * cos - mOutput[i + 1] * sin;
                mOutput[i + 1] = x * sin + mOutput[i + 1] * cos;
            }
        }
    }

    public int getAnimationType()
    {
        return mAnimationType;
    }

    public void setAnimationType(int animationType)
    {
        mAnimationType = animationType;
    }

    public int getTargetCount()
    {
        return mTargets;
    }

    public int getKeyCount()
    {
        return mKeys;
    }

    public boolean[] getPingPong()
    {
        return mPingPong;
    }

    public boolean[] getRelative()
    {
        return mRelative;
    }

    public void setPingPong(boolean pingPong, int index)
    {
        mPingPong[index] = pingPong;
    }

    /**
     * Makes this animation a copy of source: keys, flags, state and data target. The pool key is
     * kept.
     */
    public void copy(Animation3D source)
    {
        mType = source.mType;
        create(source.mTargets, source.mKeys);

        System.arraycopy(source.mInput, 0, mInput, 0, mInput.length);
        System.arraycopy(source.mOutput, 0, mOutput, 0, mOutput.length);
        System.arraycopy(source.mCurrentTime, 0, mCurrentTime, 0, mTargets);
        System.arraycopy(source.mFinishedFlags, 0, mFinishedFlags, 0, mTargets);
        System.arraycopy(source.mInputIndex, 0, mInputIndex, 0, mTargets);
        System.arraycopy(source.mRelative, 0, mRelative, 0, mTargets);
        System.arraycopy(source.mPingPong, 0, mPingPong, 0, mTargets);
        System.arraycopy(source.mReverse, 0, mReverse, 0, mTargets);
        System.arraycopy(source.mTargetLoops, 0, mTargetLoops, 0, mTargets);
        System.arraycopy(source.mApplied, 0, mApplied, 0, mTargets);

        mLoopCount = source.mLoopCount;
        mCurrentLoop = source.mCurrentLoop;
        mTimeFactor = source.mTimeFactor;
        mAnimationType = source.mAnimationType;
        mData = source.mData;
        mDataPos = source.mDataPos;
        mSavedTarget = source.mSavedTarget.clone();
        mHasSavedTarget = source.mHasSavedTarget;
    }

    @Override
    public void createObject(Object data)
    {
        // Animations get their data from their setup methods.
    }

    /**
     * Rewinds the animation and lets go of its data, for reuse from the pool. The pool key stays.
     */
    @Override
    public void releaseObject()
    {
        resetAnimation();

        mData = null;
        mDataPos = 0;
        mHasSavedTarget = false;
    }

    @Override
    public void destroy()
    {
        mTargets = 0;
        mKeys = 0;
        mInput = new float[0];
        mOutput = new float[0];
        mCurrentTime = new float[0];
        mFinishedFlags = new boolean[0];
        mInputIndex = new int[0];
        mRelative = new boolean[0];
        mPingPong = new boolean[0];
        mReverse = new boolean[0];
        mTargetLoops = new int[0];
        mApplied = new float[0];
        mSavedTarget = new float[0];
        mHasSavedTarget = false;
        mData = null;
    }

    @Override
    public void setKey(int key)
    {
        mKey = key;
    }

    @Override
    public int getKey()
    {
        return mKey;
    }

    @Override
    public void setType(int type)
    {
        mType = type;
    }

    @Override
    public int getType()
    {
        return mType;
    }
}
