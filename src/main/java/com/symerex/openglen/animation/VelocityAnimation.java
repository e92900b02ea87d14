package com.symerex.openglen.animation;

/**
 * Moves three targets (x, y, z) along a direction at a speed, without end. The velocity holds the
 * direction in its first three values and the speed in the fourth.
 */
public class VelocityAnimation extends Animation3D
{
    protected float[] mVelocity = new float[4];

    public VelocityAnimation()
    {
        mType = AnimationID.VELOCITY_ID;
    }

    /**
     * Sets the animation up to run endlessly; the velocity is copied.
     *
     * @param data the array moved, from pos on.
     * @param pos index of x in data.
     * @param velocity direction x, y, z and speed.
     */
    public void setup(float[] data, int pos, float[] velocity)
    {
        create(3, 1);
        System.arraycopy(velocity, 0, mVelocity, 0, 4);

        // The factory sets no loop count for this kind, so it runs until told otherwise.
        mLoopCount = -1;
        setData(data, pos);
    }

    /**
     * Moves the data by direction * speed * timeDelta. No loop ever ends, so this returns false.
     */
    @Override
    public boolean animate(float timeDelta)
    {
        if (mLoopCount != 0 && !isFinished() && mData != null)
        {
            final float distance = timeDelta * mTimeFactor * mVelocity[3];

            for (int i = 0; i < 3; i++)
            {
                mData[mDataPos + i] += mVelocity[i] * distance;
            }
        }

        return false;
    }
}
