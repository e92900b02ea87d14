package com.symerex.gameengine.animation;

import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.utils.Matrix;

import java.util.Random;

/**
 * Base for particle emitters. Holds emit parameters for a GLParticleArray, given either directly
 * or as an index reference that is attached later through setParticles.
 */
public class ParticleAnimation extends Animation3D
{
	/**
	 * Number of components in the color add value.
	 */
	public static final int COLOR_ADD_COMPONENTS = 4;

	protected GLParticleArray mParticles;
	protected int mEmittedParticles, mParticleRef, mRandomIndex;
	protected float mRandomSize;
	protected float mStartTime, mEndTime;
	protected float mParticlesPerSecond;
	protected float[] mRandomPosition;
	protected float[] mPosition;
	protected float[] mVelocity;
	protected float[] mRandomVelocity;
	protected float[] mGravity;
	protected float[] mEmitData;
	protected float mSize;
	protected float[] mColor = new float[4];
	protected float[] mColorAdd = new float[4];
	protected int[] mBlendFunc = new int[2];
	/**
	 * Seeded from the clock, so random values differ between runs.
	 */
	protected Random mRandom = new Random(System.currentTimeMillis());
	protected boolean mTrackTarget;
	protected int mParticleCount;
	
	/**
	 * Static, so setupRandomArray replaces the shared random table for every instance.
	 */
	protected static int mRandomCount;
	protected static float[] mRandomValues;
	
	public ParticleAnimation()
	{
		mType = GameInatorAnimationID.EMITTER_ID;
	}
	
	/**
	 * Initiates the animation with the correct vector arrays.
	 * 
	 * @param position position of particles relative to mPosition of sprite.
	 * @param velocity particle velocity.
	 * @param randomPosition random position +- sprite position.
	 * @param randomVelocity random direction +- direction vector.
	 * @param gravity the gravity to apply on particles.
	 * @param start start time.
	 * @param end end time.
	 * @param particleSize particle size.
	 * @param particles GLParticleArray to stream.
	 */
	protected void setup(GLParticleArray particles, float[] position, float[] velocity, float[] randomPosition, 
		float[] randomVelocity, float[] gravity, float start, float end, float particleSize)
	{
		// Only particles and velocity are checked; position, randomPosition and randomVelocity may
		// be null.
		if (particles == null || velocity == null)
		{
			throw new IllegalArgumentException("Parameter is null.");
		}
		
		mParticleRef = 0;
		mParticles = particles;
		// Gravity goes straight to the particles. The index-reference setup stores it in mGravity
		// for setParticles instead.
		mParticles.setGravity(gravity, 0);
		
		init(position, velocity, randomPosition, randomVelocity, start, end, particleSize);
	}
	
	/**
	 * Initiates the animation with the correct vector arrays.
	 * 
	 * @param particleRef index reference to particles instead of pointer.
	 * @param velocity particle velocity.
	 * @param randomPosition random position +- sprite position.
	 * @param randomVelocity random direction +- direction vector.
	 * @param gravity the gravity to apply on particles.
	 * @param start start time.
	 * @param end end time.
	 * @param particleSize particle size.
	 */
	protected void setup(int particleRef, float[] velocity, float[] randomPosition, float[] randomVelocity, float[] gravity,
			float start, float end, float particleSize)
	{
		mParticleRef = particleRef;
		// The particle array is attached later with setParticles.
		mParticles = null;
		mGravity = gravity;
		
		init(null, velocity, randomPosition, randomVelocity, start, end, particleSize);
	}
	
	private void init(float[] position, float[] velocity, float[] randomPosition, float[] randomVelocity, 
		float start, float end, float particleSize)
	{
		mPosition = position;
		mVelocity = velocity;
		mRandomPosition = randomPosition;
		mRandomVelocity = randomVelocity;
		// Emission rate starts at zero after every setup.
		mParticlesPerSecond = 0;
		mStartTime = start;
		mEndTime = end;
		mSize = particleSize;
		
		super.create(1, 1);	
	}

	protected void setupRandomArray(int size)
	{
		// Values lie in [-0.5, 0.5) because nextFloat returns [0, 1).
		mRandomValues = new float[size];
		mRandomCount = size;
		
		for (int i = 0; i < size; i++)
		{
			// this should give random values between -0.5 and 0.5
			mRandomValues[i] = mRandom.nextFloat() - 0.5f;
		}
	}

