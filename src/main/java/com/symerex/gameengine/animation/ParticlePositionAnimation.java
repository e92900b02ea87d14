/*
 * Builds per-particle start data for a particle effect from bitmap pixel data, then hands that
 * data to a GL particle array when the animation reaches its start time. One of the setup
 * overloads has to run first, because each one fixes the particle count from the bitmap's
 * positions and makes sure the emit array is large enough. prepareEmitData then fills 18 floats
 * per particle, using the emit pattern and, for directed emission, the random mode. animate
 * advances the shared time value, uploads the prepared data once, and recomputes the model-view
 * matrix from the stored position and rotation.
 */
package com.symerex.gameengine.animation;

import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.particles.ParticleBitmapData;
import com.symerex.openglen.utils.Log;

import java.nio.Buffer;

public class ParticlePositionAnimation extends ParticleAnimation
{
	/**
	 * Emit patterns that prepareEmitData dispatches on; any other value makes it throw.
	 */
	public static final int EMIT_DIRECTED = 200;
	public static final int EMIT_EXPLOSION = 201;
	public static final int EMIT_REVERSE_EXPLOSION = 202;
	
	/**
	 * Random modes that setRandomMode accepts, along with 0 for no randomness.
	 */
	public static final int RANDOM_DIRECTION = 65536;
	public static final int RANDOM_SPEED = 65537;
	public static final int RANDOM_VELOCITY = 65538;
	
	protected ParticleBitmapData mBitmapData;
	/**
	 * Floats per particle in the bitmap position array, used as the divisor for the particle
	 * count.
	 */
	protected int mPositionComponents = 2;
	protected int mColorComponents = 3;
	protected int mEmitPattern;
	protected int mRandomMode;
	protected float mRandomStartTime;
	/**
	 * Scratch matrix passed to calculatePosRotMatrix on every update, so no new array is allocated
	 * per frame.
	 */
	protected float[] mModelviewMatrix = new float[16];
	/**
	 * Fraction of the half-diagonal used to pick which explosion particles get their direction
	 * flipped.
	 */
	protected float mInnerRadius = 0.85f;
	protected float[] mRotation;
	
	public ParticlePositionAnimation()
	{
		mType = GameInatorAnimationID.EMITTER_POSITION_ID;
	}
	
	public void setup(GLParticleArray particles, float[] position, float[] color, float[] velocity,
			float[] randomVelocity, float[] gravity, float[] sourcePosition,
			float startTime, float endTime, float size)
	{
		super.setup(particles, sourcePosition, velocity, null, randomVelocity, gravity, startTime, endTime, size);
		setColor(color);
		
		// Bitmap positions hold x,y pairs, so 200 floats give 100 particles.
		mParticleCount = mBitmapData.position.length / mPositionComponents;
		
		if(mEmitData == null)
			setupEmitArray(particles.getMaxParticleCount());
		else
		{
			// An existing emit array is kept, but it must hold 18 floats for every particle the
			// array can carry.
			if(mEmitData.length < particles.getMaxParticleCount()*18)
				throw new IllegalArgumentException("Not enough data");
		}
	}
	
	public void setup(ParticlePositionAnimation animation)
	{
		// Runs the bitmap-based setup first, so mParticleCount and mEmitData are ready before the
		// copy at the end of this method.
		setup(animation.mParticleRef, animation.mBitmapData,
				animation.mVelocity,
				animation.mRandomVelocity,
				animation.mGravity,
				animation.mStartTime, animation.mEndTime, animation.mSize);
		
		setBlendFunc(animation.mBlendFunc, 0);
		setLoopCount(animation.mLoopCount);
		setColor(animation.mColor);
		setColorAdd(animation.mColorAdd);
		// A copy starts without position or rotation; the caller sets them again with
		// setRotationPosition.
		clearRotationPosition();
		setRandomMode(animation.mRandomMode);
		setRandomSize(animation.mRandomSize);
		setTrackTarget(animation.mTrackTarget);
		
		mEmitPattern = animation.mEmitPattern;
		setColorComponents(animation.mColorComponents);
		setRandomStartTime(animation.mRandomStartTime);
		
		//Copy the already prepared emit data from the source
		System.arraycopy(animation.mEmitData, 0, mEmitData, 0, mParticleCount * 18);	
	}
	
	public void setup(int particleRef, ParticleBitmapData bitmapData, float[] velocity, float[] randomVelocity, float[] gravity, float startTime, float endTime, float particleSize)
	{
		super.setup(particleRef, velocity, null, randomVelocity, gravity, startTime, endTime, particleSize);
		
		mBitmapData = bitmapData;
		mParticleCount = mBitmapData.position.length / mPositionComponents;
		
		if(mEmitData == null)
			setupEmitArray(mParticleCount);
		else
		{
			// An emit array that is reused must hold 18 floats per bitmap particle.
			if(mEmitData.length < mParticleCount*18)
				throw new IllegalArgumentException("Not enough data");
		}
	}
	
