package com.symerex.gameengine;

import com.symerex.gameengine.animation.AnimationFactory;
import com.symerex.gameengine.io.ObjectLoader;
import com.symerex.gameengine.level.LevelTimeline;
import com.symerex.gameengine.level.ObjectDefinition;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.ObjectFactory;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.Renderer;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.texture.Texture2D;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Manage levels and object creations.
 * 
 * NOTE: Objects is pooled, in order to save memory.
 * 
 */
public interface LevelManager {

    /**
     * Prefix characters in level property strings. "#" is also the first character of several
     * GameInator event names.
     */
    public static final String INSTANTIATE_CLASS_PREFIX = "@";

    public static final String PROPERTY_PREFIX = "%";

    public static final String VARIABLE_PREFIX = "#";

    public static final String VARIABLE_DELIMETER = ":";

    /**
     * Separate from Preferences.UNDEFINED, although both are -1.
     */
    public static final int UNDEFINED = -1;

    /**
     * WORLD_DATA_NAME, WORLD_PATH and GameInator.PARAMETER_WORLD_COORDINATES are all "world" but
     * are separate constants. Changing one leaves the others as they are.
     */
    public static final String WORLD_DATA_NAME = "world";

    public static final String WORLD_INFO_NAME = "info.dat";

    public static final String WORLD_PATH = "world";

    /**
     * The level file name and extension are kept as separate parts.
     */
    public static final String LEVEL_FILENAME = "level";

    public static final String LEVEL_EXTENSION = ".dat";

    public void setFactory(ObjectFactory factory);

    /**
     * Set an input resolver for GameInator property files.
     * 
     */
    public void setResolver(InputStreamResolver resolver);

    /**
     * IllegalArgumentException is unchecked, so callers are not forced to handle it.
     */
    public InputStreamResolver getResolver() throws IllegalArgumentException;

    public Texture2D getTexture(int textureId);

    public Material getMaterial(int materialId);

    public void setProperty(String property);

    public void setProperty(String name, String value);

    public String getProperty(String name);

    public String resolveProperty(String property);

    public void setGlobalProperty(String name, String value);

    public int getWorldCount(InputStreamResolver resolver);

    /**
     * Returns active world path.
     * 
     * @return path used by active world.
     */
    public String getWorldPath();

    /**
     * Set current World. + Pushes Worlditem to levelstack.
     * 
     * @param world World
     * @throws IOException
     */
    public void setWorld(int world, InputStreamResolver resolver) throws IOException;

    /**
     * Return current World index.
     * 
     * @return
     */
    public int getWorld();

    /**
     * Set current Level. + Pushes Levelitem to levelstack.
     * 
     * @param level
     */
    public void setLevel(int level);

    /**
     * Return current Level index.
     * 
     * @return
     */
    public int getLevel();

    /**
     * Push current world-level item.
     */
    public void pushLevel();

    /**
     * Push world-level item.
     * 
     * @param world World
     * @param level Level
     */
    public void pushLevel(int world, int level);

    /**
     * Quick method to clear objects -and releasing memory-only so that any GC thread can do the
     * finalize procedure on the cleared objects.
     */
    public void clear();

    /**
     * Clears Level list, without finalizing objects. (Just removing them as props/sprites/objects)
     * so that the levels SpriteObjects (with their Animation3D objects) can be reused...
     */
    public void clearStack();

    /** Destroy objects with pointers and stuff. */
    public void destroyObjects();

    /**
     * Pops Level list, so that the levelcounter can produce value from previous level. Also notice
     * that Level list has to be cleared if starting from new level. (No going back)
     * 
     * @throws IOException
     */
    public String popLevel(InputStreamResolver resolver) throws IOException;

    public int getLevelCount();

    public void createObjectPools(Enumeration<String> poolNames, int[] poolSizes)
        throws OpenGLENException;

    /**
     * Load Level.
     */
    public ObjectLoader loadLevel(String name, InputStreamResolver resolver, Renderer renderer,
        int[] targetDimension) throws IOException, OpenGLENException;

