/*
 * A world-positioned sprite configured from up to three data values (animation id, start time and
 * Z rotation) that can also write itself as text. Init reads those values and loads the object
 * animation into animation slot 2. The write methods emit the type, the data in brackets and, if
 * given, the position as a fraction of screen size.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.editor.GameObjectExternalizor;
import com.symerex.openglen.OpenGLENException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class MovingObject extends WorldPositionSprite implements GameObjectExternalizor {
	public static final int OBJECT_ANIMATION_INDEX = 2;
	public static final int Z_ROTATION_INDEX = 2;
	public static final int ANIMATION1_STARTTIME_INDEX = 1;
	public static final int ANIMATION1_INDEX = 0;
	public static final int DATACOUNT = 3;
	protected static final Random mRandom = new Random(System.currentTimeMillis()); 

	public MovingObject() {
		mType = GameInatorObjID.MOVING_OBJ_ID;
	}

	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		renderFlag = true;
		if (mData != null) {
			float startTime = 0.0f;
			int count = mData.length;
			if (count > DATACOUNT) { count = DATACOUNT; }
			// The cases fall through. Three values set the Z rotation and then also the start time
			// and animation, two values skip the rotation, and one sets only the animation. Values
			// beyond the third are ignored.
			switch (count) {
			case DATACOUNT: spriteRotation[Z_ROTATION_INDEX] = mData[Z_ROTATION_INDEX]; 
			case 2: startTime = mData[ANIMATION1_STARTTIME_INDEX];
			case 1: 
				// An id of 0 or less means no object animation. Otherwise slot 2 must still be
				// empty, or init fails.
				if (mData[ANIMATION1_INDEX] > 0) {
					if (anim[OBJECT_ANIMATION_INDEX] != null) {
						throw new IllegalArgumentException("Can not set object animation, target index is not null");
					}
					try {
						anim[OBJECT_ANIMATION_INDEX] = gameInator.getLevelManager().getAnimation((int) mData[ANIMATION1_INDEX], this);
					} catch (OpenGLENException e) {
						throw new IllegalArgumentException(e);
					}
					// A start time of 0 leaves the animation at its own start.
					if (startTime != 0.0f) {
						anim[OBJECT_ANIMATION_INDEX].setTime(startTime);
					}
				}
				break;
			default:
			}
			// The transform is rebuilt only when data was given.
			addTransform();
		}
	}

	protected void write(OutputStream out, String objType, float[] position) throws IOException {
		String extraData = "[" + getObjectData(false) + "]";
		out.write((objType + extraData).getBytes());
		if (position != null) {
			// Coordinates are written as fractions of the screen, so x 240 on a 480-wide screen
			// becomes 0.5.
			out.write((":" + position[0]/mScreenSize[0] + "," + position[1]/mScreenSize[1]).getBytes());
		}
	}
	
	public void setObjectAnimationID(int identifier) {
		// Requires existing data. createObjectData allocates three zeroed slots when none were
		// given.
		mData[ANIMATION1_INDEX] = identifier;
	}
	
	public int getObjectAnimationID() {
		if (mData != null) {
			return (int)mData[ANIMATION1_INDEX];
		}
		// Returns -1 when the object has no data at all.
		return -1;
	}
	
	public void createObjectData() {
		if (mData == null) {
			mData = new float[DATACOUNT];
		}
	}
	
	protected String getObjectData(boolean ignoreFlags) {
		String dataString = "0";
		// Data is written only when at least three values exist and one of them is nonzero, so
		// {5,0,0} becomes "5.0,0.0,0.0". All-zero or shorter data becomes "0", or "0,0,0" when
		// ignoreFlags is set.
		if (mData != null && mData.length > 2 && (mData[0] != 0.0f || mData[1] != 0.0f || mData[2] != 0.0f)) {
			dataString = "";
			int count = 0;
			for (int i = 0; i < DATACOUNT; ++i) {
				if (i >= mData.length) {
					break;
				}
				if (count > 0) {
					dataString += ",";
				}
				dataString += Float.toString(mData[i]);
				++count;
			}
		} else if (ignoreFlags) {
			dataString = "0,0,0";
		}
		return dataString;
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.editor.GameObjectExternalizor#write(com.symerex.gameengine.GameInator, java.io.OutputStream, java.lang.String)
	 */
	@Override
	public void write(GameInator gameInator, OutputStream out, String type) throws IOException {
		write(out, type, spritePos);
	}


}