	public void setRandomMode(int randomMode)
	{
		switch(randomMode)
		{
		case RANDOM_DIRECTION:
		case RANDOM_SPEED:
		case RANDOM_VELOCITY: //random velocity, then normalize
		case 0: //no randomness at all
			mRandomMode = randomMode;
			break;
		default:
			throw new IllegalArgumentException("Illegal value for random mode: "+randomMode);
		}
	}
	
	public boolean animate(float time)
	{
		mParticles.renderFlag = true;
		// Elapsed time is scaled by mTimeFactor, and the total is written to slot 4 of the
		// particles' uniform data on every call.
		mCurrentTime[0] += time * mTimeFactor;	

		mParticles.data_uniform[4] = mCurrentTime[0];
		
		if (mCurrentTime[0] >= mStartTime) 
		{
			// emitParticles returns the full particle count, so this branch uploads everything in
			// a single call and does not run again until mEmittedParticles is reset.
			if (mEmittedParticles < mParticleCount)
			{
				mEmittedParticles += emitParticles();
				mParticles.modelViewMatrix = calculatePosRotMatrix(mPosition, mRotation, mModelviewMatrix);
			}
			else if (mTrackTarget)
			{	
				mParticles.modelViewMatrix = calculatePosRotMatrix(mPosition, mRotation, mModelviewMatrix);
			}
		}
		
		return handleLooping();
	}
	
	public void resetAnimation()
	{
		// Clears the uniform time slot as well as the base animation state, so the particle array
		// does not keep the old time.
		mParticles.data_uniform[4] = 0.0f;
		super.resetAnimation();
	}
	
	public void prepareEmitData()
	{
		// Must run before the first emission, because emitParticles copies mEmitData unchanged.
		// The default mEmitPattern of 0 throws here.
		switch(mEmitPattern)
		{
		case EMIT_DIRECTED:
			prepareDirectedParticles();
			break;
		case EMIT_EXPLOSION:
			prepareExplosionParticles();
			break;
		case EMIT_REVERSE_EXPLOSION:
			prepareReverseExplosionParticles();
			break;
		default:
			throw new IllegalArgumentException("Illegal emitpattern: "+mEmitPattern);
		}
	}
	
	protected int emitParticles()
	{
		long start = System.nanoTime();
		((Buffer) mParticles.arrayBuffer).rewind();
		
		//Each particle uses 18 floats of emit data
		if(mParticleCount > (mParticles.arrayBuffer.capacity() / 18))
		{
			Log.e("GAMEINATOR", "Not enough buffer storage for particle data, particles="+mParticleCount+", buffer: "+(mParticles.arrayBuffer.capacity() / 18)+" Increase size of particle array.");
			mParticles.arrayBuffer.put(mEmitData, 0, mParticles.arrayBuffer.capacity());
		}
		else
			mParticles.arrayBuffer.put(mEmitData);

		Log.d("GAMEINATOR", "Emitted " + mParticleCount + " particles, time: "
				+ (int) (System.nanoTime() - start) / 1000);
		return mParticleCount;
	}
	
