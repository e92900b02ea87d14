/*
 * A moving object tagged with the background type id, whose render priority is forced to the
 * background layer after the parent's init.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public class BackgroundObject extends MovingObject {
	
	public BackgroundObject() {
		mType = GameInatorObjID.BACKGROUND_OBJ_ID;
	}

	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		mRenderPrio = GameInator.BACKGROUND;		
	}

}
