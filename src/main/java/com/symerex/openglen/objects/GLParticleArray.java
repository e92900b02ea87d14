package com.symerex.openglen.objects;

import com.symerex.openglen.geometry.Material;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Emit data of a set of particles for the renderer: 18 floats per particle in arrayBuffer, the
 * uniforms the particles share, and their transform and material.
 */
public class GLParticleArray implements PooledObject
{
	/**
	 * Floats of emit data per particle.
	 */
	private static final int PARTICLE_FLOATS = 18;
	private static final int PARTICLE_ARRAY_TYPE = 12000;

	/**
	 * False while the particles are not to be drawn.
	 */
	public boolean renderFlag;
	/**
	 * [0..2] gravity, [3] speed factor, [4] elapsed time, [5] particle size.
	 */
	public float[] data_uniform = new float[8];
	public float[] modelViewMatrix = new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	/**
	 * Direct buffer of PARTICLE_FLOATS floats per particle; null until createObject.
	 */
	public FloatBuffer arrayBuffer;
	public Material material = new Material();
	protected int mMaxParticles;
	protected int mActiveParticles;
	protected int mKey = NOT_POOLED_OBJECT;
	protected int mType = PARTICLE_ARRAY_TYPE;

	public GLParticleArray()
	{
		data_uniform[3] = 1.0f;
	}

	/**
	 * Allocates room for the particles.
	 *
	 * @param data an int[] of { particle count, particle size }.
	 */
	@Override
	public void createObject(Object data)
	{
		int[] values = (int[]) data;
		mMaxParticles = values[0];
		mActiveParticles = values[0];
		data_uniform[5] = values[1];
		arrayBuffer = ByteBuffer.allocateDirect(mMaxParticles * PARTICLE_FLOATS * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setGravity(float[] gravity, int offset)
	{
		System.arraycopy(gravity, offset, data_uniform, 0, 3);
	}

	/**
	 * Sets how many particles, from the start of the buffer, are drawn.
	 */
	public void setActiveParticles(int count)
	{
		mActiveParticles = count;
	}

	public void setSpeedFactor(float factor)
	{
		data_uniform[3] = factor;
	}

	public float getSpeedFactor()
	{
		return data_uniform[3];
	}

	public int getMaxParticleCount()
	{
		return mMaxParticles;
	}

	/**
	 * Hides the particles and rewinds their time; the buffer is kept for the next user.
	 */
	@Override
	public void releaseObject()
	{
		renderFlag = false;
		data_uniform[4] = 0.0f;
	}

	@Override
	public void destroy()
	{
		renderFlag = false;
		arrayBuffer = null;
		mMaxParticles = 0;
		mActiveParticles = 0;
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