	private void prepareExplosionParticles()
	{
		long start = System.nanoTime();
		
		int index = 0;
		int colorIndex = 0;
		int texIndex = 0;
		float[] coords = mBitmapData.position;
		float[] colors = mBitmapData.color;
		
		// Half of the bitmap's diagonal: a 6x8 bitmap gives 5, which makes innerRadius 4.25 at the
		// default fraction.
		float maxDistance = ((float)Math.sqrt((mBitmapData.width * mBitmapData.width) + (mBitmapData.height * mBitmapData.height)) / 2);
		float innerRadius = maxDistance * mInnerRadius;
		
		float x, y, dist;
		
		Vector3 vec2 = new Vector3();
		
		for(int count = 0; count < mParticleCount; count++)
		{
			mEmitData[index + 0] = x = coords[texIndex++];
			mEmitData[index + 1] = y = coords[texIndex++];
			System.arraycopy(colors, colorIndex, mEmitData, index + 7, 3);
			mEmitData[index + 10] = mColor[3];
			colorIndex += 3;
			
			System.arraycopy(mColorAdd, 0, mEmitData, index + 14, 4);
			// The size is spread evenly over mSize ± mRandomSize/2.
			mEmitData[index + 11] = mSize + (mRandom.nextFloat() - 0.5f) * mRandomSize;
			
			vec2.values[0] = x; vec2.values[1] = y;
			dist = vec2.length();
			// dist grows toward the origin. With maxDistance 5, a particle at (3,4) gets 0 and a
			// particle at (0.6,0.8) gets 4.
			dist = maxDistance - dist;
			
			// Only particles close to the origin are turned around. A particle at (0.3,0.4) has
			// dist 4.5, which is at least 4.25, so its direction becomes (-0.6,-0.8). Its velocity
			// is then scaled by 0.9 to (-0.54,-0.72).
			if(dist >= innerRadius)
			{
				vec2.values[0] = -vec2.values[0];
				vec2.values[1] = -vec2.values[1];
			}
			
			vec2.normalize();
			
			// The unit direction is scaled by dist/maxDistance, so outer particles move slowly and
			// a particle at maxDistance does not move.
			mEmitData[index + 3] = vec2.values[0] * dist / maxDistance;
			mEmitData[index + 4] = vec2.values[1] * dist / maxDistance;
			// Slots 5 and 6 fall in the range from velocity to velocity plus random velocity.
			mEmitData[index + 5] = mRandom.nextFloat() * mRandomVelocity[2] + mVelocity[2];
			mEmitData[index + 6] = mRandom.nextFloat() * mRandomVelocity[3] + mVelocity[3];
			
			index += 18;
		}
		
		Log.d("GAMEINATOR", "Created "+mParticleCount+" explosion particles, took "+((System.nanoTime() - start) / 1000)+" mikros."); 
	}
	
	private void prepareReverseExplosionParticles()
	{
		int index = 0;
		int colorIndex = 0;
		int texIndex = 0;
		float[] coords = mBitmapData.position;
		float[] colors = mBitmapData.color;
		
		float x, y;
		
		Vector3 vec2 = new Vector3();
		
		for(int count = 0; count < mParticleCount; count++)
		{
			mEmitData[index + 0] = x = coords[texIndex++];
			mEmitData[index + 1] = y = coords[texIndex++];
			System.arraycopy(colors, colorIndex, mEmitData, index + 7, 3);
			mEmitData[index + 10] = mColor[3];
			colorIndex += 3;
			
			System.arraycopy(mColorAdd, 0, mEmitData, index + 14, 4);
			mEmitData[index + 11] = mSize + (mRandom.nextFloat() - 0.5f) * mRandomSize;
			
			vec2.values[0] = x; vec2.values[1] = y;
			// Unlike the explosion pattern, the direction keeps unit length whatever the distance,
			// and it is never flipped.
			vec2.normalize();
			
			mEmitData[index + 3] = vec2.values[0];
			mEmitData[index + 4] = vec2.values[1];
			mEmitData[index + 5] = mRandom.nextFloat() * mRandomVelocity[2] + mVelocity[2];
			mEmitData[index + 6] = mRandom.nextFloat() * mRandomVelocity[3] + mVelocity[3];
			
			index += 18;
		}
	}
	
