package com.symerex.openglen.animation;

/**
 * Swings each target along amplitude * sin(time * timeFactor + sineAdd) while its time runs from
 * its start time to its end time. Before the start time the target holds its value at the start
 * time.
 */
public class SinusAnimation extends Animation3D
{
    protected float[] mAmplitude = new float[0];
    protected float[] mTimeFactors = new float[0];
    protected float[] mSineAdd = new float[0];

    public SinusAnimation()
    {
        mType = AnimationID.SINUS_ID;
    }

    /**
     * Sets the animation up; every array is copied. The target count is the length of
     * startTimes, and every other array must hold at least that many values. The loop count is
     * left as it is.
     *
     * @param data the array the targets are written to, from pos on.
     * @param pos index of the first target in data.
     * @param startTimes start time of each target.
     * @param endTimes end time of each target.
     * @param amplitude amplitude of each target.
     * @param timeFactor factor on the time of each target inside the sine.
     * @param sineOffset added to the angle of each target.
     * @param relative per target, add the values to what data holds instead of writing them.
     * @param pingPong per target, run back to the start before a loop ends.
     */
    public void setup(float[] data, int pos, float[] startTimes, float[] endTimes, float[] amplitude,
            float[] timeFactor, float[] sineOffset, boolean[] relative, boolean[] pingPong)
    {
        final int targets = startTimes.length;

        create(targets, 2);
        init(relative, pingPong);

        System.arraycopy(startTimes, 0, mInput, 0, targets);
        System.arraycopy(endTimes, 0, mInput, targets, targets);

        if (mAmplitude.length != targets)
        {
            mAmplitude = new float[targets];
            mTimeFactors = new float[targets];
            mSineAdd = new float[targets];
        }

        System.arraycopy(amplitude, 0, mAmplitude, 0, targets);
        System.arraycopy(timeFactor, 0, mTimeFactors, 0, targets);
        System.arraycopy(sineOffset, 0, mSineAdd, 0, targets);

        setData(data, pos);
    }

    /**
     * @return the start times of all targets followed by their end times.
     */
    public float[] getTimeKeys()
    {
        return mInput;
    }

    public float[] getAmplitude()
    {
        return mAmplitude;
    }

    public float[] getTimeFactor()
    {
        return mTimeFactors;
    }

    public float[] getSineAdd()
    {
        return mSineAdd;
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

            final float time = Math.max(mCurrentTime[i], mInput[i]);

            setValue(i, mAmplitude[i] * (float) Math.sin(time * mTimeFactors[i] + mSineAdd[i]));
        }

        return mTempLoop;
    }
}
