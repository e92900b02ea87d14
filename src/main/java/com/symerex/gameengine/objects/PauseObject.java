/*
 * While this object runs, a back key press is consumed and reported by setting the variable BACK
 * to TRUE; init clears key codes so that an earlier press is ignored.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.InputHandler;

public class PauseObject extends TouchObject {
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		gameInator.getInputHandler().clearKeyCodes();
	}

	public void doBehavior(GameInator gameInator, float elapsedTime) {
		if (gameInator.getInputHandler().isKeyDown(InputHandler.BACK_KEY)) {
			gameInator.getInputHandler().clearKeyCodes();
			gameInator.setVariable("BACK", "TRUE");
		}
	}
}
