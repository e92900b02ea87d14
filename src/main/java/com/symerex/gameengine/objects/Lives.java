/*
 * Shows player 1's spare lives as a row or column of copies of this sprite. At init it creates one
 * blit sprite for each life beyond the current one. Each copy is stepped from this sprite's
 * position by data-scaled multiples of its width and height and added to the behavior controller.
 * Each frame it shows only as many copies as the player's lives minus one.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.openglen.ObjectFactory;
import com.symerex.openglen.OpenGLENException;

public class Lives extends SpriteObject {
	public static final int ROW_STEP_INDEX = 1;
	public static final int COLUMN_STEP_INDEX = 0;

	protected Player mPlayer;
	protected SpriteObject[] mLives;
	
	public Lives() {
		mType = GameInatorObjID.LIVES_OBJECT_ID;
	}
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		createLives(gameInator);
		mRenderPrio = GameInator.FOREGROUND;
	}
	
	protected void createLives(GameInator gameInator) {
		mPlayer = gameInator.getLevelManager().getPlayer("1");
		int lives = mPlayer.getLives();
		// The current life is not drawn, so 3 lives make 2 icons. A count of 1 or fewer makes none
		// and leaves mLives null, which doBehavior treats as nothing to show.
		if (lives > 1) {
			--lives;
		} else {
			return;
		}
		mLives = new SpriteObject[lives];
		ObjectFactory factory = gameInator.getLevelManager().getObjectFactory();
		float x = spritePos[0];
		float y = spritePos[1];
		float z = spritePos[2];
		// Data slot 0 steps by columns and slot 1 by rows, in units of sprite size. For example,
		// width 32 with data 1.5,0 places the icons 48 apart horizontally.
		float stepX = mData[COLUMN_STEP_INDEX] * width;
		float stepY = mData[ROW_STEP_INDEX] * height;
		for (int i = 0; i < lives; ++i) {
			try {
				mLives[i] = (SpriteObject)factory.createBlitObject(SpriteObject.class.getName(), material, DEFAULT_ANCHOR, (int)width, (int)height);
				mLives[i].setSpritePosition(x, y, z);
				x += stepX;
				y += stepY;
				gameInator.getBehaviorController().addBehaviorObject(mLives[i]);
				mLives[i].renderFlag = true;
			} catch (OpenGLENException e) {
				// A failed sprite creation aborts init with an unchecked exception that wraps the
				// cause.
				throw new IllegalArgumentException(e);
			}
		}
	}

	
	
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		if (mLives == null) {
			return;
		}
		final int size = mLives.length;
		// The number of icons is fixed at init, so lives gained beyond the starting count show no
		// extra icons. Losing lives hides icons starting from the end of the array.
		final int lives = mPlayer.getLives() - 1;
		for (int i = 0; i < size; ++i) {
			if (i < lives) {
				mLives[i].renderFlag = true;
			} else {
				mLives[i].renderFlag = false;
			}
		}
	}


}
