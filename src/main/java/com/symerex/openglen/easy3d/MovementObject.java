/*
 * Abstract base for a moving object that ties a GLBlitObject to three-element delta arrays and a
 * bounds array, with axis flags combined into the mask given to updateMovement.
 */
package com.symerex.openglen.easy3d;

import com.symerex.openglen.objects.GLBlitObject;

public abstract class MovementObject
{
	/**
	 * Each flag is a separate bit, so reversing X and Z together gives mask 0x05.
	 */
	public static final int REVERSE_X_MOVEMENT = 0x01;
	public static final int REVERSE_Y_MOVEMENT = 0x02;
	public static final int REVERSE_Z_MOVEMENT = 0x04;
	

	public GLBlitObject blit;
	public float[] delta = new float[3];
	public float[] moveDelta = new float[3];
	public float[] bounds;
	
	public abstract int updateMovement(int reverseMask);

	
	public void destroy()
	{
		blit = null;
		delta = null;
		moveDelta = null;
		bounds = null;
	}
}
