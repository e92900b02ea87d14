package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.WorldPosition;
import com.symerex.openglen.geometry.Vector2;

/**
 * Overwrites the position property so that world coordinates are added to the position
 *
 */
public class WorldPositionSprite extends SpriteObject
{
	protected WorldPosition mWorldPosition;
	protected float[] mWorldCoordinates;
	protected float[] mWorldLimit;
	protected float[] mScroll;
	protected float[] mCircular = new float[2];
	protected float[] mRotatedCircular = new float[2];
	protected float[] mAdd = new float[2];
	protected int[] mTemp = new int[2];
	
	@Override
	public void initBehavior(GameInator game)
	{
		// World position may be null. Then addPosition uses only sprite position plus offset, and
		// the scrolling methods must not be called.
		mWorldPosition = game.getWorldPosition();
		if(mWorldPosition != null)
		{
			mWorldCoordinates = mWorldPosition.getCoordinates();
			mWorldLimit = mWorldPosition.getWorldLimit();
			mScroll = mWorldPosition.getScrollLimits();
		}
		super.initBehavior(game);
		
		// Place the object to correct spot here (can move it later if movement limits are set)
		System.arraycopy(spritePos, 0, position, 0, 3);
		addPosition();
	}
	
	@Override
	public void addPosition()
	{
		// A z of 0 skips the world offset to avoid dividing by zero.
		if(mWorldCoordinates != null && position[2] != 0)
		{
			// Parallax: with world x 100 and z 2, the object shifts only 50.
			float multi = 1 / position[2];	// adjust according to object z size
			
			// Change the world coordinates by removing from position so that the object shows
			// on and off screen correctly
			position[0] = spritePos[0] + spritePosOffset[0] -  mWorldCoordinates[0] * multi;
			position[1] = spritePos[1] + spritePosOffset[1] -  mWorldCoordinates[1] * multi;
			position[2] = spritePos[2] + spritePosOffset[2];			// Z position unchanged
		}
		else
		{
			// No world coordinates applied
			position[0] = spritePos[0] + spritePosOffset[0];
			position[1] = spritePos[1] + spritePosOffset[1];
			position[2] = spritePos[2] + spritePosOffset[2];
		}
	}
	
	/**
	 * Move in normal way with parallax background check for movement with radius distance circling away from the center
	 * 
	 * @param radius	move distance from center
	 * @param angle		move angle direction (in radians)
	 * @param currentSpeed	currently used speed, clamped to 1
	 * @param deltaTime elapsed time
	 */
	protected void checkMoveScreenCircular(float radius, float angle, float currentSpeed, float deltaTime)
	{
		if(currentSpeed > 1) currentSpeed = 1;

		// Accepts angles from 0 to 2π inclusive. Negative angles must be wrapped by the caller.
		if(angle < 0 || angle > 2 * (float)Math.PI)
			throw new IllegalArgumentException("Invalid angle: " + angle);
		
		// Slowly reduce magnitude towards zero
		if(mScroll[2] != 0)
		{
			mAdd[0] -= (mAdd[0] / 2 * (100 * deltaTime));
			if(Math.abs(mAdd[0]) < 0.01f) mAdd[0] = 0;
			mAdd[1] -= (mAdd[1] / 2 * (100 * deltaTime));
			if(Math.abs(mAdd[1]) < 0.01f) mAdd[1] = 0;
		}
		
		// Rotate the center position to correct angle, ring size is determined by radius
		mCircular[0] = -radius;	// Negative so that direction away from center is used
		mCircular[1] = 0;
		Vector2.rotateZAxis(mCircular, mRotatedCircular, -angle);
		
		// calculate object position in world relation to screen center
		float centerx = mScreenSize[0] * mScroll[WorldPosition.SCROLL_CENTER_X];
		float centery = mScreenSize[1] * mScroll[WorldPosition.SCROLL_CENTER_Y];
		// Unlike addPosition, world coordinates are not divided by z here.
		float x = spritePos[0] + spritePosOffset[0] - mWorldCoordinates[0] - centerx;
		float y = spritePos[1] + spritePosOffset[1] - mWorldCoordinates[1] - centery;
		
		// Move left or right if needed, create the movement to the speed that gradually
		// gets slower
		checkDistance(0, currentSpeed * mScroll[3], currentSpeed * mScroll[4], x, deltaTime);
		checkDistance(1, currentSpeed * mScroll[3], currentSpeed * mScroll[4], y, deltaTime);
		
		// Scroll background and objects: mAdd[0] is the movement "force"
		addToWorldCoordinates(0, mAdd[0] * deltaTime, mWorldLimit[WorldPosition.X_MIN_INDEX], mWorldLimit[WorldPosition.X_MAX_INDEX]);
		addToWorldCoordinates(1, mAdd[1] * deltaTime, mWorldLimit[WorldPosition.Y_MIN_INDEX], mWorldLimit[WorldPosition.Y_MAX_INDEX]);
	}

