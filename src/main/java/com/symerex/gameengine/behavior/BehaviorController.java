package com.symerex.gameengine.behavior;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.collision.CollisionHandler;
import com.symerex.gameengine.objects.SpriteObject;

import java.util.LinkedList;

/**
 * This class controls creation of objects, checks collision and calls all
 * behaviors.
 */
public interface BehaviorController {
	/**
	 * Values getState() may return. CREATED is 0, RUNNING is 1 and PAUSED is 2. They are plain
	 * ints, so compare them by value, not by type.
	 */
	public static final int CREATED = 0;
	/**
	 * Reported while the controller is running, between pause() calls.
	 */
	public static final int RUNNING = 1;
	/**
	 * Reported after pause(). resume() moves the paused objects back to the active list.
	 */
	public static final int PAUSED = 2;

	/**
	 * Gets the state of the behavior controller: CREATED, RUNNING, PAUSED.
	 * 
	 * @return the state of the behavior controller: CREATED, RUNNING, PAUSED
	 */
	public abstract int getState();

	/**
	 * Creates the object slots and the CollisionHandler. Objects are added to BehaviorController.
	 * 
	 * @param collisionClassname
	 *            CollisionHandler class to create, or null for the default.
	 * @param objectCount
	 *            Number of object slots.
	 */
	public abstract void create(String collisionClassname, int objectCount);

	/**
	 * Adds all the ingame objects from the LinkedList to the pause list.
	 * 
	 * @param ingameObjects
	 *            The objects list to add to the pause list.
	 */
	public abstract void pause(LinkedList<SpriteObject> ingameObjects);

	/**
	 * Removes all objects from the pause list and adds them to the
	 * activeBehaviors list.
	 */
	public abstract void resume();

	/**
	 * Resets the controller and removes all objects and pools.
	 */
	public abstract void reset();

	/**
	 * Iterates through all game objects and calls
	 * Behavior.doBehavior(GameInator, delta), and also updates position and
	 * calculates if objects are outside screen and then deletes the object.
	 * This function should only be called ONCE for every game object, otherwise
	 * it will be affected with double velocity, double speed and so on. This is
	 * used by the GameInator class.
	 * 
	 * @param delay
	 *            Time of last frame.
	 */
	public abstract void handleObjects(GameInator gameinator, int delay);

	/**
	 * Clears the LinkedLists in this class, not the pools in the factory.
	 */
	public abstract void clear();

	/**
	 * First transform the ships hitbox (SpriteObject.transformedHitbox) by doing a
	 * vector and matrix mult on the default ship object. Then loop through all
	 * enemies and check if ships hitboxes are colliding. If it is a hit, send a
	 * death event to that enemy. Both the player and the enemy will react on
	 * that event. When player is hit; it will take damage or die. When enemy is
	 * hit; it will play death sequence instead of doing it's normal behavior.
	 * 
	 * @param gameinator
	 * @param delay
	 *            Time of last frame.
	 */
	public abstract void checkCollision(GameInator gameinator, int delay);

	/**
	 * Gets a LinkedList of all enemies in the scene.
	 * 
	 * @return A LinkedList of all enemies in the scene
	 */
	public abstract LinkedList<SpriteObject> getObjects();

	/**
	 * Gets a list of objects [ITEM or ENEMY] from the BehaviorController, with
	 * the specified ID. If there are none, this function returns an empty list.
	 * 
	 * @param ID
	 *            The ID to get objects with, not the index in the array!
	 */
	public abstract LinkedList<SpriteObject> getObjects(int ID);

	/**
	 * Gets a list of CharacteObject objects by searching by key, the key of the
	 * object's animation.
	 * 
	 * @param key
	 *            The animation key of the object.
	 * @return A list of all objects with the given animation key.
	 */
	public abstract LinkedList<SpriteObject> getObjectsByKey(int key);

	/**
	 * Gets a single object by searching for it's unique key.
	 * 
	 * @param uniqueID
	 *            The object's unique ID.
	 * 
	 * @return The object with the given unique ID.
	 */
	public abstract SpriteObject getObject(int uniqueID);

	/**
	 * Gets a list of all CharacterObjects of the specified type.
	 * 
	 * @param type
	 *            ENEMY or ITEM.
	 * 
	 * @return All CharacterObjects of the specified type.
	 */
	public abstract LinkedList<SpriteObject> getObjectsByType(int type);

	/**
	 * Returns a unique ID, this is used by the GameInator class to create ID's
	 * for the Behavior objects.
	 * 
	 * @return an unique ID, this is used by the GameInator class to create ID's
	 *         for the Behavior objects
	 */
	public abstract int getNextID();

	/**
	 * Add an object to the MonitorObjects list. This list is used to monitor
	 * the position of different objects. It tracks the player object when it is 
	 * camera behavior.
	 * 
	 * @param target
	 */
	public abstract void addBehaviorObject(SpriteObject target);
	
	/**
	 * Remove an object from the MonitorObjects list.
	 * 
	 * @param target
	 */
	public abstract void removeBehaviorObject(SpriteObject target);
	
	/**
	 * Gets the collision handler for this game or level.
	 * 
	 * @return the collision handler for this game or level
	 */
	public abstract CollisionHandler getCollisionHandler();
}
