package com.symerex.gameengine.animation;

import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.texture.Texture2D;

/**
 * Animates a GLBlitObject by switching its texture coordinates between cells of a frame grid in
 * the texture.
 */
public class FrameAnimation extends Animation3D
{
	// used to pre-calculate announced frames for this animation.
	protected float[] mFrameCoordinates;
	
	// the size of a single frame.
	protected float mFrameWidth, mFrameHeight;
	
	// the current frame for this animation.
	protected int mCurrentFrame = -1;
	
	// the GL Blit object to animate.
	protected GLBlitObject mBlitTarget;
	
	/**
	 * Set by animate to round playback time to the nearer key.
	 */
	protected int mTempFactor;
	
	public FrameAnimation()
	{
		mType = GameInatorAnimationID.FRAME_ID;
	}

	/**
	 * Creates the necessary frames to use for this FrameAnimation.
	 * 
	 * @param blit the GLBlit object to use to animate texture frames.
	 * @param loopCount how many times to run this animation, -1 means forever.
	 * @param textureIndex the index of the texture inside blit to animate.
	 * @param frameCount total number of frames to animate.
	 * @param framesWide number of frames on the X axis.
	 * @param framesHigh number of frames on the Y axis.
	 * @param frameTimes array of the frame times, per frame.  Can be null, but frameCount must be > 0.
	 */
	public void createFrames(GLBlitObject blit, int loopCount, int textureIndex, int frameCount, int framesWide, int framesHigh, float[] frameTimes)
	{
		if (blit == null || blit.material == null || blit.material.texture == null)
		{
			throw new IllegalArgumentException("Invalid blit object.");
		}
		
		if (blit.material.texture.length <= textureIndex)
		{
			throw new IllegalArgumentException("Invalid index: " + textureIndex);	
		}
		
		if (frameCount <= 0)
		{
			throw new IllegalArgumentException("Invalid framecount:" + frameCount);
		}
		
		mLoopCount = loopCount;
		
		// one target, with frameCount keys.
		create(1, frameCount);
		
		init(new boolean[] { false }, new boolean[] { false });
		
		// frameTimes must hold at least frameCount values; key i then shows frame i.
		if (frameTimes != null)
		{
			// copy frame times.
			System.arraycopy(frameTimes, 0, mInput, 0, mKeys);
			
			// annouce frame numbers based on input.
			for (int i = 0; i < mKeys; i++)
			{
				mOutput[i] = i;
			}
		}
		
		mBlitTarget = blit;
		
		Texture2D tex = blit.material.texture[textureIndex];
		
		// the width and height is calculated to get the pixel size on screen for a single frame.
		float width = blit.width;
		float height = blit.height;
		
		// For a non-zero width this yields framesWide, e.g. width 256 with 4 frames gives 256 / 64
		// = 4.
		int columns = (int) (width / (width / framesWide));
		int rows = (int) (height / (height / framesHigh));
		
		// precalculating texturecords... needs 4 coordinates per frame.
		mFrameCoordinates = new float[frameCount * 2 * 4];
		
		float[] coordinates = mFrameCoordinates;
		
		int i = 0;
		
		// Cell size in texture space, e.g. a grid 4 wide and 2 high gives 0.25 by 0.5.
		float xDelta = 1.0f / columns;
		float yDelta = 1.0f / rows;
		
		// Starts one row up because each frame's upper edge is written first and its lower edge is
		// y - yDelta.
		float x = 0.0f, y = yDelta;
		
		// Rows run upward, each from left to right, 8 floats per frame: upper left, lower left,
		// upper right, lower right.
		for (int row = 0; row < rows; row++)
		{
			float tempX = x;
			
			// A sheet with fewer frames than cells stops after its last frame.
			for (int column = 0; column < columns && i < coordinates.length; column++)
			{
				// upper left
				coordinates[i++] = x;
				coordinates[i++] = y;

				// lower left
				coordinates[i++] = x;
				coordinates[i++] = y - yDelta;

				// upper right
				coordinates[i++] = x + xDelta;
				coordinates[i++] = y;

				// lower right
				coordinates[i++] = x + xDelta;
				coordinates[i++] = y - yDelta;
				
				x += xDelta;
			}
			
			x = tempX;
			y += yDelta;
		}
		
		// Pixel size of one frame on screen, e.g. a blit width of 256 over 4 columns gives 64.
		mFrameWidth = width / columns;
		mFrameHeight = height / rows;
	}
	
	/**
	 * Sets the current frame to be used for this frame animation.
	 * 
	 * @param frame
	 */
	public void setFrame(int frame)
	{
		// Frames at or above the frame count (mKeys) are ignored, and repeating the current frame
		// skips resetting the coordinates.
		if (frame >= 0 && frame < mKeys && frame != mCurrentFrame)
		{
			// Each frame takes 8 floats, so frame 3 starts at offset 24.
			mBlitTarget.setTextureCoordinates(mFrameCoordinates, frame * 4 * 2);
			
			mCurrentFrame = frame;
		}
	}
	
	/**
	 * @param frame the frame.
	 * @return the frame width at the given frame.
	 */
	public float getFrameWidth(int frame)
	{
		return mFrameWidth;
	}

	/**
	 * @param frame the frame.
	 * @return the frame height at the given frame.
	 */
	public float getFrameHeight(int frame)
	{
		return mFrameHeight;
	}

	/**
	 * Sets the target to animate.
	 * 
	 * @param target the target to animate textures on.
	 */
	public void setTarget(GLBlitObject target)
	{
		if (target == null)
		{
			throw new IllegalArgumentException("Target is null.");
		}
		
		mBlitTarget = target;
	}
	
	@Override
	public boolean animate(float timeDelta)
	{
		if (!isFinished())
		{
			mTempLoop = false;

			for (int i = 0; i < mTargets; i++)
			{
				mTempLoop |= calcCurrentIndex(timeDelta, i);
				
				// Rounds progress between the current and next key to 0 or 1. E.g. keys at 0.0 and
				// 0.2 with time 0.15 give 0.75 + 0.5, truncated to 1, so the next key's frame
				// shows.
				mTempFactor = (int) ((mCurrentTime[i] - mInput[mInputIndex[i]]) / (mInput[mInputIndex[i] + mTargets] - mInput[mInputIndex[i]]) + 0.5f);
					
				setFrame((int) mOutput[mInputIndex[i] + mTempFactor]);
			}
			
			return mTempLoop;
		}
		
		return false;
	}

	@Override
	public void releaseObject()
	{
		super.releaseObject();
		
		// Cleared to -1 so that after reuse the first setFrame applies, even for frame 0.
		mCurrentFrame = -1;
	}
	
	@Override
	public void rotateZ(float angle)
	{
		// not implemented
	}
}