    /**
     * Clear current level objects and create them again in the initial position & layout.
     */
    public void setupLevelTimeline(int startFrame, int startMillis);

    /**
     * Create timeline objects.
     */
    public void createTimelineObjects(GameInator gameInator, int[] screenSize)
        throws OpenGLENException;

    /**
     * Create objects for an event.
     */
    public void createEventObjects(GameInator gameInator, int eventId, int[] screenSize,
        float[] offset) throws OpenGLENException;

    /**
     * Update timeline. If objects are active, when adding new ones, then each PoolObject will have
     * a list of their created objects frame of birth.
     */
    public void updateTimeLine(int frames, int timeMillis);

    /**
     * Enumerates object ids as Integer values.
     */
    public Enumeration<Integer> getSpriteObjects();

    public LevelTimeline getLevelTimeline();

    public void putPlayer(Player player, String name);

    public Player getPlayer(String name);

    public String getLevelName();

    // Animations
    public AnimationFactory getAnimationFactory();

    /**
     * EventAnimationTrigger passes the result of resolveVariable here as animId.
     */
    public Animation3D getAnimation(int animId, SpriteObject sprite) throws OpenGLENException;

    /**
     * Return path for animations obtained from getAnimation.
     */
    public void releaseAnimation(Animation3D anim);

    // SpriteObjects
    public ObjectFactory getObjectFactory();

    /**
     * Get a spriteobject from game-engine, pooled or directly.
     * 
     * @param owner
     * @param objectId
     * @param screenSize
     * @param position Position as Object is using center alignment.
     * @param data
     * @return
     * @throws OpenGLENException
     */
    public SpriteObject getSpriteObject(GameInator owner, int objectId, int[] screenSize,
        float[] position, float[] data) throws OpenGLENException;

    /**
     * Get a spriteobject from game-engine, pooled or directly.
     * 
     * @param owner
     * @param variable
     * @param screenSize
     * @param position Position as Object is using center alignment.
     * @param data
     * @return
     * @throws OpenGLENException
     */
    public SpriteObject getSpriteObjectByVariable(GameInator owner, String variable,
        int[] screenSize, float[] position, float[] data) throws OpenGLENException;

    /**
     * Objects are pooled, per the interface note. This is the return path for sprites obtained
     * from getSpriteObject.
     */
    public void releaseSpriteObject(SpriteObject object);

    /**
     * Get object loader used for loading level objects.
     */
    public ObjectLoader getObjectLoader();

    /**
     * Parses an Object Definition (used withing level objects, timelines etc) and forwards it to an
     * pooled object. This will generate duplicated Sprites.
     * 
     * @param list
     * @throws OpenGLENException
     */
    public List<SpriteObject> createObjects(GameInator game, ObjectDefinition objectDef,
        int[] screenSize, float[] offset, List<SpriteObject> list) throws OpenGLENException;

    /**
     * The caller supplies the Random, so the same seed gives the same sequence of draws.
     */
    public List<SpriteObject> createLevelObjects(GameInator game, Random random, int difficulty,
        int maxChoices, int[] screenSize, float[] offset) throws OpenGLENException;

    /**
     * Float arrays are stored by property name and read back with getFloatParameter.
     */
    public void setFloatParameter(String property, float[] value);

    public float[] getFloatParameter(String property);

    /**
     * Get particle animations.
     * 
     * @return List with all particle animation objects.
     */
    public LinkedList<GLParticleArray> getParticleAnimations();

    /**
     * Add properties from the original property file. Used for cleaning up the managed properties.
     * 
     * @param managedProperties
     */
    public void addProperties(LinkedList<String> managedProperties);

    /**
     * Add global properties. Used for cleaning up the global names.
     */
    public void addGlobalProperties(LinkedList<String> properties);

    /**
     * Resolve a variable position.
     * 
     * @param variable
     * @return
     * @throws IllegalArgumentException
     */
    public int resolveVariable(String variable) throws IllegalArgumentException;

}