	private void prepareDirectedParticles()
	{
		int index = 0;
		int colorIndex = 0;
		int texIndex = 0;
		long start = System.nanoTime();
		float[] coords = mBitmapData.position;
		float[] colors = mBitmapData.color;
		
		switch(mRandomMode)
		{
		// Every particle gets the same four velocity values; only the size is randomised.
		case 0: //no randomness at all
			for (int count = 0; count < mParticleCount; count++) 
			{
				mEmitData[index + 0] = coords[texIndex++];
				mEmitData[index + 1] = coords[texIndex++];
				mEmitData[index + 3] = mVelocity[0];
				mEmitData[index + 4] = mVelocity[1];
				mEmitData[index + 5] = mVelocity[2];
				mEmitData[index + 6] = mVelocity[3];
				System.arraycopy(colors, colorIndex, mEmitData, index + 7, 3);
				mEmitData[index + 10] = mColor[3];
				colorIndex += 3;
				System.arraycopy(mColorAdd, 0, mEmitData, index + 14, 4);
				mEmitData[index + 11] = (mRandom.nextFloat() - 0.5f) * mRandomSize + mSize;
				
				index += 18;
			}
			break;
		case RANDOM_DIRECTION:
			for (int count = 0; count < mParticleCount; count++) 
			{
				mEmitData[index + 0] = coords[texIndex++];
				mEmitData[index + 1] = coords[texIndex++];
				// The first three velocity values are jittered by ±random/2 around the base, and
				// slot 6 stays fixed.
				mEmitData[index + 3] = (mRandom.nextFloat() - 0.5f) * mRandomVelocity[0] + mVelocity[0];
				mEmitData[index + 4] = (mRandom.nextFloat() - 0.5f) * mRandomVelocity[1] + mVelocity[1];
				mEmitData[index + 5] = (mRandom.nextFloat() - 0.5f) * mRandomVelocity[2] + mVelocity[2];
				mEmitData[index + 6] = mVelocity[3];
				System.arraycopy(colors, colorIndex, mEmitData, index + 7, 3);
				mEmitData[index + 10] = mColor[3];
				colorIndex += 3;
				System.arraycopy(mColorAdd, 0, mEmitData, index + 14, 4);
				mEmitData[index + 11] = (mRandom.nextFloat() - 0.5f) * mRandomSize + mSize;
				
				index += 18;
			}
			break;		
		case RANDOM_SPEED:
			for (int count = 0; count < mParticleCount; count++) 
			{
				mEmitData[index + 0] = coords[texIndex++];
				mEmitData[index + 1] = coords[texIndex++];
				mEmitData[index + 3] = mVelocity[0];
				mEmitData[index + 4] = mVelocity[1];
				mEmitData[index + 5] = mVelocity[2];
				// Only slot 6 varies, taking a value from 0 up to mVelocity[3].
				mEmitData[index + 6] = mRandom.nextFloat() * mVelocity[3];
				System.arraycopy(colors, colorIndex, mEmitData, index + 7, 3);
				mEmitData[index + 10] = mColor[3];
				colorIndex += 3;
				System.arraycopy(mColorAdd, 0, mEmitData, index + 14, 4);
				mEmitData[index + 11] = (mRandom.nextFloat() - 0.5f) * mRandomSize + mSize;
				
				index += 18;
			}
			break;
		case RANDOM_VELOCITY: //random velocity, then normalize
			for (int count = 0; count < mParticleCount; count++) 
			{
				mEmitData[index + 0] = coords[texIndex++];
				mEmitData[index + 1] = coords[texIndex++];
				mEmitData[index + 3] = (mRandom.nextFloat() - 0.5f) * mRandomVelocity[0] + mVelocity[0];
				mEmitData[index + 4] = (mRandom.nextFloat() - 0.5f) * mRandomVelocity[1] + mVelocity[1];
				mEmitData[index + 5] = (mRandom.nextFloat() - 0.5f) * mRandomVelocity[2] + mVelocity[2];
				// Slot 6 gets the non-negative range velocity to velocity plus random, while slots
				// 3 to 5 are jittered symmetrically.
				mEmitData[index + 6] = (mRandom.nextFloat() * mRandomVelocity[3]) + mVelocity[3];
				
				// Vector3.normalize2D works on the values starting at slot 3, after all four
				// random values are written.
				Vector3.normalize2D(mEmitData, index+3);
				System.arraycopy(colors, colorIndex, mEmitData, index + 7, 3);
				mEmitData[index + 10] = mColor[3];
				colorIndex += 3;
				System.arraycopy(mColorAdd, 0, mEmitData, index + 14, 4);
				mEmitData[index + 11] = (mRandom.nextFloat() - 0.5f) * mRandomSize + mSize;
				// Only this mode writes slot 12, a per-particle offset between 0 and
				// mRandomStartTime.
				mEmitData[index + 12] = (mRandom.nextFloat() * mRandomStartTime);
				
				index += 18;
			}
			break;
		default:
			throw new IllegalArgumentException("Illegal random mode: "+mRandomMode);
		}
		
		Log.d("GAMEINATOR", "Created "+mParticleCount+" directed particles, took "+((System.nanoTime() - start) / 1000)+" mikros."); 
	}

	public void setInnerRadius(float innerRadius)
	{
		this.mInnerRadius = innerRadius;
	}

	public void setColorComponents(int components)
	{
		// Only 3 or 4 colour components are allowed; any other count throws.
		if(components != 3 && components != 4)
			throw new IllegalArgumentException("Illegal component count: "+components);
		mColorComponents = components;
	}

	public void clearRotationPosition()
	{
		// calculatePosRotMatrix gets these nulls until setRotationPosition is called.
		mPosition = null;
		mRotation = null;
	}
	
	public void setRotationPosition(float[] rotation, float[] position)
	{
		// Only the first call after a clear takes a rotation, and only its z value. Later calls
		// keep that rotation and update only the position.
		if(mRotation == null)
		{
			mRotation = new float[3];
			mRotation[0] = 0;
			mRotation[1] = 0;
			mRotation[2] = rotation[2];
		}
		
		// Stores the caller's array reference, so later changes to that array reach the matrix on
		// the next update.
		mPosition = position;
	}

	public void setRandomStartTime(float randomStartTime)
	{
		// Upper bound of the start offset that RANDOM_VELOCITY mode writes into slot 12.
		this.mRandomStartTime = randomStartTime;
	}

}
