/*
 * Displays a non-negative integer as a row of digit sprites, one ASCIIFont child per digit.
 * initBehavior sizes the digit arrays from mData or DEFAULT_NUMBERS, fetches each digit sprite
 * from the level manager and lays the digits out right to left, then loads the value from the
 * scene property. setNumber splits a value into mNumber, and doBehavior re-reads the property each
 * frame, points each digit at its font frame and hides leading zeros. setDigits must run before
 * setNumber, which ignores calls while mNumberCount is -1.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.animation.FrameAnimation;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.JavaUtils;

public class Number extends ChildObject {
	public static final int NUMBER_COUNT_INDEX=0;

	protected static final int DEFAULT_NUMBERS=8;
	protected ASCIIFont[] mNumbers;
	/**
	 * Digits are stored least significant first: index 0 holds the ones digit.
	 */
	protected int[] mNumber;
	/**
	 * Stays -1 until setDigits runs, and setNumber returns early in that state.
	 */
	protected int mNumberCount=-1;
	protected int mValue;

	public Number() {
		mType=GameInatorObjID.NUMBER_OBJECT_ID;
	}

	public void setDigits(int digits) {
		if (digits<1) {
			throw new IllegalArgumentException("Invalid number of digits:"+digits);
		}

		mNumberCount=digits;

		// Arrays are reallocated only when more digits are needed, so a smaller count keeps the
		// longer arrays.
		if (mNumber==null || mNumber.length<digits) {
			mNumber=new int[digits];
			mNumbers=new ASCIIFont[digits];
		}
	}

	@Override
	public void initBehavior(GameInator gameInator) {
		Material sharedMaterial=null;
		// A shading of -1 becomes 1 and each digit keeps its own material; any other value makes
		// this material the one that all digits share after setup.
		if (this.material.materialShading==-1) {
			this.material.materialShading=1;
		} else {
			sharedMaterial=this.material;
		}
		super.initBehavior(gameInator);

		if (mData!=null) {
			setDigits((int) mData[NUMBER_COUNT_INDEX]);
		} else {
			setDigits(DEFAULT_NUMBERS);
		}

		float xpos=mOffset[0];
		float ypos=mOffset[1];
		FrameAnimation fAnim = null;
		// Each digit sits one width further left than the previous one, so index 0 (ones) is
		// rightmost; e.g. width 16 starting at x 100 gives 100, 84, 68.
		for (int i = 0; i<mNumberCount; i++) {
			try {
				mNumbers[i]=(ASCIIFont) gameInator.getLevelManager().getSpriteObject(gameInator, 1201,
						mScreenSize, null, null);
				// Negative width/height is a scale factor of the font frame size
				if (width<0) {
					// Only the first digit does this conversion, because width is positive
					// afterwards; e.g. -2 with a 10-pixel frame gives 20.
					fAnim=(FrameAnimation) mNumbers[i].anim[0];
					width=-width*fAnim.getFrameWidth(ASCIIFont.NUMBER_FRAME);
				}
				if (height<0) {
					if (fAnim==null)
						fAnim=(FrameAnimation) mNumbers[i].anim[0];
					height=-height*fAnim.getFrameHeight(ASCIIFont.NUMBER_FRAME);
				}
				mNumbers[i].setSpritePosition(spritePos[0], spritePos[1], spritePos[2]);
				mNumbers[i].setParent(this);
				mNumbers[i].setOffset(xpos, ypos, 0);
				if (this.material.texture!=null) {
					int tcount=this.material.texture.length;
					mNumbers[i].material.texture=new Texture2D[tcount];
					for (int t = 0; t<tcount; t++) {
						mNumbers[i].material.texture[t]=this.material.texture[t];
					}
				}
				mNumbers[i].initBehavior(gameInator);
				xpos-=width;
				mNumbers[i].renderFlag=false;
				mNumbers[i].setVertices(width, height);
				if (sharedMaterial!=null) {
					sharedMaterial.texture=mNumbers[i].material.texture;
					mNumbers[i].material=sharedMaterial;
				}
			} catch (OpenGLENException e) {
				throw new IllegalArgumentException(e);
			}
		}

		updateNumberFromVariable();
		addTransform();
	}

	protected int getNumberVariable() {
		int result=-1;
		if (mUserVariable!=null) {
			String number=SceneDirector.getSceneProperty(mUserVariable);
			if (number!=null && number.length()!=0) {
				result=Integer.parseInt(number);
			}
		}
		return result;
	}

	private void updateNumberFromVariable() {
		int value=getNumberVariable();
		if (value>-1 && value!=mValue)
			setNumber(value);
	}

	public void doBehavior(GameInator gameInator, float elapsedTime) {
		if (renderFlag) {
			handleAnimations(gameInator, elapsedTime);
			updatePosition();
			addTransform();
			updateNumberFromVariable();
			// Leading zeros are not rendered, start from the most significant digit
			boolean render=false;
			// Walks from the most significant digit down, and once a non-zero digit is met every
			// lower digit shows; e.g. 305 in five digits stores [5,0,3,0,0] and draws 305, while a
			// value of 0 draws nothing.
			int count=mNumberCount-1;
			for (int i = 0; i<mNumberCount; i++) {
				if (mNumber[count]>0) {
					render=true;
				}
				mNumbers[count].renderFlag=render;
				// Digit d uses font frame NUMBER_FRAME+d.
				mNumbers[count].mFont.setFrame(ASCIIFont.NUMBER_FRAME+mNumber[count]);
				if (render)
					mNumbers[count].doBehavior(gameInator, elapsedTime);
				count--;
			}
		}
	}

	@Override
	public void releaseObject() {
		super.releaseObject();
		if (mNumberCount>0 && mNumbers!=null) {
			for (int i = 0; i<mNumberCount; i++) {
				if (mNumbers[i]!=null) {
					mLevelManager.releaseSpriteObject(mNumbers[i]);
					mNumbers[i]=null;
				}
			}
		}
		JavaUtils.clear(mNumber, 0, mNumberCount);
		mNumberCount=0;
	}

	public void setScaleOffset(float[] offSet, int startIndex, int count) {
		if (count<0 || count>3 || (startIndex+count)>3) {
			throw new IllegalArgumentException("Invalid count/index:"+count+"/"+startIndex);
		}
		for (int i = 0; i<mNumberCount; i++) {
			System.arraycopy(offSet, 0, mNumbers[i].spriteScaleOffset, startIndex, count);
		}
	}

	public void setNumber(int number) {

		if (mNumberCount==-1)
			return;

		mValue=number;
		// Each pass peels off the ones digit, e.g. 472 stores 2,7,4 and then zeros; digits beyond
		// mNumberCount are dropped (12345 in three digits keeps 345), and 0 or below leaves all
		// zeros.
		int counter=0;
		while (counter<mNumberCount && number>0) {
			int mod=number/10;
			int val=number-mod*10;
			mNumber[counter++]=val;
			number/=10;
		}
		while (counter<mNumberCount) {
			mNumber[counter++]=0;
		}
	}

	/**
	 * Rebuilds the value from the stored digits, so a truncated number returns only the digits it
	 * kept.
	 */
	public int getNumber() {
		int result=0;
		int digit=1;
		for (int i = 0; i<mNumberCount; i++) {
			result+=mNumber[i]*digit;
			digit*=10;
		}

		return result;
	}

}
