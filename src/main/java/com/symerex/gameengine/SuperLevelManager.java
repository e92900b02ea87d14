/*
 * Loads a level file through a resource resolver and turns its object definitions into sprites,
 * animations and object pools for the running game. Properties and variables come first: global
 * "name:value" strings are re-applied on every level load, and "#" names map to unique integers
 * that resolveVariable() uses to pick pools and animations. A typical order is setFactory and
 * setResolver, setWorld and setLevel, loadLevel, createObjectPools, setupLevelTimeline, then the
 * per-frame updateTimeLine and create calls. Created sprites are handed to the game's behavior
 * controller, and releaseSpriteObject(), destroyObjects() and clear() return or tear down what was
 * built. A stack of world, level and name entries lets a level be left and returned to later.
 */
package com.symerex.gameengine;

import com.symerex.gameengine.animation.AnimationFactory;
import com.symerex.gameengine.animation.FrameAnimation;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.gameengine.animation.LinkedAnimation;
import com.symerex.gameengine.animation.ParticleAnimation;
import com.symerex.gameengine.animation.ParticlePositionAnimation;
import com.symerex.gameengine.animation.SuperAnimationFactory;
import com.symerex.gameengine.behavior.BehaviorController;
import com.symerex.gameengine.collision.Bounds;
import com.symerex.gameengine.collision.RectangleBounds;
import com.symerex.gameengine.io.LevelLoader;
import com.symerex.gameengine.io.LoadedAnimation;
import com.symerex.gameengine.io.LoadedFrameAnimation;
import com.symerex.gameengine.io.LoadedImageEmitter;
import com.symerex.gameengine.io.LoadedLinkedAnimation;
import com.symerex.gameengine.io.LoadedObjectDefinition;
import com.symerex.gameengine.io.ObjectLoader;
import com.symerex.gameengine.level.LevelBasedObjectDefinition;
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
import com.symerex.openglen.objects.PooledObject;
import com.symerex.openglen.primitive.Point;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.JavaUtils;
import com.symerex.openglen.utils.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class SuperLevelManager implements LevelManager {

    /**
     * Default resolver, used whenever a method is given a null resolver.
     */
    protected InputStreamResolver mResolver;
    ObjectFactory mGLENFactory;
    protected String mLevelName;
    /**
     * Holds the data of the last loadLevel() call; most getters here throw or fail until it is
     * set.
     */
    protected ObjectLoader mLoadedObjects;
    protected LevelTimeline mLevelTimeline = new LevelTimeline();
    /**
     * Level properties keyed by name without its '%' prefix; rebuilt from scratch on every
     * loadLevel().
     */
    protected Hashtable<String, String> mLevelProperties = new Hashtable<String, String>();
    /**
     * Global "name:value" strings that are re-applied by each loadLevel(), so changes here only
     * take effect on the next load.
     */
    protected LinkedList<String> mGlobalProperties = new LinkedList<String>();
    /**
     * Maps "#"-prefixed names to integers; setProperty() keeps both keys and values unique, so
     * each number names one variable.
     */
    protected Hashtable<String, Integer> mVaribleTable = new Hashtable<String, Integer>();
    protected Hashtable<String, Player> mPlayerTable = new Hashtable<String, Player>();
    /**
     * Stack of saved level positions; entries are added at the end and popped from the end.
     */
    protected LinkedList<LevelStackData> mLevelStack = new LinkedList<LevelStackData>();
    AnimationFactory mAnimationFactory = new SuperAnimationFactory();
    /**
     * Pool key to pool kind for every pool made by createObjectPools(); destroyObjects() walks it
     * to pick the right factory.
     */
    protected Hashtable<Integer, CreatedObjects> mCreatedPools = new Hashtable<Integer, CreatedObjects>();
    /**
     * Sprites created directly for "@" object references rather than taken from a pool;
     * destroyObjects() destroys each one.
     */
    protected LinkedList<SpriteObject> mInstantiatedObjects = new LinkedList<SpriteObject>();
    /**
     * Particle arrays fetched during pool creation, exposed by getParticleAnimations().
     */
    protected LinkedList<GLParticleArray> mAnimationParticleArrays = new LinkedList<GLParticleArray>();
    public static final int XREPEAT = 1;
    public static final int YREPEAT = 1;
    /**
     * World, level and level count use -1 for "not set"; setWorld() fills the count from the
     * world's info file.
     */
    protected int mWorld = -1;
    protected int mLevel = -1;
    protected int mNumberOfLevels = -1;
    /**
     * Cached result of getWorldCount(); -1 until the first probe finishes.
     */
    protected int mWorldCount = -1;
    public static final int DIVISOR = 1;
    /**
     * Reused by createLevelObjects(), so the list it returns is the same object each call and is
     * cleared by the next call.
     */
    protected LinkedList<SpriteObject> mCreatedList = new LinkedList<SpriteObject>();


    @Override
    public void setResolver(InputStreamResolver resolver) {

        if (resolver == null)
            throw new IllegalArgumentException("Resolver is null.");
        mResolver = resolver;
    }

    @Override
    public void setFactory(ObjectFactory factory) {

        if (factory == null)
            throw new IllegalArgumentException("factory is null.");
        mGLENFactory = factory;
    }

    /**
     * Add properties for the scene as a list of strings. Each property should be written as:
     * propertyname1:propertyvalue
     *
     * @param sceneProperties A list with properties.
     */
    @Override
    public void addProperties(LinkedList<String> sceneProperties)
    {
        if(sceneProperties == null)
            throw new IllegalArgumentException("sceneProperties is null");

        String prop;
        int i;
        int size = sceneProperties.size();
        int delim;
        for(i=0; i<size; i++)
        {
            prop = sceneProperties.get(i);

            // Only the first ':' splits, so "url:a:b" gives name "url" and value "a:b".
            delim = prop.indexOf(":");
            if(delim == -1)
                throw new IllegalArgumentException("Invalid property at " + i + ", " + prop);

            setProperty(prop.substring(0, delim), prop.substring(delim+1));
        }
    }

    /**
     * Get the int value for a given object variable.
     * @param key The object variable.
     * @return The value in int for the object variable.
     * @throws IllegalArgumentException If the specified key doesn't have a numeric value.
     */
    protected int getVariable(String key) {

        // Only names stored by setProperty() with a '#' prefix are found here, and the key must
        // include that '#'.
        final Integer val = mVaribleTable.get(key);

        if (val == null)
            throw new IllegalArgumentException("No object variable for: " + key);

        return val.intValue();
    }

    /**
     * Set a level property or variabel.
     *
     * @param property The property to set, written as key:value. If the key prefix with '#' it's a global
     *                 object variabel, prefix with '%' for level property.
     * @throws IllegalArgumentException If the specified property doesn't contain ':'.
     */
    @Override
    public void setProperty(final String property)
    {
        int delim = property.indexOf(":");
        if(delim == -1)
            throw new IllegalArgumentException("Invalid property: " + property);

        setProperty(property.substring(0, delim), property.substring(delim+1));
    }

    /**
     * Set a level property or variabel.
     * @param name The name of the property to set.  If the key prefix with '#'
     *             it's a global object variable, prefix with '%' for
     *             level property.
     * @param value The value for the property.
     */
    @Override
    public void setProperty(String name, String value)
    {

        if(name == null)
            throw new IllegalArgumentException("Invalid parameter null: " + name + ", " + value);

        // Names starting with "//" are ignored, so property lists can hold comment lines.
        if(name.startsWith("//"))
            return; //Comments

        // A '#' name becomes a numeric variable; both a repeated name and a repeated number throw.
        // For example "#ENEMY:12" followed by "#BOSS:12" fails because 12 is taken.
        if(name.startsWith("#"))
        {
            if(mVaribleTable.containsKey(name))
                throw new IllegalArgumentException("Already contains variable key: " + name + " old value: " + mVaribleTable.get(name) + ", new value: " + value);

            // A non-numeric or null value makes parseInt throw NumberFormatException, which is an
            // IllegalArgumentException.
            Integer val = Integer.parseInt(value);
            if(mVaribleTable.containsValue(val))
            {
                // Keys and values are walked in step to find the name that already owns the
                // number; this relies on keys() and elements() enumerating the table in the same
                // order.
                Enumeration<Integer> values = mVaribleTable.elements();
                Enumeration<String> keys = mVaribleTable.keys();

                String oldkey = null;
                while (oldkey == null && values.hasMoreElements())
                {
                    if (values.nextElement().intValue() == val.intValue())
                        oldkey = keys.nextElement();
                    else
                        keys.nextElement();
                }
                throw new IllegalArgumentException("Already contains value: " + value + " for key: " + oldkey + ", when setting " + name + " : " + value);
            }

            mVaribleTable.put(name, val);
        }
        else
        {
            // Any name without '#' is a level property; a leading '%' is stripped, so "%speed" and
            // "speed" set the same entry.
            if(name.startsWith("%"))
                name = name.substring("%".length());

            // A null value removes the property even if it exists, while a non-null value for an
            // existing name throws.
            if(value != null && mLevelProperties.containsKey(name))
                throw new IllegalArgumentException("Already contains key: " + name + " old value: " + mLevelProperties.get(name) + ", new value: " + value);

            if(value == null)
                mLevelProperties.remove(name);
            else
                mLevelProperties.put(name, value);
        }
    }

    /**
     * Always throws; builds the same message format as the duplicate checks in setProperty().
     */
    private void containsKeyError(final Hashtable<String, Integer> table, final String key, final Integer value) {

        throw new IllegalArgumentException("Already contains key: " + key + " old value: " + table.get(key) + ", new value: " + value);
    }

    /**
     * Get a property or variable.
     * @param key The key for the property.
     * @return The property.
     */
    @Override
    public String getProperty(String key)
    {
        return mLevelProperties.get(key);
    }

    /**
     * Loads the specified level.
     * @param levelname The path to the level to be loaded.
     * @param resolver The InputStreamResolver that is used to open resources in <code>levelname</code>.
     *                 If it's null the the embedded one is used.
     * @param renderer The Renderer.
     * @param targetDimension The size of the target of the display.
     * @return An ObjectLoader instance that contains the loaded data.
     * @throws IOException If an IO error occurs.
     * @throws OpenGLENException (from loading of image)
     */
    @Override
    public ObjectLoader loadLevel(String levelname, InputStreamResolver resolver, Renderer renderer, int[] targetDimension) throws IOException, OpenGLENException {

        // A null argument falls back to the resolver from setResolver(); with neither set the load
        // is refused.
        if (resolver == null)
            resolver = mResolver;

        if (resolver == null)
            throw new IllegalArgumentException("Resolver is null.");

        final long time = System.currentTimeMillis();
        int[] viewPort = renderer.getViewPort();

        // The name is stored before the null default is applied, so loading with null leaves
        // mLevelName null and pushLevel() then throws.
        mLevelName = levelname;

        // Properties and variables are reset and rebuilt from the globals, so values from a
        // previous level do not leak into this one.
        mLevelProperties.clear();
        mVaribleTable.clear();
        addProperties(mGlobalProperties);

        JavaUtils.stabilizeFreeMemory();
        // The display size passed to the loader is the viewport's width and height, taken as the
        // difference of its right/left and bottom/top values.
        mLoadedObjects = new ObjectLoader(resolver, renderer.getBitmapHandler(), renderer.getTextureHandler(), this, new int[]{viewPort[2] - viewPort[0], viewPort[3] - viewPort[1]}, targetDimension);
        try {
            // Resources are opened relative to the current world directory, or the root when no
            // world is set.
            resolver.setPath(getWorldPath());
            final InputStream s;

            if (levelname == null)
                levelname = "world.dat";
            s = resolver.openInputStream(levelname);

            // The inner finally closes the stream even when header validation or loading throws.
            try {
                mLoadedObjects.setInputStream(s);
                mLoadedObjects.validateHeader();
                mLoadedObjects.load();
                mLoadedObjects.close();
            } finally {
                s.close();
            }
        } catch (IOException e) {
            // IO failures surface as IllegalArgumentException with the level name and the original
            // exception text.
            throw new IllegalArgumentException("Exception opening: " + levelname + "\n" + e);
        }

        //Add all properties thar are defined outside the binary file.
        addProperties(mLoadedObjects.getProperties());

        mLoadedObjects.fixAnimationCoordinates();

        Log.e("GAMEINATOR", "LevelManager loadLevel took: " + (System.currentTimeMillis() - time) + " millis.");

        return mLoadedObjects;
    }

    /**
     * Resolve an object variable reference to it's integer value.
     * @param reference The object variable.
     * @return The int value for the object variable.
     * @throws IllegalArgumentException If the reference is not a object variable.
     */
    @Override
    public int resolveVariable(final String reference) throws IllegalArgumentException
    {
        // "#" references are looked up as variables and anything else is parsed as a number: "42"
        // gives 42, "#FOO" gives FOO's value, and "abc" throws NumberFormatException.
        if( reference.startsWith("#")) {
            return getVariable(reference);
        }
        return Integer.parseInt(reference);
    }

    /**
     * Built from the level number, not the loaded name; level 3 gives "level3.dat".
     */
    @Override
    public String getLevelName() {

        return "level" + mLevel + ".dat";
    }

    /**
     * Set a array of float to the ObjectLoader.
     * @param name The name of the array.
     * @param array The array.
     */
    @Override
    public void setFloatParameter(String name, float[] array)
    {
        if(mLoadedObjects == null) {
            throw new IllegalArgumentException("No leveldata loaded.");
        }

        mLoadedObjects.setFloatParameter(name, array);
    }

    @Override
    public float[] getFloatParameter(String name) {
        if(mLoadedObjects == null) {
            throw new IllegalArgumentException("No leveldata loaded.");
        }

        return mLoadedObjects.getFloatParameter(name);
    }

    /**
     * Get the ObjectLoader instance that contains the loaded data.
     *
     * @return The ObjectLoader instance.
     * @throws IllegalArgumentException If {@link #loadLevel(String, InputStreamResolver, Renderer, int[])} has not been called.
     */
    @Override
    public ObjectLoader getObjectLoader()
    {

        if(mLoadedObjects == null)
            throw new IllegalArgumentException("No ObjectLoader created, must call loadLevel.");

        return mLoadedObjects;
    }

    /**
     * Needs a prior loadLevel(), since all four object lists come from the loaded data.
     */
    @Override
    public void setupLevelTimeline(int startFrame, int startMillis) {

        mLevelTimeline.setFrameTimedObjects(mLoadedObjects.getFrameTimedObjects());
        mLevelTimeline.setEventObjects(mLoadedObjects.getEventObjects());
        mLevelTimeline.setLevelBasedObjects(mLoadedObjects.getLevelBasedObjects());
        mLevelTimeline.setWorldPositionObjects(mLoadedObjects.getWorldPositionObjects());
        mLevelTimeline.clear();
        mLevelTimeline.setFrame(startFrame);
        mLevelTimeline.setMillis(startMillis);
    }

    /**
     * Both loops drain the timeline until it returns null, so every definition due this frame is
     * created in one call.
     */
    @Override
    public void createTimelineObjects(GameInator gameInator, int[] screenSize) throws OpenGLENException {

        //Check if there is any frame based objects that should be created
        ObjectDefinition objects;

        while ((objects = mLevelTimeline.getFrameObjects()) != null) {
            createObjects(gameInator, objects, screenSize, null,
                    null);
        }

        //Check if there is any world position based objects that should be created
        while ((objects = mLevelTimeline.getWorldPositionObjects(gameInator.getWorldPosition().mCoordinates, screenSize)) != null) {

            createObjects(gameInator, objects, screenSize, null,
                    null);
        }
    }

    @Override
    public List<SpriteObject> createObjects(GameInator gameInator, ObjectDefinition objectDef, int[] screenSize, float[] offset, List<SpriteObject> returnList) throws OpenGLENException {

        if (objectDef != null) {

            // ids and positions are parallel arrays, so position i belongs to object i.
            int[] ids = objectDef.getObjectID();
            Point[] points = objectDef.getPositions();
            int size = ids.length;
            BehaviorController controller = gameInator.getBehaviorController();

            float[] pos;

            for (int i = 0; i < size; i++) {
                // A null position keeps the position from the object's definition.
                if (points[i] != null)
                    pos = points[i].point;
                else
                    pos = null;

                Log.v("GAMEINATOR", "Releasing object with id " + ids[i]);
                SpriteObject obj = getSpriteObject(gameInator,
                        ids[i], screenSize, pos, objectDef.getData(i));

                // The offset is divided by the sprite's z value; offset 100 with z 2 moves the
                // sprite by 50.
                if (offset != null) {
                    obj.spritePos[0] += offset[0] / obj.spritePos[2];
                    obj.spritePos[1] += offset[1] / obj.spritePos[2];
                }

                // Every created sprite is registered with the behavior controller; returnList is
                // optional and returned as given, so null in gives null out.
                controller.addBehaviorObject(obj);
                if (returnList != null)
                    returnList.add(obj);
            }
        }

        return returnList;
    }

    @Override
    public AnimationFactory getAnimationFactory() {
        if (mAnimationFactory == null) {
            throw new IllegalStateException("AnimationFactory not created.");
        }
        return mAnimationFactory;
    }

    @Override
    public ObjectFactory getObjectFactory() {
        if (mGLENFactory == null) {
            throw new IllegalStateException("ObjectFactory not created.");
        }
        return mGLENFactory;
    }

    @Override
    public void releaseAnimation(Animation3D anim) {
        // The animation goes back to its own factory before its particle array is returned.
        mAnimationFactory.release(anim);
        int type = anim.getType();
        // Only types EMITTER_ID and EMITTER_POSITION_ID are cast to ParticleAnimation. Their particle arrays go back
        // to the object factory separately from the animation itself.
        if (type == GameInatorAnimationID.EMITTER_ID
                || type == GameInatorAnimationID.EMITTER_POSITION_ID) {
            mGLENFactory.releaseParticle(((ParticleAnimation) anim)
                    .getParticles());
        }
    }

    @Override
    public Enumeration<Integer> getSpriteObjects() {

        // Enumerates the ids of all object definitions in the loaded level.
        return mLoadedObjects.getObjectsDefinitions().keys();
    }

    @Override
    public SpriteObject getSpriteObject(GameInator gameInator, int objID, int[] screenSize, float[] position, float[] data) throws OpenGLENException {

        // An unknown id throws rather than returning null.
        LoadedObjectDefinition objDef = mLoadedObjects.getObjectsDefinitions().get(objID);
        if (objDef == null) {
            throw new IllegalArgumentException("Could not get object definition for: " + objID);
        }

        return getObject(gameInator, objDef, objID, screenSize, position, data);
    }

    /**
     * Builds one sprite from a loaded definition: instance first, then the definition's data, then
     * the optional position and data overrides.
     */
    private SpriteObject getObject(GameInator gameInator, LoadedObjectDefinition loadedObjectDefinition, int objID, int[] screenSize, float[] position, float[] data) throws OpenGLENException {

        String classRef = loadedObjectDefinition.getObjectRef();
        SpriteObject blit = null;
        try {
            // An "@" reference creates a fresh object from the class named after the '@' and
            // tracks it for destroyObjects(); any other reference is resolved to a pool key.
            if (classRef.startsWith("@")) {
                blit = (SpriteObject) mGLENFactory.createBlitObject(
                        classRef.substring("@".length()), 1, 1.0f, 1.0f);
                mInstantiatedObjects.add(blit);
            } else
                blit = (SpriteObject) mGLENFactory.getObject(resolveVariable(loadedObjectDefinition.getObjectRef()));

            setObjectData(blit, loadedObjectDefinition, screenSize);
        } catch (IllegalArgumentException iae) {
            if (blit != null) {
                releaseSpriteObject(blit);
            }
            throw iae;
        }

        // A given position replaces the one setObjectData() applied from the definition.
        if (position != null)
        {
            blit.spritePos[0] = position[0];
            blit.spritePos[1] = position[1];

            if (position.length > 2)
                blit.spritePos[2] = position[2];
            // Position type PROPORTIONAL scales the given position to the screen, as in setObjectData().
            // The z value is copied only when three values are given.
            if (getObjectLoader().getPositionType() == LevelLoader.PROPORTIONAL) {
                blit.spritePos[0] *= screenSize[0];
                blit.spritePos[1] *= screenSize[1];
            }
        }

        blit.setData(data);
        // userId records the definition id the sprite was built from.
        blit.userId = objID;
        return blit;
    }

    /**
     * Copies size, position, texture or material, animations, sounds, bounds and game values from
     * a definition onto a sprite.
     */
    private void setObjectData(SpriteObject sprite, LoadedObjectDefinition objDef, int[] screenSize) throws OpenGLENException {


        float[] size = objDef.getSize();
        float[] pos = objDef.getPosition();

        float width = size[0];
        float height = size[1];

        float x = pos[0];
        float y = pos[1];

        // If texture is set then this object will be repeted
        Texture2D tex = objDef.getTexture();

        // With position type PROPORTIONAL, sizes and positions are fractions of the screen. For example,
        // width 0.25 on an 800-wide screen gives 200.
        if (getObjectLoader().getPositionType() == LevelLoader.PROPORTIONAL) {
            width *= screenSize[0];
            height *= screenSize[1];

            x *= screenSize[0];
            y *= screenSize[1];
        } else if (tex != null) {
            float[] projSize = getObjectLoader().getProjection().getProjectionSize();
            if (width < 0) {
                width = -((tex.getWidth() * width / (screenSize[0]))) * projSize[0];
            }
            if (height < 0) {
                height = -height * tex.getHeight() / screenSize[1] * projSize[1];
            }
        }

        int anchor = objDef.getAnchor();
        Material mat = objDef.getMaterial();

        LoadedAnimation[] animations = objDef.getAnimations();

        // A size that is still not positive here is taken as texture pixels times -size and
        // truncated to int. For example, -1.5 on a 100-pixel texture gives 150. This is reached
        // with type PROPORTIONAL, because the branch above was skipped.
        if (tex != null) {
            if (width <= 0)
                width = (int) (tex.getWidth() * -size[0]);
            if (height <= 0)
                height = (int) (tex.getHeight() * -size[1]);

            sprite.set(width, height, anchor, mat, tex);

            sprite.setSpritePosition(x, y, pos[2]);
        } else { //If texture is not set, it is not automatically repeated

            // Without a repeating texture, a negative size is taken from the material's first
            // texture, e.g. size -2 on a 64-pixel texture gives 128.
            if (width < 0 && mat != null && mat.texture != null) {
                width = (int) (mat.texture[0].getWidth() * -size[0]);
            }
            if (height < 0 && mat != null && mat.texture != null) {
                height = (int) (mat.texture[0].getHeight() * -size[1]);
            }
            // If width or height is still not positive, the raw definition size is stored and
            // set() is not called.
            if (width > 0 && height > 0)
                sprite.set(width, height, anchor, mat);
            else {
                sprite.width = size[0];
                sprite.height = size[1];
            }
            sprite.setSpritePosition(x, y, pos[2]);
            if (mat != null)
                sprite.setMaterial(mat);
        }

        // Fills the first three animation slots; a null entry leaves that slot as it was.
        for (int i = 0; i < 3; i++) {
            if (animations[i] != null) {
                sprite.anim[i] = getAnimation(mGLENFactory,
                        mAnimationFactory, animations[i], sprite);
            }
        }

        //Create hitindication animation
        if (objDef.getHitAnimation() != null) {
            sprite.mHitAnimation = getAnimation(mGLENFactory,
                    mAnimationFactory, objDef.getHitAnimation(), sprite);
        }

        //Set destroy animation.
        sprite.mDestroyAnimRef = objDef.getDestroyAnimation();

        //Set destroy and hit sound effects
        sprite.mDestroySound = objDef.getDestroySound();
        sprite.mHitSound = objDef.getHitSound();

        Bounds bounds = objDef.getBounds();
        if (bounds != null) {
            float b;

            float xOffs = 0;
            float yOffs = 0;
            // When anchor bit 0x40 is set, circular bounds get a y offset of minus half the sprite
            // height.
            if ((anchor & 0x40) != 0) {
                yOffs = -sprite.height / 2;
            }

            switch (bounds.getType()) {
                // Circular radius is the geometric mean of width and height times the factor,
                // halved: 40 by 90 with factor 1 gives sqrt(3600) / 2 = 30.
                case Bounds.CIRCULAR_BOUNDS:
                    b = bounds.getBounds()[0];
                    sprite.setBounds(new com.symerex.gameengine.collision.CircularBounds(
                            sprite.position, (float) Math.sqrt(width * height) * b / 2, xOffs, yOffs));
                    break;
                case Bounds.RECTANGULAR_BOUNDS:

                    // Rectangular bounds copy the definition's bounds values, attached to the
                    // sprite's position.
                    RectangleBounds newbounds = new RectangleBounds(sprite.position);
                    newbounds.set(bounds.getBounds(), 0);
                    sprite.setBounds(newbounds);
                    break;
                case Bounds.CIRCULAR_DEPTH_BOUNDS:
                    b = bounds.getBounds()[0];
                    sprite.setBounds(new com.symerex.gameengine.collision.CircularDepthBounds(
                            sprite.position, (float) Math.sqrt(width * height) * b / 2, xOffs, yOffs));
                    break;
            }

            // Energy, power, points and pickup values are only set for sprites with bounds; a
            // sprite without bounds gets collision pool 0.
            sprite.setCollisionPool(objDef.getCollisionPool());
            sprite.mEnergy = objDef.getEnergy();
            sprite.mStartEnergy = sprite.mEnergy;
            sprite.mPower = objDef.getPower();
            sprite.mPoints = objDef.getPoints();
            sprite.mPickupValue = objDef.getPickupvalue();
            sprite.mIsShootToPickup = objDef.isShootToPickup();
        } else
            sprite.setCollisionPool(0);

        //Set the (optional) object specific variables
        sprite.setTypeData(objDef.getExtra());
        sprite.setUserVariable(objDef.getUserVariable());
        sprite.setRemoveEvent(objDef.getRemoveEvent());

        // The z rotation is the product of the definition's third and fourth rotation values.
        sprite.spriteRotation[2] = objDef.getRotation()[2]
                * objDef.getRotation()[3];
    }

    /**
     * Returns every animation the sprite holds, including hit and destroy animations, then gives
     * the sprite back to the object factory.
     */
    @Override
    public void releaseSpriteObject(SpriteObject obj)
    {
        //Make sure that all animations that are set are released
        int size = obj.anim.length;
        for (int i = 0; i < size; i++) {
            if (obj.anim[i] != null)
                releaseAnimation(obj.anim[i], mGLENFactory, mAnimationFactory);
        }
        if (obj.mHitAnimation != null)
            releaseAnimation(obj.mHitAnimation, mGLENFactory, mAnimationFactory);
        if (obj.mDestroyAnimation != null)
            releaseAnimation(obj.mDestroyAnimation, mGLENFactory, mAnimationFactory);

        mGLENFactory.releaseObject(obj);
    }

    /**
     * Same release order as the public releaseAnimation(), with the factories passed in.
     */
    private void releaseAnimation(Animation3D animation3d,ObjectFactory factory,AnimationFactory animationFactory) {
        animationFactory.release(animation3d);
        int type = animation3d.getType();
        if (type == GameInatorAnimationID.EMITTER_ID
                || type == GameInatorAnimationID.EMITTER_POSITION_ID) {
            factory.releaseParticle(((ParticleAnimation) animation3d)
                    .getParticles());
        }
    }

    /**
     * The target code selects which sprite array the animation writes to, with index as the
     * element. Codes PARTICLE_ARRAY, FRAME and LINK_ANIMATION do their own setup, EVENT_ANIMATION needs none, and any other code
     * throws.
     */
    private Animation3D getAnimation(ObjectFactory factory, AnimationFactory animationFactory, LoadedAnimation loadedAnimation, SpriteObject inst) throws OpenGLENException {


        final int target = loadedAnimation.getTarget();
        final int index = loadedAnimation.getTargetIndex();
        float[] targetArray = null;
        // The animation instance comes from the animation factory, keyed by the resolved value of
        // the definition's object key.
        Animation3D instancedanimation = animationFactory.get(resolveVariable(loadedAnimation.getObjectKey()));

        switch (target) {
            case LoadedAnimation.POSITION:
                targetArray = inst.spritePos;
                break;
            case LoadedAnimation.ROTATION:
                targetArray = inst.spriteRotation;
                break;
            case LoadedAnimation.SCALE:
                targetArray = inst.spriteScale;
                break;
            case LoadedAnimation.DIFFUSE:
                // Target DIFFUSE requires inst.material to be non-null.
                targetArray = inst.material.diffuse;
                break;
            case LoadedAnimation.PARTICLE_ARRAY: {
                SuperAnimationFactory.setupImageEmitterAnimation((LoadedImageEmitter) loadedAnimation, (ParticlePositionAnimation) instancedanimation, inst, factory);
            }
            break;
            case LoadedAnimation.POSITION_OFFSET:
                targetArray = inst.spritePosOffset;
                break;
            case LoadedAnimation.ROTATE_OFFSET:
                targetArray = inst.spriteRotateOffset;
                break;
            case LoadedAnimation.SCALE_OFFSET:
                targetArray = inst.spriteScaleOffset;
                break;
            case LoadedAnimation.FRAME: {
                SuperAnimationFactory.setupFrameAnimation((LoadedFrameAnimation) loadedAnimation, (FrameAnimation) instancedanimation, inst, 0);
            }
            break;
            case LoadedAnimation.LINK_ANIMATION: {
                SuperAnimationFactory.setupLinkedAnimation((LoadedLinkedAnimation) loadedAnimation, (LinkedAnimation) instancedanimation, inst, this);
            }
            break;
            case LoadedAnimation.EVENT_ANIMATION: {
                //no preparation necessary
            }
            break;
            default:
                throw new IllegalArgumentException("Not implemented support for target: " + target);
        }

        // Only targets that name a sprite array reach this generic setup, which binds the
        // animation to that array at the target index.
        if (targetArray != null)
        {
            SuperAnimationFactory.setupAnimation(loadedAnimation, instancedanimation, targetArray, index);
        }

        return instancedanimation;
    }

    @Override
    public void updateTimeLine(int frames, int timeMillis)
    {
        // Frame and time counters advance together; the timeline then reports objects due by
        // either.
        mLevelTimeline.increaseFrame(frames);
        mLevelTimeline.increaseMillis(timeMillis);
    }

    @Override
    public void setLevel(final int levelnumber)
    {
        // Level numbers need a world to be set first, except -1, which clears the level.
        if(mNumberOfLevels == -1 && levelnumber != -1)
            throw new IllegalArgumentException("Must call setWorld()");

        // The upper bound is inclusive: with 12 levels, 12 is accepted and 13 throws. There is no
        // lower bound check.
        if(levelnumber > mNumberOfLevels)
            throw new IllegalArgumentException("Invalid value for levelnumber: " + levelnumber);
        mLevel = levelnumber;
    }

    @Override
    public int getLevel()
    {
        return mLevel;
    }

    @Override
    public void setWorld(final int worldnumber, InputStreamResolver resolver) throws IOException {

        if (resolver == null)
            resolver = mResolver;

        if (resolver == null)
            throw new IllegalArgumentException("Resolver is null.");

        // Selecting the current world again does nothing once its level count is known, so the
        // info file is not reread.
        if (mWorld == worldnumber && mNumberOfLevels != -1)
            return;

        mWorld = worldnumber;
        // World -1 means no world, and resets both the level count and the level to -1.
        if (mWorld != -1) {
            readLevelInfo(resolver);
        } else {
            mNumberOfLevels = -1;
            mLevel = -1;
        }
    }

    /**
     * Reads up to the first 8 bytes of "world<N>/info.dat" as trimmed decimal text. For example,
     * "12\n" gives 12 levels. An empty file throws an EOFException.
     */
    private int readLevelInfo(InputStreamResolver resolver) throws IOException {

        final String name = "world" + mWorld + File.separatorChar + WORLD_INFO_NAME;
        final InputStream stream = resolver.openInputStream(name);
        BufferedInputStream bin = new BufferedInputStream(stream);
        byte[] data = new byte[8];
        int read;
        try {
            // A single read call is made, so the count must fit in the first 8 bytes and whatever
            // that call returns is parsed.
            read = bin.read(data);
        } finally {
            stream.close();
        }
        if (read < 0)
            throw new EOFException("Empty: " + name);

        // The bytes are decoded with the platform default charset and surrounding whitespace is
        // trimmed before parsing.
        final String count = new String(data, 0, read).trim();
        mNumberOfLevels = Integer.parseInt(count);
        return mNumberOfLevels;
    }

    @Override
    public int getLevelCount() {

        // Throws until a world has been selected and its info file read.
        if (mNumberOfLevels == -1)
            throw new IllegalArgumentException("Must call readLevelCount() before.");
        return mNumberOfLevels;
    }

    @Override
    public int getWorld() {
        return mWorld;
    }

    /**
     * Get the path to the current world dir. If no world is set a empty string is returned.
     *
     * @return The path as a <code>String</code>.
     */
    @Override
    public String getWorldPath() {
        // World 2 gives "world2".
        return (mWorld == -1) ? "" : "world" + mWorld;
    }

    /**
     * Creates the specified object pools.
     *
     * @param pooledList A list <code>String</code> objects in comma separated format.
     * @param screenSize The size of the view. This values used when creating object pools.
     * @throws OpenGLENException If a error occurs when creating the pool.
     */
    @Override
    public void createObjectPools(Enumeration<String> pooledList, int[] screenSize) throws OpenGLENException {

        if (mGLENFactory == null)
            throw new IllegalArgumentException("Must set ObjectFactory.");

        int objtype, i;
        StringTokenizer st;
        String classname, name;
        int count;

        int key;
        PooledObject tempObj;

        // Each entry is "type, classname, name, count", followed for type OBJECT_TYPE_GLBLIT by divisor, uMax
        // and vMax, and for type OBJECT_TYPE_GLPARTICLE by particlecount and particlesize. Both commas and spaces
        // split tokens.
        while (pooledList.hasMoreElements()) {
            st = new StringTokenizer(pooledList.nextElement(), ", ");
            objtype = SceneDirector.getVariable(st.nextToken());
            classname = st.nextToken();
            name = st.nextToken();
            // An unknown '#' name is created on the fly: the class is instantiated once to read
            // its type, and that type is stored as the variable, so later lookups of the name
            // succeed.
            if (name.startsWith("#"))
            {
                try {
                    // resolveVariable throws IllegalArgumentException for an unknown name; that
                    // case is caught just below.
                    key = resolveVariable(name);
                } catch (IllegalArgumentException iae) {
                    tempObj = (PooledObject) JavaUtils.createClass(classname, "GAMEINATOR");
                    key = tempObj.getType();
                    // Registering the type goes through setProperty(), so a type number already
                    // used by another variable throws.
                    setProperty(name, Integer.toString(key));
                }
            } else {
                key = resolveVariable(name);
            }
            count = Integer.parseInt(st.nextToken());

            switch (objtype) {
                case LevelLoader.OBJECT_TYPE_GLBLIT:
                    // Blit pools take three extra tokens: divisor, then horizontal and vertical
                    // texture limits as floats.
                    final int divisor = Integer.parseInt(st.nextToken());
                    final float uMax = Float.parseFloat(st.nextToken());
                    final float vMax = Float.parseFloat(st.nextToken());
                    mGLENFactory.createBlitObjectPool(classname, key, count, divisor, uMax, vMax);
                    break;
                case LevelLoader.OBJECT_TYPE_GLPARTICLE: {
                    int particlecount = Integer.parseInt(st.nextToken());
                    float particlesize = Float.parseFloat(st.nextToken());
                    // The particle size is a fraction of the screen area: 800 by 480 with 0.001
                    // gives (int) 384.
                    mGLENFactory.createParticlesPool(classname, key, count, particlecount,
                            (int) (screenSize[0] * particlesize * screenSize[1]), false);

                    // All count arrays are fetched before any is released, then all are released;
                    // the list keeps references to them for getParticleAnimations().
                    GLParticleArray[] animations = new GLParticleArray[count];
                    for (i = 0; i < count; i++) {
                        animations[i] = mGLENFactory.getParticle(key);
                        animations[i].renderFlag = false;
                        mAnimationParticleArrays.add(animations[i]);
                    }
                    for (i = 0; i < count; i++) {
                        mGLENFactory.releaseParticle(animations[i]);
                    }
                    break;
                }
                case LevelLoader.POOL_ANIMATION:
                case LevelLoader.POOL_PARTICLE_ANIMATION: {
                    mAnimationFactory.createAnimationPool(classname, getObjectLoader(), mGLENFactory, key, count);
                    break;
                }
                default:
                    break;
            }
            // Every entry is recorded by key, including unknown types; a later entry with the same
            // key replaces the earlier record.
            CreatedObjects newObject = new CreatedObjects(objtype, key);
            mCreatedPools.put(key, newObject);
        }
    }

    @Override
    public void destroyObjects() {

        final long time = System.currentTimeMillis();
        // Pools are first sorted into object pools and animation pools; an unknown type throws
        // before anything is destroyed.
        final Enumeration<CreatedObjects> createdList = mCreatedPools.elements();
        final LinkedList<Integer> objects = new LinkedList<Integer>();
        final LinkedList<Integer> animations = new LinkedList<Integer>();

        CreatedObjects pool;

        while (createdList.hasMoreElements()) {
            pool = createdList.nextElement();
            switch (pool.mType) {
                case LevelLoader.OBJECT_TYPE_GLBLIT:
                case LevelLoader.OBJECT_TYPE_GLPARTICLE:
                    objects.add(pool.mKey);
                    break;
                case LevelLoader.POOL_ANIMATION:
                case LevelLoader.POOL_PARTICLE_ANIMATION:
                    animations.add(pool.mKey);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal type: " + pool.mType);
            }
        }

        int i;
        Log.d("GAMEINATOR", "Destroying " + objects.size() + " pooled objects.");
        // Object pools go back to the object factory, animation pools to the animation factory.
        for (i = 0; i < objects.size(); i++)
            mGLENFactory.destroyPool(objects.get(i));

        Log.d("GAMEINATOR", "Destroying " + animations.size() + " animations.");
        for (i = 0; i < animations.size(); i++)
            mAnimationFactory.destroyPool(animations.get(i));

        // Each "@" object is removed from the head of the list and destroyed.
        final int size = mInstantiatedObjects.size();
        for (i = 0; i < size; i++)
            mInstantiatedObjects.remove().destroy();

        mCreatedPools.clear();
        mAnimationParticleArrays.clear();
        mInstantiatedObjects.clear();

        // The loaded level data is destroyed as well, but mLoadedObjects keeps its reference.
        if (mLoadedObjects != null)
            mLoadedObjects.destroy();
        Log.v("GAMEINATOR", "LevelManager destroy objects took: " + (System.currentTimeMillis() - time) + " millis.");
    }

    /**
     * Get a pool of all ParticleAnimation:s and ParticlePositionAnimation:s instances that currently are in the scene. The entries should have the flag renderFlag
     * set to false and not be rendered by the Renderer.
     *
     * @return A pool of <code>GLParticleArray</code> instances.
     */
    @Override
    public LinkedList<GLParticleArray> getParticleAnimations() {

        return mAnimationParticleArrays;
    }

    /**
     * Get the InputStreamResolver.
     *
     * @return The InputStreamResolver.
     */
    @Override
    public InputStreamResolver getResolver() {

        if (mResolver == null)
            throw new IllegalArgumentException("InputStreamResolver is not set.");

        return mResolver;
    }

    /**
     * Add global properties that should be used for all levels.
     *
     * @param properties String with global properties.
     */
    @Override
    public void addGlobalProperties(LinkedList<String> properties) {

        if (properties == null)
            throw new IllegalArgumentException("properties is null.");

        int i;
        final int len = properties.size();
        // Entries are appended as given; they are only parsed at the next loadLevel().
        for (i = 0; i < len; i++)
            mGlobalProperties.add(properties.get(i));
    }

    @Override
    public void setGlobalProperty(String name, String value) {

        if (name == null)
            throw new IllegalArgumentException("Null parameter: " + name + ", " + value);

        // A name without '#' or '%' is treated as a variable, so "lives" is stored as "#lives".
        if (!name.startsWith("#")
                && !name.startsWith("%"))
            name = "#" + name;

        String str;
        for (int i = 0; i < mGlobalProperties.size(); i++) {
            str = mGlobalProperties.get(i);
            // The first entry with this name, "name:value", is removed. A non-null value is added
            // at the front, and a null value only removes.
            if (str.startsWith(name + ":")) {
                mGlobalProperties.remove(i);
                if (value != null)
                    mGlobalProperties.addFirst(name + ":" + value);
                return;
            }
        }
        if (value != null)
            mGlobalProperties.addFirst(name + ":" + value);
    }

    /**
     * Drops globals, variables and level properties, then destroys all pools and created objects.
     */
    @Override
    public void clear() {
        mGlobalProperties.clear();
        mVaribleTable.clear();
        mLevelProperties.clear();
        destroyObjects();
    }

    @Override
    public Animation3D getAnimation(int ID, SpriteObject sprite) throws OpenGLENException {

        // Looks up the loaded animation by id and builds a new instance bound to the given sprite.
        final LoadedAnimation animation = mLoadedObjects.getAnimations().get(ID);
        if (animation == null)
            throw new IllegalArgumentException("No animation for ID:" + ID);

        return getAnimation(mGLENFactory, mAnimationFactory, animation, sprite);
    }

    @Override
    public void putPlayer(Player player, String key) {

        if (player == null || key == null)
            throw new IllegalArgumentException("Invalid parameter, null.");

        // A second player under the same key replaces the first.
        this.mPlayerTable.put(key, player);
    }

    @Override
    public Player getPlayer(final String name) {
        return mPlayerTable.get(name);
    }

    @Override
    public int getWorldCount(InputStreamResolver resolver) {

        // The count is probed once and cached; later calls, even with another resolver, return the
        // cached value.
        if (mWorldCount != -1)
            return mWorldCount;

        final int worldnumber = getWorld();
        int i = 0;

        boolean done = false;

        // Worlds 1, 2, 3 and so on are selected until one has no readable info file; i counts the
        // ones that loaded.
        while (!done) {

            try {
                setWorld(i + 1, resolver);
                i++;
            } catch (IOException e) {
                //No more worlds, restore the current one
                try {
                    // The world that was current before probing is selected again; world -1 resets
                    // the level count and level.
                    setWorld(worldnumber, resolver);
                } catch (IOException io) {
                    throw new IllegalArgumentException("Could not restore worldnumber.");
                }
                done = true;
            } catch (Throwable t) {
                try {
                    setWorld(worldnumber, resolver);
                } catch (IOException io) {
                    throw new IllegalArgumentException("Could not restore worldnumber.");
                }
                throw t;
            }
        }

        mWorldCount = i;

        return i;
    }

    @Override
    public Texture2D getTexture(int ID) {
        final Texture2D tex;

        // Textures are keyed by the decimal string of their id; a missing one throws.
        tex = mLoadedObjects.getTextures().get(Integer.toString(ID));

        if (tex == null)
            throw new IllegalArgumentException("No texture with ID: " + ID);

        return tex;
    }

    @Override
    public void pushLevel() {

        if (mLevelName == null)
            throw new IllegalArgumentException("Levelname is null.");

        // Saves the current level name, world and level on top of the stack.
        LevelStackData data = new LevelStackData(mLevelName, mWorld, mLevel);
        mLevelStack.add(data);
    }

    @Override
    public String popLevel(InputStreamResolver resolver) throws IOException {

        if (resolver == null)
            resolver = mResolver;

        if (resolver == null)
            throw new IllegalArgumentException("Resolver is null.");

        String retVal = null;
        LevelStackData data;

        // An empty stack returns null and leaves the world and level unchanged.
        if (mLevelStack.size() > 0) {

            data = mLevelStack.removeLast();
            // The world is restored before the level, because setLevel() checks against the
            // world's level count.
            setWorld(data.mWorld, resolver);
            setLevel(data.mLevel);
            retVal = data.mLevelName;
        }

        return retVal;
    }

    @Override
    public void clearStack() {

        mLevelStack.clear();
    }

    /**
     * Push to level stack with specified world and level values.
     *
     * @param world Push data with world value.
     * @param level Push data with level value.
     */
    @Override
    public void pushLevel(int world, int level) {

        if (mLevelName == null)
            throw new IllegalArgumentException("Levelname is null.");

        // Stores the current level name with the given world and level rather than the current
        // ones.
        LevelStackData data = new LevelStackData(mLevelName, world, level);
        mLevelStack.add(data);
    }

    /**
     * Records a pool's kind and key so destroyObjects() knows which factory owns it.
     */
    private class CreatedObjects {
        public int mType;
        public int mKey;

        public CreatedObjects(int type, int key) {
            mType = type;
            mKey = key;
        }

    }

    @Override
    public void createEventObjects(GameInator gameInator, int eventId,
                                   int[] screenSize, float[] offset) throws OpenGLENException {

        // Creates the objects bound to this event id, shifted by the optional offset; nothing is
        // returned.
        ObjectDefinition objects = mLevelTimeline.getEventObjects(eventId);
        createObjects(gameInator, objects, screenSize, offset, null);
    }

    @Override
    public String resolveProperty(String name) {

        final String retVal;
        // Both '#' and '%' prefixes are stripped and looked up in the level properties, not the
        // variable table; any other name is returned unchanged as a literal.
        if (name.startsWith("#")) {
            retVal = mLevelProperties.get(name.substring("#".length()));
            if (retVal == null)
                throw new IllegalArgumentException("No value for property: " + name);

        } else if (name.startsWith("%")) {
            retVal = mLevelProperties.get(name.substring("%".length()));
            if (retVal == null)
                throw new IllegalArgumentException("No value for property: " + name);
        } else
            retVal = name;
        return retVal;
    }

    @Override
    public SpriteObject getSpriteObjectByVariable(GameInator gameInator, String userVariable, int[] screenSize, float[] position, float[] data) throws OpenGLENException {

        Hashtable<Integer, LoadedObjectDefinition> loaded = mLoadedObjects.getObjectsDefinitions();

        Enumeration<Integer> keys = loaded.keys();
        Enumeration<LoadedObjectDefinition> elements = loaded.elements();

        // Keys and definitions are walked in step; the first definition whose user variable equals
        // the argument is built, and null is returned when none matches.
        while (keys.hasMoreElements()) {
            Integer id = keys.nextElement();
            LoadedObjectDefinition obj = elements.nextElement();
            if (obj.getUserVariable() != null && obj.getUserVariable().equals(userVariable)) {
                return getObject(gameInator, obj, id, screenSize, position, data);
            }
        }
        return null;
    }

    @Override
    public List<SpriteObject> createLevelObjects(GameInator gameInator, Random random, int difficulty, int maxChoices, int[] screenSize, float[] offset) throws OpenGLENException {

        final LinkedList<LevelBasedObjectDefinition> list = mLevelTimeline.getDifficultyObjects(difficulty);
        LevelBasedObjectDefinition obj;

        List<SpriteObject> retVal = null;
        // Only the first maxChoices entries can be picked. The index is (size - 1) * random + 0.5,
        // truncated: with size 3, random below 0.25 gives 0, below 0.75 gives 1, otherwise 2, so
        // the ends get half the weight of the middle.
        if (list != null && list.size() > 0) {
            int size = list.size();
            if (size > maxChoices) {
                size = maxChoices;
            }

            obj = list.get((int) ((size - 1) * random.nextFloat() + 0.5f));

            mCreatedList.clear();
            // The shared list is cleared first, so the returned list only holds this call's
            // sprites.
            retVal = createObjects(gameInator, obj, screenSize, offset, mCreatedList);
        } else {
            Log.e("GAMEINATOR", "No objects for difficulty: " + difficulty);
        }

        return retVal;
    }

    @Override
    public Material getMaterial(int ID) {

        // Materials are keyed by the decimal string of their id; unlike getTexture(), a missing
        // one gives null.
        return mLoadedObjects.getMaterials().get(Integer.toString(ID));
    }

    @Override
    public LevelTimeline getLevelTimeline() {

        return mLevelTimeline;
    }

    /**
     * One saved stack entry: level name plus world and level numbers.
     */
    private class LevelStackData {
        protected String mLevelName;
        protected int mWorld;
        protected int mLevel;

        public LevelStackData(String levelname, int world, int level) {

            mLevelName = levelname;
            mWorld = world;
            mLevel = level;
        }
    }
}
