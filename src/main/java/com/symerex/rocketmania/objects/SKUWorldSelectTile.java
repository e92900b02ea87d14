/*
 * Opens the level-select scene for world mData[0] once mPurchaseState is 2, and otherwise falls
 * back to SKUButton's tap handling. It calls pushLevel(-1, -1) before switching world, and
 * rethrows load failures as IllegalArgumentException.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.objects.SKUButton;
import com.symerex.openglen.OpenGLENException;

import java.io.IOException;

public class SKUWorldSelectTile extends SKUButton {

	@Override
	protected void doAfterTap(GameInator game, float dt) {
		if (mPurchaseState != 2) {
			super.doAfterTap(game, dt);
			return;
		}
		game.getLevelManager().pushLevel(-1, -1);
		int currentWorld = (int) mData[0];

		try {
			game.getLevelManager().setWorld(currentWorld, null);
			game.loadLevel(SceneDirector.getSceneProperty("levelselect"), null);
		} catch (OpenGLENException oe) {
			throw new IllegalArgumentException(oe);
		} catch (IOException ie) {
			throw new IllegalArgumentException(ie);
		}
	}
}
