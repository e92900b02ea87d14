/*
 * Draws a glyph sheet as a child sprite. The font is a frame animation that is either supplied
 * with its material through setFrameAnimation or taken from animation slot 0 at init. Each frame
 * the sprite copies its parent's position, scale and rotation, builds its transform and hands
 * itself to the renderer.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.animation.FrameAnimation;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.openglen.geometry.Material;

public class ASCIIFont extends ChildObject{
	public static final int NUMBER_FRAME = 15;
	public static final int ASCII_CHARACTER_COUNT = 96;
	
	protected FrameAnimation mFont;
	
	public ASCIIFont() {
		mType = GameInatorObjID.ASCIIFONT_OBJECT_ID;
	}
	
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		// A font already given by setFrameAnimation wins. Only when none is set must slot 0 hold a
		// frame animation, and otherwise initialisation fails.
		if (mFont == null) {
			if (anim[0] == null || anim[0].getType() != GameInatorAnimationID.FRAME_ID) {
				throw new IllegalArgumentException("Invalid anim object: " + anim[0 ]);
			}
			mFont = (FrameAnimation) anim[0];
		}
	}
	
	public void setFrameAnimation(FrameAnimation animation, final Material material) {
		if (null == animation || null == material) {
			throw new IllegalArgumentException("Animation or texture is null: " + animation + ", " + material);
		}
		// One frame is needed per character, so an animation with 95 keys is rejected and one with
		// 96 or more is accepted.
		if (animation.getKeyCount() < ASCII_CHARACTER_COUNT) {
			throw new IllegalArgumentException("Not enough frames: " + animation.getKeyCount());
		}
		this.material = material;
		mFont = animation;
	}

	
	
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#releaseObject()
	 */
	@Override
	public void releaseObject() {
		super.releaseObject();
		mFont = null;
	}


	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		updatePosition();
		addTransform();
		gameInator.renderObject(this, 0);
	}

}