	/**
	 * 
	 * @param index axis index (0 or 1)
	 * @param z move limit on z axis value of scrolllimits array
	 * @param speed move speed value of scrolllimits array
	 * @param xpos relative (to center) position of the object on the screen
	 * @param deltaTime elapsed time
	 */
	private void checkDistance(int index, float z, float speed, float xpos, float deltaTime)
	{
		float addx = 0;
		// Example: radius 1, angle 0, width 1080 and z 0.5 rotate to (-1, 0), giving a limit of -1
		// * 540 * 0.5 = -270. Push starts once xpos is past -270.
		float limit = mRotatedCircular[index] * (mScreenSize[index] / 2) * z;
		if(limit > 0)
		{
			if(xpos < limit)
				addx -= (limit - xpos) * speed;	// negative value: slow down backward speed
		}
		else // below zero
		{
			if(xpos > limit)
				addx = (xpos - limit) * speed;
		}

		if(addx != 0)
		{
			// Multiply with 1000/add time and limit scrollspeed so that animation looks nice
			addx = addx * deltaTime * 1000f / mScroll[1];
			mAdd[index] += addx;
		}
	}

	private void addToWorldCoordinates(int axis, float value, float min, float max)
	{
		// mWorldLimit holds minimum x and y in [0] and [1], and maximum x and y in [2] and [3].
		mWorldCoordinates[axis] += value;
		
		// Limit v-world coordinate (keep inside levels gfx-size)
		if(mWorldCoordinates[axis] < min)
		{
			mWorldCoordinates[axis] = min;
			// "Freeze" the object onscreen if we reach x worldcoordinate limit (so that
			// when character holds still, it doesn't jump to screen edge position)
			if(position[axis] < mScreenBounds[axis])
				spritePos[axis] += (mScreenBounds[axis] - position[axis]);
		}
		else if(mWorldCoordinates[axis] > max)
		{
			mWorldCoordinates[axis] = max;
			// mScreenBounds holds x, y, width and height, so the far edge is position plus size.
			int boundsPos = mScreenBounds[axis] + mScreenBounds[axis + 2];
			if(position[axis] > boundsPos)
				spritePos[axis] += (boundsPos - position[axis]);
		}
	}
	
	/**
	 * Move world coordinates, using non-circular bounds checking
	 * 
	 * @param normalBounds x, y, xsize, ysize
	 * @param edge margin around edge
	 */
	protected void checkMoveScreen(int[] normalBounds, int edge)
	{
		// Pixel distances from checkBounds are applied directly as world movement.
		if(checkBounds(normalBounds, position, edge, mTemp))
		{
			if(mTemp[0] != 0)
				addToWorldCoordinates(0, mTemp[0], mWorldLimit[WorldPosition.X_MIN_INDEX], mWorldLimit[WorldPosition.X_MAX_INDEX]);
			if(mTemp[1] != 0)
				addToWorldCoordinates(1, mTemp[1], mWorldLimit[WorldPosition.Y_MIN_INDEX], mWorldLimit[WorldPosition.Y_MAX_INDEX]);
		}
	}
	
	/**
	 * Check if object is inside defined (screen) borders - and store the amount it needs to move to repaint inside it
	 * 
	 * @param normalBounds normal borders: x,y,xsize, ysize
	 * @param objectPosition object position: x and y coordinates
	 * @param edge leave here many pixel extra empty margin around edge
	 * @param movements receives the move amount along x-axis (negative when moving into negative direction)
	 * and the move amount along y-axis
	 * 
	 * @return true if the object needs to move on either axis
	 */
	public static boolean checkBounds(int[] normalBounds, float[] objectPosition, int edge, int[] movements)
	{
		boolean moved = false;
		// Bounds {0,0,800,480} with edge 20: x 10 gives -10, x 790 gives 10, x 400 gives 0. The
		// int cast truncates toward zero.
		int distX = (int)objectPosition[0] - edge - normalBounds[0];
		if(distX > 0)
		{
			// Left side inside, check right side against the right border
			distX = (int)objectPosition[0] + edge - (normalBounds[0] + normalBounds[2]);
			
			if(distX < 0) 
				distX = 0;
		}
		if(distX != 0)
		{
			moved = true;
		}
		int distY = (int)objectPosition[1] - edge - normalBounds[1];
		if(distY > 0)
		{
			distY = (int)objectPosition[1] + edge - (normalBounds[1] + normalBounds[3]);
			if(distY < 0) distY = 0;
		}
		if(distY != 0)
		{
			moved = true;
		}
		
		movements[0] = distX;
		movements[1] = distY;
		
		return moved;
	}
}
