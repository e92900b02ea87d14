/*
 * Attaches a rocket sprite to a world tile and, when the tile is tapped, switches to that tile's
 * world and loads the level-select scene. initBehavior builds the rocket from the tile's type
 * data, while doAfterTap reads the world number from the tile's own data array.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.objects.ChildObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.OpenGLENException;

import java.io.IOException;

/**
 * The WorldSelectTile handles touch inputs initializing the world icon selection.
 * User can select a specific world-scene from the scene.
 * 
 * 
 */
public class WorldSelectTile extends TouchObject {

	public final static int WORLD_NUMBER_INDEX = 0;
	/**
	 * This shares index 0 with WORLD_NUMBER_INDEX because the two read different arrays: this one
	 * reads the type data and the world number reads mData.
	 */
	public final static int ROCKET_OBJECT_ID_INDEX = 0;
	public final static int ROCKET_XPOS_INDEX = 1;
	public final static int ROCKET_YPOS_INDEX = 2;
	public final static int ROCKET_ROTATION_INDEX = 3;
	
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);	
		try {
			float[] rocketdata = getTypeData();
			ChildObject rocket = (ChildObject) gameInator.getLevelManager().getSpriteObject(
					gameInator, (int) rocketdata[ROCKET_OBJECT_ID_INDEX], mScreenSize, null, null);
			rocket.mRenderPrio = 0;
			rocket.setParent(this);
			// Fractions from 0 to 1 are mapped around the tile's centre, so 0.5 gives offset 0,
			// and an x of 0.75 on a tile 200 wide gives 50.
			rocket.setOffset((rocketdata[ROCKET_XPOS_INDEX] - 0.5f) * width,
					(rocketdata[ROCKET_YPOS_INDEX] - 0.5f) * height, 0.0f);
			rocket.spriteRotateOffset[2] = rocketdata[ROCKET_ROTATION_INDEX];
			gameInator.getBehaviorController().addBehaviorObject(rocket);
		} catch (OpenGLENException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	protected void doAfterTap(GameInator gameInator, float elapsedTime) {
		// set world and call for a level scene loader
		gameInator.getLevelManager().pushLevel(-1, -1);
		try {
			gameInator.getLevelManager().setWorld((int) mData[WORLD_NUMBER_INDEX], null);
			gameInator.loadLevel(SceneDirector.getSceneProperty("levelselect"), null);
		} catch (OpenGLENException e) {
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
