package com.symerex.gameengine.behavior;

/**
 * An instance of the behavior is linked with a specific object type.
 *
 */
public interface InstancedBehavior extends Behavior {
	/**
	 * Enemy type is used in the handleEnemies function in the
	 * BehaviorController class. If the type is CharacterObject.MODE_CACHE, the
	 * enemy will be paused if it is outside the screen. If the type is
	 * CharacterObject.MODE_GROUND, the enemy will be killed if it is outside
	 * the screen.
	 * 
	 * @param type
	 *            The new type of enemy, CharacterObject.MODE_CACHE or
	 *            CharacterObject.MODE_GROUND.
	 */
	public abstract void setType(int type);
	
}
