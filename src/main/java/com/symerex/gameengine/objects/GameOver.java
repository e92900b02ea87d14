/*
 * A moving object that drops any queued key and touch input at init, so earlier input cannot
 * dismiss it at once. On the first frame with a touch it sends the RESTART event and removes its
 * sprite.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public class GameOver extends MovingObject {

	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		gameInator.getInputHandler().clearKeyCodes();
		gameInator.getInputHandler().clearTouchInput();
	}

	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		super.doBehavior(gameInator, frameTime);
		if (gameInator.getInputHandler().getTouchCount() > 0) {
			gameInator.sendEvent("RESTART", "TRUE");
			removeSprite(gameInator);
		}
	}
	
}