	protected void setupEmitArray(int particlesPerBatch)
	{
		// 18 floats per particle, e.g. 10 particles per batch need 180.
		mEmitData = new float[particlesPerBatch * 18];
	}
	
	/**
	 * Sets the random size factor for particles, 0 means non random.
	 * This value should be +-.
	 * 
	 * @param value random size range
	 */
	public void setRandomSize(float value)
	{
		mRandomSize = value;
	}
	
	@Override
	public boolean animate(float timeDelta)
	{
		return false;
	}

	@Override
	public void rotateZ(float rotateZ)
	{
		throw new IllegalArgumentException("Not implemented");
	}

	public GLParticleArray getParticles()
	{
		return mParticles;
	}

	public int getParticleRef()
	{
		return mParticleRef;
	}
	
	/**
	 * color must hold at least 4 values.
	 */
	public void setColor(float[] color)
	{
		System.arraycopy(color, 0, mColor, 0, mColor.length);
	}
	
	public float[] getColor()
	{
		return mColor;
	}
	
	/**
	 * Applies mParticleCount, mGravity and mBlendFunc, so these should be set before attaching.
	 * particles must not be null.
	 */
	public void setParticles(GLParticleArray particles)
	{
		mParticles = particles;
		mParticles.setActiveParticles(mParticleCount);
		mParticles.setGravity(mGravity, 0);
		mParticles.material.setBlendFunc(mBlendFunc[0], mBlendFunc[1]);
	}
	
	public void setSpeedFactor(float speedFactor)
	{
		mParticles.setSpeedFactor(speedFactor);
	}
	
	public float getSpeedFactor()
	{
		return mParticles.getSpeedFactor();
	}
	
	@Override
	public void resetAnimation()
	{
		super.resetAnimation();
		
		// Emission count restarts so the next pass emits from zero.
		mEmittedParticles = 0;
	}
	
	/**
	 * Returns true once mCurrentTime reaches mEndTime, and hides the particles. A loop count of 0
	 * finishes at once and -1 never finishes. Otherwise it finishes when mCurrentLoop reaches
	 * mLoopCount, and time is clamped to mEndTime on finish.
	 */
	protected boolean handleLooping()
	{
		boolean result = true;
		
		if (mCurrentTime[0] >= mEndTime)
		{
			mParticles.renderFlag = false;
			
			if (mLoopCount == 0)
			{
				// finished
				mFinishedFlags[0] = true;
				mCurrentTime[0] = mEndTime;
			}
			else
			{
				mCurrentLoop++;
				
				if (mLoopCount != -1)
				{
					if (mCurrentLoop >= mLoopCount)
					{
						mFinishedFlags[0] = true;
						mCurrentTime[0] = mEndTime;
					}
				}
			}
		}	
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	 * Uses the shared Matrix.temp and Matrix.destination scratch arrays, so calls must not
	 * interleave. Without a rotation dest holds the translation alone.
	 */
	public float[] calculatePosRotMatrix(float[] position, float[] rotation, float[] dest)
	{
		// TBD: can we do this in a better way?  perhaps in the GLParticleArray instead?  should
		// it have all matrix actions or only this one?
		Matrix.setIdentityM(Matrix.temp, 0);
		
		if (position != null)
		{
			Matrix.translateM(Matrix.temp, 0, position[0], position[1], position[2]);
		}
		
		if (rotation != null)
		{
			Matrix.setRotateEulerRadians(Matrix.destination, 0, rotation, 0);
			Matrix.mul4(Matrix.temp, Matrix.destination, dest);
		}
		else
		{
			System.arraycopy(Matrix.temp, 0, dest, 0, 16);
		}
		
		return dest;
	}
	
	public void setColorAdd(float[] color)
	{
		System.arraycopy(color, 0, mColorAdd, 0, COLOR_ADD_COMPONENTS);
	}

	public float[] getColorAdd()
	{
		return mColorAdd;
	}

	public boolean isTrackTarget()
	{
		return mTrackTarget;
	}

	public void setTrackTarget(boolean trackTarget)
	{
		this.mTrackTarget = trackTarget;
	}

	/**
	 * Takes two consecutive entries, which setParticles later passes to the material's blend
	 * function.
	 */
	public void setBlendFunc(int[] values, int startIndex)
	{
		mBlendFunc[0] = values[startIndex];
		mBlendFunc[1] = values[startIndex + 1];
	}
}
