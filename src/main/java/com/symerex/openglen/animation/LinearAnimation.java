package com.symerex.openglen.animation;

/**
 * Moves each target in a straight line from its start value at its start time to its end value
 * at its end time. Before the start time the target holds its start value.
 */
public class LinearAnimation extends Animation3D
{
    public LinearAnimation()
    {
        mType = AnimationID.LINEAR_ID;
    }

    /**
     * Sets the animation up; every array is copied. The target count is the length of
     * startValues, and every other array must hold at least that many values.
     *
     * @param data the array the targets are written to, from pos on.
     * @param pos index of the first target in data.
     * @param startValues value of each target at its start time.
     * @param endValues value of each target at its end time.
     * @param startTimes start time of each target.
     * @param endTimes end time of each target.
     * @param loopCount number of loops, -1 endless, 0 idle.
     * @param relative per target, add the values to what data holds instead of writing them.
     * @param pingPong per target, run back to the start before a loop ends.
     */
    public void setup(float[] data, int pos, float[] startValues, float[] endValues, float[] startTimes,
            float[] endTimes, int loopCount, boolean[] relative, boolean[] pingPong)
    {
        final int targets = startValues.length;

        create(targets, 2);
        init(relative, pingPong);

        System.arraycopy(startValues, 0, mOutput, 0, targets);
        System.arraycopy(endValues, 0, mOutput, targets, targets);
        System.arraycopy(startTimes, 0, mInput, 0, targets);
        System.arraycopy(endTimes, 0, mInput, targets, targets);

        mLoopCount = loopCount;
        setData(data, pos);
    }

    /**
     * @return the start values of all targets followed by their end values.
     */
    public float[] getTargetKeys()
    {
        return mOutput;
    }

    /**
     * @return the start times of all targets followed by their end times.
     */
    public float[] getTimeKeys()
    {
        return mInput;
    }

    @Override
    public boolean animate(float timeDelta)
    {
        if (mLoopCount == 0 || isFinished())
        {
            return false;
        }

        mTempLoop = false;

        for (int i = 0; i < mTargets; i++)
        {
            mTempLoop |= calcCurrentIndex(timeDelta, i);

            final int index = mInputIndex[i];
            final int next = index + mTargets;
            final float length = mInput[next] - mInput[index];
            float factor;

            if (length > 0.0f)
            {
                factor = (mCurrentTime[i] - mInput[index]) / length;
                factor = Math.max(0.0f, Math.min(1.0f, factor));
            }
            else
            {
                factor = mCurrentTime[i] >= mInput[next] ? 1.0f : 0.0f;
            }

            setValue(i, mOutput[index] + (mOutput[next] - mOutput[index]) * factor);
        }

        return mTempLoop;
    }
}
