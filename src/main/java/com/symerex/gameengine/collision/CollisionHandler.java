/*
 * Contract for collision managers: init sizes storage, add places a sprite in a numbered pool,
 * remove drops it, and checkCollision runs the tests.
 */
package com.symerex.gameengine.collision;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.SpriteObject;

public interface CollisionHandler {
	
	int NO_POOL = 0;
	int POOL1 = 1;
	int POOL2 = 2;
	
	public void init(int count);
	public void add(SpriteObject object, int pool);
	public void remove(SpriteObject spriteObject);
	public void checkCollision(GameInator game, int delta);
	
}
