/*
 * Turns a running level into a touch-driven editor and writes the edited level back out.
 * initBehavior registers for input and events, builds the timeline's objects and records the
 * starting world position. The first doBehavior then takes the editable objects out of the
 * behavior controller into mObjects and creates the editor and add-object icons. Frames then apply
 * zoom, route touch and keys through checkUserInput, draw the objects here and run the commands
 * pressed() queued, while inputEvent only sets flags and fills mTouchDownObj. Saving goes through
 * write, which totals capsules and splits objects into frame and position rows before writing
 * them.
 */
package com.symerex.rocketmania.objects.editor;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.collision.Bounds;
import com.symerex.gameengine.collision.CircularBounds;
import com.symerex.gameengine.collision.RectangleBounds;
import com.symerex.gameengine.input.InputEventListener;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.input.TouchInputTracker;
import com.symerex.gameengine.io.LevelLoader;
import com.symerex.gameengine.io.LoadedAnimation;
import com.symerex.gameengine.level.LevelTimeline;
import com.symerex.gameengine.level.ObjectDefinition;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.ToggleObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.gameengine.objects.WorldPositionSprite;
import com.symerex.gameengine.objects.editor.GameObjectExternalizor;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.geometry.Velocity3;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.JavaUtils;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.Metrics;
import com.symerex.rocketmania.RocketMania;
import com.symerex.rocketmania.objects.BackgroundObject;
import com.symerex.rocketmania.objects.BackgroundScrollScreen;
import com.symerex.rocketmania.objects.Bullet;
import com.symerex.rocketmania.objects.Challenge;
import com.symerex.rocketmania.objects.EnergyCapsule;
import com.symerex.rocketmania.objects.EventCapsule;
import com.symerex.rocketmania.objects.PlayerRocket;
import com.symerex.rocketmania.objects.RocketManiaObjID;
import com.symerex.rocketmania.objects.Teleporter;
import com.symerex.rocketmania.objects.Transporter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts both as a WorldPositionSprite, whose mWorldCoordinates shift when the world is dragged, and
 * as the listener for raw touch input, engine events and icon presses. The inherited mScreenSize,
 * mWorldPosition, mScreenBounds, mWorldLimit and mLevelManager feed all positioning and saving.
 */
public class LevelEditor extends WorldPositionSprite
									implements GameObjectExternalizor,
												InputEventListener, GameInator.EventListener, TouchObject.ButtonListener
{
    /**
     * User variable given to every add-object icon. pressed() matches it with startsWith and
     * handles those icons before any other command.
     */
    public static final String ADD_OBJECT_COMMAND = "ADD_EDIT_OBJECT";

    /**
     * Sprite ids of the editor icons. EDITOR_ICONS keeps the same order as EDITOR_ICON_NAMES, so
     * the id at index n is created with the command at index n as its user variable.
     */
    public static final int MOVEBUTTON_ID = 400;
    public static final int UNDOBUTTON_ID = 401;
    public static final int ANIMBUTTON_ID = 402;
    public static final int PLAYBUTTON_ID = 403;
    public static final int DELBUTTON_ID = 404;
    public static final int ROTATEBUTTON_ID = 405;
    public static final int LINEARANIM_BUTTON_ID = 406;
    public static final int ROTATE_ANIM_BUTTON_ID = 408;
    public static final int COPY_BUTTON_ID = 409;

    /**
     * Commands stored as icon user variables and looked up again in mButtons. PLAY, UNDO and
     * DELETE are the only ones handleCommand acts on; the others change mode directly inside
     * pressed().
     */
    public static final String MOVE_COMMAND = "MOVE";
    public static final String UNDO_COMMAND = "UNDO";
    public static final String ANIM_COMMAND = "ANIM";
    public static final String PLAY_COMMAND = "PLAY";
    public static final String DELETE_COMMAND = "DELETE";
    public static final String ROTATE_COMMAND = "ROTATE";
    public static final String LINEARANIM_COMMAND = "LINEARANIM";
    public static final String ROTATEANIM_COMMAND = "ROTATEANIM";
    public static final String COPY_COMMAND = "COPY";

	/**
	 * Height of the add-object icon strip as a share of screen height: a 480-pixel screen gives a
	 * 48-pixel strip. Taps above that height are ignored while mShowAddButtons is set.
	 */
	protected static final float CREATE_BUTTON_HEIGHT_FACTOR = 0.1f;

	public static final int MODE_MOVE_OBJECTS = 2;

	/**
	 * Editor states held in mState. WAITING has no selection, SELECTED is entered once an object
	 * is picked, MOVE_WORLD drags only the world, and NEW_OBJECT places one palette object per
	 * tap.
	 */
	public static final int STATE_WAITING = 1;
    public static final int STATE_SELECTED = 2;
	public static final int STATE_MOVE_WORLD = 3;
    public static final int STATE_NEW_OBJECT = 4;

    /**
     * Sub-modes held in mSelectedMode. They decide what a drag does in handleSelectedObjects and
     * what a tap does in doTap.
     */
    public static final int SELECTED_MOVE = 1;
    public static final int SELECTED_ROTATE = 2;
    public static final int SELECTED_LINEAR_ANIM = 3;
    public static final int SELECTED_COPY = 4;
    public static final int SELECTED_ROTATE_ANIM = 5;
    

    public static final String NEWLINE = System.getProperty("line.separator");
    
	/**
	 * Rotation gained per full screen width of horizontal drag. A 400-pixel drag on an 800-pixel
	 * screen adds 0.5 * 3.0 = 1.5 to the z rotation.
	 */
	protected static final float ROTATE_FACTOR = 3.0f;

	/**
	 * Lower clamp for mZoom, applied only on the down-key path; the up key has no upper limit.
	 */
	public static final float MIN_ZOOM = 0.001f;
	
	/**
	 * Used only by saveLevel for the nova top score. It is multiplied by TIME_BONUS_FACTOR, so it
	 * adds 1/16 of the bonus total: 1000 points give 1000 + 62 = 1062.
	 */
	public static final float DEFAULT_TIME_BONUS = 0.25f;

	/**
	 * Undo depth. Pushing a 21st gesture drops the oldest one.
	 */
	protected static final int MAX_UNDO_LEVELS = 20;
	
	public static final long TAP_TIMEOUT = 900;

    /**
     * Finger radius in inches, about 3.5 mm. initBehavior turns it into pixels using the mean DPI.
     */
    protected static final float FINGER_RADIUS_INCHES = 0.13779528f;

    /**
     * Near plane placed into slot 4 of mZoomOrthogonal; FAR goes into slot 5.
     */
    protected static final float NEAR = -5.0f;

    protected static final float FAR = 10.0f;

    /**
     * Paired by index with EDITOR_ICON_NAMES in addEditorIcons, so both arrays must keep the same
     * length and order.
     */
    public static final int[] EDITOR_ICONS = {MOVEBUTTON_ID, UNDOBUTTON_ID,
                                                    ANIMBUTTON_ID, PLAYBUTTON_ID,
                                                    DELBUTTON_ID, ROTATEBUTTON_ID,
                                                    LINEARANIM_BUTTON_ID, ROTATE_ANIM_BUTTON_ID,
                                                    COPY_BUTTON_ID };

    public static final String[] EDITOR_ICON_NAMES = {	MOVE_COMMAND, UNDO_COMMAND,
                                                    ANIM_COMMAND, PLAY_COMMAND,
                                                    DELETE_COMMAND, ROTATE_COMMAND,
                                                    LINEARANIM_COMMAND, ROTATEANIM_COMMAND,
                                                    COPY_COMMAND
    };

    /**
     * Instances made at class load only so their canonical class names can be compared. Objects of
     * these classes are left out of the palette and cannot be picked by touch.
     */
    public static final Object[] EXCLUDE_OBJECTS = {new BackgroundObject(), new BackgroundScrollScreen(),
                                                    new Challenge(), new Bullet()};


    /**
     * Level properties copied from the level manager into the saved file when they are present.
     */
    public static final String[] SAVE_PROPERTIES =
                                            {"mod", "background",
                                            };

    /**
     * Float parameters written on save. writeParameters recalculates world, limit and goal; the
     * others are written as the level manager holds them, and any the level lacks are skipped.
     */
    public static final String[] SAVE_PARAMETERS =
                                            {"goal", "gravity", "world",
                                            "startpos", "time", "limit",
                                            "autoscroll"
                                            };

    /**
     * Nova limits are stored per world in this file. Each level's entry is three comma-separated
     * scores at 70, 85 and 100 percent of the top score.
     */
    public static final String NOVA_LIMITS_FILENAME = "novalimits.dat";
    public static final float NOVA_LIMIT_1_RATIO = 0.7f;
    public static final float NOVA_LIMIT_2_RATIO = 0.85f;
    public static final float NOVA_LIMIT_3_RATIO = 1.0f;
    
    /**
     * Share of mTotalBonus written as the goal's first value: 1000 bonus points give a goal of
     * 250.
     */
    public static final float TIME_BONUS_FACTOR = 0.25f;
    /**
     * Share of all capsule energy a teleporter needs before it opens: 200 energy gives a limit of
     * 140.
     */
    public static final float TELEPORTER_OPEN_RATIO = 0.7f;

    // Hold icons
    protected Hashtable<String, TouchObject> mButtons = new Hashtable<>();
    /**
     * Add-object icons keyed by the userId of the palette object they create. If two palette
     * entries share a userId, only the later icon remains here.
     */
    protected Hashtable<Integer, ToggleObject> mNewObjectIcons = new Hashtable<>();

    /**
     * Commands queued by pressed() and drained at the end of each doBehavior, so button effects
     * run after that frame's input and rendering.
     */
    protected LinkedList<String> mCommands = new LinkedList<>();
    protected GameInator mGameInator;

    /**
     * Tracks which objects belong together. Grouped objects are always written as position objects
     * and stay in one row.
     */
    protected GroupHandler mGroup  = new GroupHandler();
    // Input handling support
    protected TouchInputTracker mInput;

    /**
     * Velocity reported by the touch tracker; getPixelMovement scales it into pixel deltas.
     */
    protected Velocity3 mInputVelocity;

    // Gameinator state
    protected int mState;
    
    /**
     * Reset to SELECTED_MOVE whenever the state returns to waiting or new object.
     */
    protected int mSelectedMode = SELECTED_MOVE;

    protected boolean mShowAddButtons = true;

    // Holds a tempbounds for editing
    protected RectangleBounds mTempBounds = new RectangleBounds(0,0,0,0);

    // Holds animation editing helper
    protected AnimationEditor mAnimationEditor = new AnimationEditor();

    // Holds zoom factor
    protected float mZoom = 1f;
    /**
     * Six values passed to setOrthogonalProjection, rebuilt by setZoom every frame.
     */
    protected float[] mZoomOrthogonal = new float[6];

    // And universal undo support
    protected boolean mSaveUndo = true;

    /**
     * Stack of undo gestures. Each inner list holds the positions or rotations saved on the first
     * frame of one drag, and undo() pops the newest list.
     */
    protected LinkedList<LinkedList<UndoItem>> mUndoList = new LinkedList<> ();

    /**
     * Union of all editor icon bounds, built once in addEditorIcons. Taps inside it count as
     * button presses rather than editing taps.
     */
    protected Bounds mEditIconBounds;

    // This list holds all available objects in a level.
    protected LinkedList<SpriteObject> mObjects;

    // This list hold objects discarded as editor objects
    protected LinkedList<SpriteObject> mDiscardedObjects;

    // Holds all available objects
    protected LinkedList<SpriteObject> mAvailableObjects = new LinkedList<> ();

    // Currently selected objects
    protected LinkedList<SpriteObject> mSelectedObjects = new LinkedList<> ();


    // Last touchdown position
    protected float[] mTouchDown = new float[2];
    /**
     * Objects under the finger at touch down. An already selected object is added once. An object
     * selected only by this touch is added twice, so that TOUCH_UP, after removing one entry,
     * finds the second and unselects it.
     */
    protected LinkedList<SpriteObject> mTouchDownObj = new LinkedList<> ();
    /**
     * True between touch down and touch up. While it is false, checkUserInput re-arms mSaveUndo so
     * the next drag saves a new undo list.
     */
    protected boolean mIsTouch = false;
    
    // storage variable for getting pixel movement
    protected float[] mOnscreenMovement = new float[2];

    // Touch gesture flags
    protected boolean isTap = false;
    protected boolean isLongPress = false;

    protected int mOldState;

    // And the selection material
    protected Material mSelectedMaterial = new Material();
    /**
     * Diffuse above 1.0 in red, green and blue, so selected objects draw brighter than with their
     * own material.
     */
    protected float[] mSelectDiffuse = {1.5f,1.5f,1.5f,1};

    // Save material of selected objects
    protected LinkedList<Material> mSaveMaterial = new LinkedList<> ();

    // And the level editing parameters
    protected float[] mStartPos = new float[4];
    /**
     * World coordinates to save and restore. They are copied at start, updated when the world is
     * dragged in MOVE_WORLD, written as the world parameter, and put back into mWorldCoordinates
     * before objects are sorted on save.
     */
    protected float[] mSaveWorldCoordinates;
    /**
     * Level file path below the world folder. For example, world 2 and level 5 give
     * /world2/level5.dat when / is the separator.
     */
    protected String mSaveName;

    // Support for adding objects
    protected LinkedList<SpriteObject> mAddObjects = new LinkedList<> ();
    /**
     * Palette userId created by taps in STATE_NEW_OBJECT; set to -1 when the icon is deselected.
     */
    protected int mNewObjectID;
    protected int mCreateButtonHeight;

    //Cursor support
    protected CircularBounds mFinger;
    protected int mFingerRadius;

    // Frame/Position object support
    protected int mFrameNumber = 0;
    protected int mObjectsPerLine = 10;

    // Stuff for parameters
    protected int mTotalBonus;          // Points needed for bonus
    protected int mTotalEnergy;         // Total energy present
    protected int mTotalCapsules;       // Total energycapsules.

    /**
     * Link file names written with the level. Each BackgroundObject found on save adds
     * background<n>.dat only once, so repeated saves do not duplicate the name.
     */
    protected LinkedList<String> mLinkFiles = new LinkedList<> ();

    protected String mWorldPath;
	
	@Override
	public void destroy()
	{
        // Unregisters from the engine so it stops sending input and events here. Because the
        // reference is nulled, a second destroy call does nothing.
        if (mGameInator != null)
        {
            mGameInator.removeInputListener(this);
            mGameInator.removeEventListener(this);
            mGameInator = null;
        }
	}

    @Override
	public void initBehavior(GameInator g)
	{
		super.initBehavior(g);
        mGameInator = g;

        // Get startpos for playerrocket
        PlayerRocket.getStartPos(g.getLevelManager(), mStartPos, mScreenSize);

		// The start coordinates are copied here. The original array is still passed to
		// createTimeLineObjects below, which moves its x temporarily and then puts it back.
		float[] world = g.getWorldPosition().getCoordinates();
        mSaveWorldCoordinates = new float[world.length];
        System.arraycopy(world, 0, mSaveWorldCoordinates, 0, world.length);

        Metrics m = Metrics.getMetrics();
        // Mean of the two DPI values times the radius in inches: at 160 DPI this gives 160 *
        // 0.1378 = 22 pixels.
        mFingerRadius = (int)((m.getXDPI()+m.getYDPI())/2 * FINGER_RADIUS_INCHES);
        mInput = new TouchInputTracker(g.getInputHandler());
        mInputVelocity = mInput.getInputVelocity();

        // Set default state to waiting, basicly putting the editor release to sleep
        // untill user inputs interact with it.
        mState = STATE_WAITING;
        g.addInputListener(this);

        // Create selected material
        setupSelectMaterial();

        // Path parts used by saveLevel. The world folder holds the nova limits file and each level
        // file.
        mWorldPath = File.separator + "world" + g.getLevelManager().getWorld();
        mSaveName = mWorldPath + File.separator + "level" +
                        g.getLevelManager().getLevel() + ".dat";
        g.addEventListener(this);

        // Create finger tracking support
        mFinger = new CircularBounds(mInput.getInputHandler().getTouchPosition(0), mFingerRadius, 0, 0);
        mCreateButtonHeight = (int)(mScreenSize[1] * CREATE_BUTTON_HEIGHT_FACTOR);

        // Create timeline objects
        createTimeLineObjects(g, world);
    }

    /**
     * Lays palette icons in one row, one per object, starting at the given screen fractions. Icon
     * width is the screen width divided by the object count, but never more than a tenth of the
     * screen: 4 objects on 800 pixels give 80-pixel icons, 16 give 50. Each icon is a ToggleObject
     * carrying the palette object's material and userId. It is registered with the behavior
     * controller, uses this editor as listener, and starts unselected.
     */
    protected void createNewObjectIcons(float xpos, float ypos, GameInator g, LinkedList<SpriteObject> objects)
    {
        float x = xpos * mScreenSize[0];
        float y = ypos * mScreenSize[1];
        ToggleObject to;
        int len = 10;
        if (objects.size()> len)
        {
            len = objects.size();
        }
        int width = mScreenSize[0]/len;
        int height = mCreateButtonHeight;
        SpriteObject so;

        for (int ii=0; ii<objects.size(); ii++)
        {
            try
            {
                so = objects.get(ii);
                to = (ToggleObject) g.getLevelManager().getObjectFactory().
                                    createBlitObject(ToggleObject.class.getCanonicalName(),
                                                    so.material, 0x22, width, height);
                to.spritePos[0] = x;
                to.spritePos[1] = y;
                to.spritePos[2] = 0;

                // Touch bounds run from -width/4 to +width/4 around the icon position: an 80 by 48
                // icon reacts to a 40 by 24 area.
                to.mBounds = new RectangleBounds(-width/4, -height/4, width/2,  height/2);
                to.mBounds.setPosition(to.position);
                to.userId = so.userId;

                to.initBehavior(g);
                to.anim[0] = g.getAnimation(RocketMania.ICON_ANIMATION, to);

                x += width;
                g.getBehaviorController().addBehaviorObject(to);
                to.setUserVariable(ADD_OBJECT_COMMAND);
                to.setButtonListener(this);

                to.setSelected(g, false);

                mNewObjectIcons.put(to.userId, to);
            }
            catch (OpenGLENException e)
            {
                // A creation failure is rethrown unchecked, so one bad palette entry stops the
                // editor setup.
                throw new IllegalArgumentException(e);
            }
        }
    }


    /**
     * Builds the add-object palette by creating one sprite for each id the level manager lists. It
     * keeps those that implement GameObjectExternalizor, have bounds, are not instances of this
     * editor's class, and are not of an excluded class. Every rejected instance is handed back
     * through releaseSpriteObject.
     */
    protected void fetchEditObjects(GameInator g, LinkedList<SpriteObject> objects)
    {
        Enumeration<Integer> spriteobjects = g.getLevelManager().getSpriteObjects();
        while (spriteobjects.hasMoreElements())
        {
            try
            {
                SpriteObject sprite = g.getSpriteObject(spriteobjects.nextElement(), null, null);
                if (sprite instanceof GameObjectExternalizor && !this.getClass().isInstance(sprite) && sprite.mBounds != null)
                {
                    for (int ii=0; ii < EXCLUDE_OBJECTS.length; ii++)
                    {
                        if (sprite.getClass().getCanonicalName().equals(EXCLUDE_OBJECTS[ii].getClass().getCanonicalName()))
                        {
                            g.releaseSpriteObject(sprite);
                            sprite = null;
                            break;
                        }
                    }
                    if (sprite != null)
                    {
                        objects.add(sprite);
                    }
                }
                else
                {
                    g.releaseSpriteObject(sprite);
                }
            }
            catch (OpenGLENException e)
            {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Prepares the material copied onto selected objects in selectObject: the bright diffuse from
     * mSelectDiffuse plus alpha blending.
     */
    protected void setupSelectMaterial()
    {
		mSelectedMaterial.materialShading = 5;
		mSelectedMaterial.setDiffuseRGBA(mSelectDiffuse, 0);
		// GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
		mSelectedMaterial.setBlendFunc(770, 771);
    }


	/**
	 * Per-frame editor loop, and the order matters. The projection is set before anything renders.
	 * First-frame setup runs before input, so checkUserInput has objects and buttons to work with.
	 * Queued commands run last, so a PLAY or DELETE pressed this frame acts after the objects were
	 * drawn.
	 */
	@Override
	public void doBehavior(GameInator g, float delta)
	{
	       // Set the new zoom factor for world
        setZoom(g, mZoom);
        // Remember to set the effective zoom on renderer
        g.getRenderer().setOrthogonalProjection(mZoomOrthogonal, 0);
        
        
        // Fetch all editor objects initially
        if (mObjects == null)
        {
            // Runs first, so the editor icons created next are not among the behavior objects it
            // takes out of the controller. unSelectObjects at the end of this block needs mButtons
            // already filled.
            fetchEditObjects(g);
            addEditorIcons(g, mButtons);
            fetchEditObjects(g, mAvailableObjects);
            createNewObjectIcons(0.05f, 0.05f, g, mAvailableObjects);
            unSelectObjects(g);
        }

        // Check keycodes: the back key sets BACK, whose handler pops the level stack back to
        // the level select that opened the editor.
        if (TouchObject.handleBackKey(g))
        {
            return;
        }
        // Check for zoom keys
        if (g.getInputHandler().isKeyDown(InputHandler.DPAD_DOWN))
        {
            // The zoom keys change mZoom by a tenth of delta for each frame they are held; with
            // delta 16, each frame moves it by 1.6.
            mZoom -= delta * 0.1;
            if (mZoom < MIN_ZOOM)
            {
                mZoom = MIN_ZOOM;
            }
        }
        if (g.getInputHandler().isKeyDown(InputHandler.DPAD_UP))
        {
            mZoom += delta * 0.1;
        }

        checkUserInput(g, delta);
        if (mSelectedObjects.size() >0)
        {
            renderSelectedObjects(g, delta);
        }

        handleObjects(g, delta, mObjects);
        while (mCommands.size() > 0)
        {
            handleCommand(g, mCommands.removeFirst());
        }
    }

    /**
     * Builds the six projection values from the field mZoom and the screen size. On an 800 by 480
     * screen, zoom 1 gives 0, 800, 480, 0 and zoom 2 gives -800, 1600, 960, -480: a span twice as
     * wide around the same center of 400, 240. NEAR and FAR follow.
     */
    private void setZoom(GameInator g, float zoom)
    {
        // Set the orthogonal projection on renderer
        float pixelx = mScreenSize[0] * mZoom;
        float pixely = mScreenSize[1] * mZoom;
        mZoomOrthogonal[0] = (int)(mScreenSize[0]-pixelx);
        mZoomOrthogonal[1] = (int)pixelx;
        mZoomOrthogonal[2] = (int)pixely;
        mZoomOrthogonal[3] = (int)(mScreenSize[1] - pixely);
        mZoomOrthogonal[4] = NEAR;
        mZoomOrthogonal[5] = FAR;
    }

    /**
     * Saves the level, points the scene at the saved file through LEVEL_FILENAME with the
     * externaldatafile: prefix, then reloads the level so it can be played. The editor lists are
     * cleared after loadLevel returns, so the old objects are no longer drawn or selected.
     */
    private void play(GameInator g)
    {
        saveLevel(g);
        SceneDirector.setSceneProperty("LEVEL_FILENAME", "externaldatafile:" +
                                                                        g.getLevelManager().getLevelName());
        try
        {
            g.loadLevel(null, null);
            mObjects.clear();
            mSelectedObjects.clear();
        }
        catch (OpenGLENException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (IOException ioe)
        {
            throw new IllegalArgumentException(ioe);
        }
    }

    /**
     * In the two animation modes DELETE removes an animation; in every other mode it removes the
     * selected objects.
     */
    private void delete(GameInator g)
    {
        if (mSelectedMode == SELECTED_LINEAR_ANIM || mSelectedMode == SELECTED_ROTATE_ANIM)
        {
            deleteAnimation(g);
        }
        else
        {
            deleteObjects(g);
        }
    }

    private void deleteAnimation(GameInator g)
    {
        // In an animation mode, delete removes only the first selected object's animation, then
        // returns to move mode.
        mAnimationEditor.deleteAnimation(g, mSelectedObjects.get(0));
        setSelectedMode(SELECTED_MOVE, g, mSelectedObjects);
    }
    
    /**
     * Deleted objects leave mObjects and their group and are released. They stay in
     * mSelectedObjects until setState(STATE_WAITING) unselects them, which restores their saved
     * materials and clears the list.
     */
    private void deleteObjects(GameInator g)
    {
        for (int ii=0; ii < mSelectedObjects.size(); ii++)
        {
            SpriteObject obj = mSelectedObjects.get(ii);
            // The player rocket is never deleted. A deleted object leaves its group too, which
            // would otherwise still write it.
            if (!(obj instanceof PlayerRocket))
            {
                mObjects.remove(obj);
                mGroup.removeObject(obj);
                g.releaseSpriteObject(obj);
            }
        }
        setState(g, STATE_WAITING);
    }

    /**
     * Pops the newest gesture and restores each of its items in the order they were saved. The
     * undo icon is hidden once the stack is empty; an empty stack does nothing.
     */
    private void undo() {
        if (mUndoList.size() == 0)
        {
            return;
        }
        LinkedList<UndoItem> undos = mUndoList.removeLast();
        while (undos.size() > 0)
        {
            restoreUndo(undos.remove());
        }
        if (mUndoList.size() == 0)
        {
            mButtons.get(UNDO_COMMAND).renderFlag = false;
        }
    }

    /**
     * The data is the three-float array copied when the gesture started. POSITION writes it back
     * as spritePos and ROTATION as spriteRotation.
     */
    private void restoreUndo(UndoItem undo) {
        switch (undo.getUndo())
        {
        case UndoItem.POSITION:
            ((SpriteObject)undo.getUndoDestination()).
                setSpritePosition((float[])undo.getUndoData(), 0);
            break;
        case UndoItem.ROTATION:
            ((SpriteObject)undo.getUndoDestination()).
                setSpriteRotation((float[])undo.getUndoData(), 0);
            break;
        default:
            throw new IllegalArgumentException("Invalid undo: " + undo);
        }
    }

    /**
     * Draws every editor object each frame, because fetchEditObjects took them out of the behavior
     * controller. Transforms and bounds are refreshed first, so touch tests and saving see current
     * positions.
     */
    private void handleObjects(GameInator g, float delta, LinkedList<SpriteObject> objects)
    {
        int size = objects.size();
        SpriteObject obj;
        boolean anim = false;

        // Check if animations are on
        String variable = g.getVariable(ANIM_COMMAND);
        // Animations play only while the engine variable ANIM is TRUE, in any case. Otherwise all
        // offsets are zeroed, so objects are shown and edited in their base pose.
        if (variable != null && variable.equalsIgnoreCase("TRUE"))
        {
            anim = true;
        }

        for (int ii=0; ii<size; ii++)
        {
            obj = objects.get(ii);
            obj.addTransform();

            // Check for bounds update
            if (obj.mBounds != null)
            {
                obj.mBounds.updated();
            }
            if (anim)
            {
                obj.handleAnimations(g, delta);
            }
            else
            {
                JavaUtils.clear(obj.spritePosOffset, 0, 3);
                JavaUtils.clear(obj.spriteScaleOffset, 0, 3);
                JavaUtils.clear(obj.spriteRotateOffset, 0, 3);
            }

            // While the world is dragged, the rocket faces according to its screen half. Past the
            // middle (400 on an 800-pixel screen) its rotation is set to pi, otherwise to 0.
            if (obj instanceof PlayerRocket)
            {
                if (mState == STATE_MOVE_WORLD)
                {
                    if (obj.position[0] > mScreenSize[0]/2)
                    {
                        obj.spriteRotation[2]= (float)Math.PI;
                    }
                    else
                    {
                        obj.spriteRotation[2]= 0f;
                    }
                }
            }
            obj.renderFlag = true;
            g.renderObject(obj, obj.mRenderPrio);
        }
    }

    /**
     * Writes the level through write() and then the world's nova limit file, both under assets
     * below the edit path. The order is needed because write() computes mTotalBonus, which the
     * nova limits use. A null first stream aborts with an error; IO failures are logged and
     * rethrown unchecked.
     */
    private void saveLevel(GameInator g)
    {
        OutputStream out = null;
        try
        {
            out = SceneDirector.openOutputStream("editpath",
                                                    "assets" + File.separator + mSaveName);
            if (out == null)
            {
                throw new IllegalArgumentException("No outputstream, is editpath set?");
            }
            write(g, out, null);
            out.close();

            // Open to save nova limits
            out = SceneDirector.openOutputStream("editpath",
                    "assets" + mWorldPath + File.separator + NOVA_LIMITS_FILENAME);
            // The top score is the bonus total plus 1/16 of it: 1000 gives 1000 + (int)62.5 =
            // 1062.
            writeNovaLimits(g, out, (mTotalBonus + (int)(DEFAULT_TIME_BONUS * TIME_BONUS_FACTOR * mTotalBonus)));
            out.close();
        }
        catch (IOException e)
        {
            Log.e("GAMEINATOR", "Could not open outputstream");
            throw new IllegalArgumentException(e);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    Log.e("GAMEINATOR", "Exception closing outputstream:\n\r");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pastes copies of the selection at a touch point. The first copy goes to the touch position
     * in world coordinates, and each later copy is shifted by its source's offset from the first
     * source, keeping the layout. Sources at (100,50) and (130,80), tapped at (400,200) with the
     * world at 0,0, give copies at (400,200) and (430,230). The copies then replace the originals
     * as the selection, and setState(STATE_SELECTED) switches back to move mode.
     */
    private synchronized void copySelected(GameInator g, LinkedList<SpriteObject> selectedObjects, float[] position)
                                throws OpenGLENException
    {
        int size = selectedObjects.size();
        SpriteObject source;
        SpriteObject dest;
        float[] spritePos = null;
        LinkedList<SpriteObject> list = new LinkedList<> ();

        for (int ii=0; ii < size; ii++)
        {
            source = selectedObjects.get(ii);
            dest = copySpriteObject(g, source);
            getWorldCoordinates(dest, position, 0);

            if (spritePos == null)
            {
                spritePos = source.spritePos;
            }
            // Add position difference
            else
            {
                dest.spritePos[0] += source.spritePos[0] - spritePos[0];
                dest.spritePos[1] += source.spritePos[1] - spritePos[1];
            }

            mObjects.add(dest);
            list.add(dest);
        }
        unSelectObjects(g);
        for (int ii=0; ii < list.size(); ii++)
        {
            selectObject(list.get(ii));
        }
        setState(g, STATE_SELECTED);
    }

    /**
     * Makes a new instance of the same userId and copies position, rotation and scale. A
     * MovingObject with an animation id above 0 also gets its own clone of anim[AnimationEditor.OBJECT_ANIMATION_INDEX].
     */
    private SpriteObject copySpriteObject(GameInator g, SpriteObject source)
                                            throws OpenGLENException
    {
        SpriteObject dest = g.getSpriteObject(source.userId, null, null);
        System.arraycopy(source.spritePos, 0, dest.spritePos, 0, 3);
        System.arraycopy(source.spriteRotation, 0, dest.spriteRotation, 0, 3);
        System.arraycopy(source.spriteScale, 0, dest.spriteScale, 0, 3);
        dest.initBehavior(g);

        // Check if this is an animated object
        if (source instanceof MovingObject)
        {
            int id = ((MovingObject)source).getObjectAnimationID();
            if (id > 0)
            {
                if (dest instanceof MovingObject)
                {
                    ((MovingObject)dest).createObjectData();
                    ((MovingObject)dest).setObjectAnimationID(id);
                    dest.anim[AnimationEditor.OBJECT_ANIMATION_INDEX] = mAnimationEditor.cloneAnimation(g, source.anim[AnimationEditor.OBJECT_ANIMATION_INDEX], id, dest);
                }
            }
        }
        return dest;
    }

    /**
     * Acts on a tap that inputEvent has already filtered. In move and rotate modes, and while
     * waiting, a tap toggles selection of the object under the finger. In copy mode, a tap on
     * empty space pastes the selection. In STATE_NEW_OBJECT each tap adds one more object of the
     * chosen palette id and the state stays the same. Taps in MOVE_WORLD do nothing.
     */
    private void doTap(GameInator g, float delta)
    {
        switch (mState)
        {
        case STATE_SELECTED:
            switch (mSelectedMode)
            {
            case SELECTED_ROTATE:
            case SELECTED_MOVE:
                checkSelectObject(g, mFinger);
                break;
            case SELECTED_COPY:
                // If no object was selected when pressed, put a copy of selected
                // objects on the spot marked.
                SpriteObject so = checkSelectObject(g, mFinger);
                if (so == null)
                {
                    try
                    {
                        copySelected(g, mSelectedObjects, mInput.getInputHandler().getTouchPosition(0));
                    }
                    catch (OpenGLENException e)
                    {
                        throw new IllegalArgumentException(e);
                    }
                }
                break;
            }
            break;
        case STATE_WAITING:
            checkSelectObject(g, mFinger);
            break;
        case STATE_NEW_OBJECT:
            SpriteObject obj = newObject(g, mNewObjectID, mInput.getInputHandler().getTouchPosition(0));
            if (obj != null)
            {
                mObjects.add(obj);
                Log.d("GAMEINATOR", "Created new object " + obj.getClass().getName());
            }
            break;
        }
    }
    
    /**
     * Entering WAITING drops the whole selection, entering SELECTED switches to move mode and
     * shows the mode buttons, and entering NEW_OBJECT only resets the mode. mState is written
     * last, after unSelectObjects may already have set it to WAITING.
     */
    private synchronized void setState(GameInator g, int newState)
    {
        switch (newState)
        {
        case STATE_WAITING:
            unSelectObjects(g);
            mSelectedObjects.clear();
            mSelectedMode = SELECTED_MOVE;
            break;
        case STATE_SELECTED:
            setSelectedMode(SELECTED_MOVE, g, mSelectedObjects);
            break;
        case STATE_NEW_OBJECT:
            mSelectedMode = SELECTED_MOVE;
            break;
        }
        mState = newState;
    }
    
    /**
     * Creates one palette object at a screen point, converted to world coordinates. Engine
     * failures are logged and null is returned, so doTap adds nothing.
     */
    private SpriteObject newObject(GameInator g, int objectId, float[] pos)
    {
        SpriteObject obj;
        try
        {
            obj = g.getSpriteObject(objectId, null, null);
            getWorldCoordinates(obj, pos, 0);
            obj.initBehavior(g);
            obj.renderFlag = true;
            return obj;
        }
        catch (OpenGLENException e)
        {
            Log.e("GAMEINATOR", "Could not create sprite object with id: " + objectId + "\n\r" +
                                                                        e.toString());
        }
        catch (IllegalArgumentException e)
        {
            Log.d("GAMEINATOR","Could not get sprite object with ID: " + objectId + "\n\r" +
                                                                        e.getMessage());
        }
        return null;
    }

    /**
     * Sets spritePos x and y from a screen point, truncated to whole pixels. Only
     * WorldPositionSprite objects get the world offset added: a tap at x 300 with
     * mWorldCoordinates at 1200 places such an object at 1500 and any other object at 300.
     */
    private void getWorldCoordinates(SpriteObject obj, float[] position, int start)
    {
        if (!(obj instanceof WorldPositionSprite))
        {
            obj.spritePos[0] = (int) position[start];
            obj.spritePos[1] = (int) position[start+1];
        }
        else
        {
            obj.spritePos[0] = (int) position[start] + mWorldCoordinates[0];
            obj.spritePos[1] = (int) position[start+1] + mWorldCoordinates[1];
        }
    }

    /**
     * Routes one frame of touch input. A pending tap is handled on its own; otherwise a swipe or
     * drag moves the world or the objects, depending on state. In the SELECTED state the flip and
     * group keys and the animation keyframe keys are also checked every frame.
     */
    protected void checkUserInput(GameInator g, float delta)
    {
        mInput.processInput();
        mFinger.setPosition(mInput.getInputHandler().getTouchPosition(0));

        // mSaveUndo is re-armed only between touches, so a whole drag records a single undo list.
        if (!mIsTouch)
        {
            mSaveUndo = true;
        }

        // Handle a tap
        if (isTap)
        {
            doTap(g, delta);
            isTap = false;
        }
        else // Not a single tap
        {
            switch (mState)
            {
            case STATE_WAITING:
            case STATE_NEW_OBJECT:
                // Depending on state handle commands
                switch (mInput.getState())
                {
                // Only input states SWIPE and DRAG drag anything. With nothing under the finger at touch
                // down the world moves; otherwise the touched objects are moved.
                case TouchInputTracker.SWIPE:
                case TouchInputTracker.DRAG:
                    // If no object is touched, move the whole world
                    if (mTouchDownObj.size() == 0)
                    {
                        moveScreen(getPixelMovement(delta, mOnscreenMovement, true));
                    }
                    else
                    {
                        // With a touched object in WAITING or NEW_OBJECT, TOUCH_DOWN has already
                        // selected it, so the move acts on mSelectedObjects.
                        handleSelectedObjects(g, delta, SELECTED_MOVE, mSelectedObjects, mTouchDownObj);
                    }
                }
                break;
            case STATE_SELECTED:
                switch(mInput.getState())
                {
                case TouchInputTracker.SWIPE:
                case TouchInputTracker.DRAG:
                    handleSelectedObjects(g, delta, mSelectedMode, mSelectedObjects, mTouchDownObj);
                    break;
                }
                // Pressed a key?
                checkSelectedKeys(g);
                // Check if we pressed an animation key for keyframe creation
                mAnimationEditor.checkAnimationKeys(g);
                break;
            case STATE_MOVE_WORLD:
                switch(mInput.getState())
                {
                case TouchInputTracker.SWIPE:
                case TouchInputTracker.DRAG:
                    moveScreen(getPixelMovement(delta, mOnscreenMovement, true));
                    break;
                }
                break;
            // Any other state value stops the frame with an exception.
            default:
                throw new IllegalArgumentException("Invalid state: " + mState);
            }
        }
    }

    /**
     * Toggles selection at the finger. A hit on a selected object unselects it, and the state goes
     * to WAITING when none remain. A hit on an unselected object adds it and sets SELECTED. A miss
     * clears the selection, except in copy mode, where doTap uses the miss to paste. Returns the
     * hit object, or null.
     */
    private synchronized SpriteObject checkSelectObject(GameInator g, CircularBounds finger)
    {
        SpriteObject selectedobject = checkSelectPosition(finger, mObjects);
        if (selectedobject != null)
        {
            Log.d("GAMEINATOR", "Tapped object type: " + selectedobject.getType());
            int ii = mSelectedObjects.indexOf(selectedobject);
            if (ii > -1)
            {
                unSelectObject(ii);
                if (mSelectedObjects.size() == 0)
                {
                    setState(g, STATE_WAITING);
                }
            }
            else
            {
                selectObject(selectedobject);
                setState(g, STATE_SELECTED);
            }
        }
        else // No object selected
        {
            switch (mSelectedMode)
            {
            case SELECTED_COPY:
                break;
            default:
                if (mSelectedObjects.size() >0)
                {
                    unSelectObjects(g);
                    setState(g, STATE_WAITING);
                }
                break;
            }
            selectedobject = null;
        }
        return selectedobject;
    }

    /**
     * Key shortcuts that act on the selection; each one clears the key codes so a single press
     * acts once. Y negates each selected y position and X negates x, so (100,50) becomes (100,-50)
     * or (-100,50). G moves the selection into the current group id after taking it out of any
     * group it was in.
     */
    private void checkSelectedKeys(GameInator g)
    {
        // Y key
        if (g.getInputHandler().isKeyDown(InputHandler.KEYCODE_Y))
        {
            Log.d("GAMEINATOR", "Flipping selected objects in X");
            g.getInputHandler().clearKeyCodes();
            transform(1, -1, mSelectedObjects);
        }
        // X key
        if (g.getInputHandler().isKeyDown(InputHandler.KEYCODE_X))
        {
            Log.d("GAMEINATOR", "Flipping selected objects in Y");
            g.getInputHandler().clearKeyCodes();
            transform(-1, 1, mSelectedObjects);
        }
        // G key
        if (g.getInputHandler().isKeyDown(InputHandler.KEYCODE_G))
        {
            Log.d("GAMEINATOR", "Adding selected objects to GROUP" + mGroup.getGroupID());
            g.getInputHandler().clearKeyCodes();
            mGroup.removeObjects(mSelectedObjects);
            mGroup.addObjects(mGroup.getGroupID(), mSelectedObjects);
        }
    }

    /**
     * Multiplies positions about the world origin; factors of 1 and -1 mirror an object without
     * changing its distance from the origin.
     */
    private void transform(float transformX, float transformY, LinkedList<SpriteObject> objects)
    {
        for (int ii=0; ii < objects.size(); ii++)
        {
            SpriteObject obj = objects.get(ii);
            obj.spritePos[0] = obj.spritePos[0] * transformX;
            obj.spritePos[1] = obj.spritePos[1] * transformY;
        }
    }

    /**
     * Adds this frame's pixel movement to one object's position. Its starting position is saved
     * for undo only on the first frame of a drag.
     */
    private void moveObject(SpriteObject obj, float delta, LinkedList<UndoItem> undolist)
    {
        // Pixel movement
        getPixelMovement(delta, mOnscreenMovement, false);
        // Save undo data if not done already
        if (mSaveUndo)
        {
            float[] pos = obj.spritePos;
            saveUndoItem(UndoItem.POSITION, new float[]{pos[0], pos[1], pos[2]},
                                obj, undolist);
        }
        // Move sprite
        obj.spritePos[0] += mOnscreenMovement[0];
        obj.spritePos[1] += mOnscreenMovement[1];
        mWorldPosition.checkWorldLimit(spritePos, mWorldCoordinates);
    }

    /**
     * Applies a drag to every selected object according to the mode. A fresh undo list is made
     * only while mSaveUndo is set; once that list is pushed, mSaveUndo is cleared, so later frames
     * of the same drag add nothing. Move mode with no touched object scrolls the world instead,
     * once per frame. The animation modes pass the movement to the AnimationEditor.
     */
    private void handleSelectedObjects(GameInator g, float delta, int mode,
												LinkedList<SpriteObject> selected, LinkedList<SpriteObject> touch)
	{
		SpriteObject obj;

        LinkedList<UndoItem> undolist = null;
        if (mSaveUndo)
        {
            undolist = new LinkedList<> ();
        }

        for (int ii=0; ii<selected.size(); ii++)
        {
            obj = selected.get(ii);

            switch (mode)
            {
            case SELECTED_MOVE:
                // If any objects are touched move only these objects
                if (touch.size() > 0)
                {
                    moveObject(obj, delta, undolist);
                }
                else
                {
                    // We only want to move the whole world first time through the loop
                    if (ii == 0)
                    {
                        moveScreen(getPixelMovement(delta, mOnscreenMovement, true));
                    }
                }
                break;
			case SELECTED_ROTATE:
				// Check pixel movement
				getPixelMovement(delta, mOnscreenMovement, false);
                // Save undo data if not done already
                if (mSaveUndo)
                {
                    float[] rot = obj.spriteRotation;
                    saveUndoItem(UndoItem.ROTATION, new float[]{rot[0], rot[1], rot[2]},
                                    obj, undolist);
                }
                // Rotate object
				obj.spriteRotation[2] += (mOnscreenMovement[0]/mScreenSize[0])*ROTATE_FACTOR;
				break;
            case SELECTED_ROTATE_ANIM:
            case SELECTED_LINEAR_ANIM:
                // Check pixel movement
                getPixelMovement(delta, mOnscreenMovement, false);
                // Handle touch movement
                mAnimationEditor.touchMovement(g, delta, null, mOnscreenMovement);
                break;
			}
		}

        // The undo icon stays visible while any gesture is stored. Pushing the 21st gesture drops
        // the oldest.
        if (undolist != null && undolist.size() > 0)
        {
            mButtons.get(UNDO_COMMAND).renderFlag = true;
            mUndoList.add(undolist);
            if (mUndoList.size() > MAX_UNDO_LEVELS)
            {
                LinkedList<UndoItem> list = mUndoList.removeFirst();
                list.clear();
            }
            // Done with undo
            mSaveUndo = false;
        }
        else if (mUndoList.size() == 0)
        {
            mButtons.get(UNDO_COMMAND).renderFlag = false;
        }
    }

    /**
     * Shifts the world by a pixel delta and clamps it to the world limits. Only in MOVE_WORLD is
     * the result kept as the saved world position. Scrolling in other states only changes the
     * view, which saving and the MOVE toggle reset from mSaveWorldCoordinates.
     */
    private void moveScreen(float[] pixels)
    {
        mWorldCoordinates[0] += pixels[0];
        mWorldCoordinates[1] += pixels[1];
        addTransform();
        mWorldPosition.checkWorldLimit(spritePos, mWorldCoordinates);
        if (mState == STATE_MOVE_WORLD)
        {
            System.arraycopy(mWorldCoordinates, 0, mSaveWorldCoordinates, 0, 2);
        }
    }

	/**
	 * Scales the tracked input velocity by screen size, delta and the fourth velocity value, times
	 * 0.001. An x velocity of 0.5 with an 800-pixel width, delta 16 and a fourth value of 1 gives
	 * 6.4 pixels. NaN results become 0. inverse negates both values; world scrolling uses it,
	 * while object moves do not.
	 */
	private float[] getPixelMovement(float delta, float[] tmp, boolean inverse)
	{
        tmp[0] = mInputVelocity.velocity[0] * mScreenSize[0] * delta *
                        mInputVelocity.velocity[3] * 0.001f;
        if (Float.isNaN(tmp[0]))
        {
            tmp[0] = 0;
        }
		tmp[1] = mInputVelocity.velocity[1] * mScreenSize[1] * delta *
						mInputVelocity.velocity[3] * 0.001f;
        if (Float.isNaN(tmp[1]))
        {
            tmp[1] = 0;
        }
		
		// Reverse?
		if (inverse)
		{
			tmp[0] = -tmp[0];
			tmp[1] = -tmp[1];
		}
		
		return tmp;
	}

    private void saveUndoItem(int undo, Object data, Object destination, LinkedList<UndoItem> list)
    {
        list.add(new UndoItem(undo, data, destination));
    }

    /**
     * Takes every object out of the behavior controller so the editor alone updates and draws
     * them. The rocket flame, and objects that are neither GameObjectExternalizor nor the rocket,
     * go to mDiscardedObjects. The rest, apart from LevelEditor instances, go to mObjects, are
     * initialised if needed, and any MovingObject is registered with the AnimationEditor. The
     * editor itself stays in the controller.
     */
    protected void fetchEditObjects(GameInator g)
    {
        mObjects = new LinkedList<> ();
        mDiscardedObjects = new LinkedList<> ();
        LinkedList<SpriteObject> objects = g.getBehaviorController().getObjects();
        int size = objects.size();
        SpriteObject obj;
        for (int ii=0; ii < size; ii++)
        {
            obj = objects.get(ii);
            if ((!(obj instanceof GameObjectExternalizor) && !(obj instanceof PlayerRocket)) || obj.userId == RocketMania.ROCKET_FLAME)
            {
                g.getBehaviorController().removeBehaviorObject(obj);
                mDiscardedObjects.add(obj);
            }
            else if (!(obj instanceof LevelEditor))
            {
                g.getBehaviorController().removeBehaviorObject(obj);
                mObjects.add(obj);
                if (!obj.isInitialized())
                {
                    obj.initBehavior(g);
                    obj.setInitialized(true);
                }
                if (obj instanceof MovingObject)
                {
                    mAnimationEditor.addAnimation((MovingObject)obj);
                }
            }
        }
    }

    /**
     * Creates this editor's icons and the AnimationEditor's icons into the same mButtons table,
     * each set with its own listener, and joins their bounds into mEditIconBounds. The undo icon
     * starts hidden until a gesture is recorded.
     */
    private void addEditorIcons(GameInator g, Hashtable<String, TouchObject> buttons)
    {
        try
        {
            LinkedList<Bounds> boundsList = new LinkedList<> ();
            addEditorIcons(g, EDITOR_ICONS, EDITOR_ICON_NAMES, mButtons, boundsList, this);
            addEditorIcons(g, AnimationEditor.EDITOR_ICONS, AnimationEditor.EDITOR_ICON_NAMES, mButtons, boundsList, mAnimationEditor);
            mEditIconBounds = RectangleBounds.createBounds(boundsList);
            buttons.get(UNDO_COMMAND).renderFlag = false;
        }
        catch (OpenGLENException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates one sprite per id, gives it the command at the same index as its user variable, and
     * registers it with the behavior controller. Only TouchObjects get the listener and an
     * mButtons entry, but every icon's bounds are collected.
     */
    private void addEditorIcons(GameInator g, int[] IDs, String[] commands,
    							Hashtable<String, TouchObject> buttons, LinkedList<Bounds> boundslist,
    							TouchObject.ButtonListener listener) throws OpenGLENException
	{
    	SpriteObject obj;
		
		for (int ii=0; ii < IDs.length; ii++)
		{
			obj = g.getSpriteObject(IDs[ii], null, null);
			obj.setUserVariable(commands[ii]);
			obj.initBehavior(g);
			boundslist.add(obj.mBounds);
			g.getBehaviorController().addBehaviorObject(obj);
			if (obj instanceof TouchObject)
			{
				TouchObject to = (TouchObject)obj;  
				to.setButtonListener(listener);
				buttons.put(to.getUserVariable(), to);
			}
		}
	}

    /**
     * Writes the whole level. The world coordinates are first reset to the saved start, so the
     * on-screen tests in saveObject use the level's starting view. The object pass records the
     * rocket start, background links, transporter and event ids, moving-object data and capsule
     * totals. Teleporter limits and the goal need those totals, so parameters are written only
     * after the pass.
     */
    @Override
    public void write(GameInator g, OutputStream out, String key) throws IOException
    {
        LinkedList<SpriteObject> frameobjects = new LinkedList<> ();
        LinkedList<SpriteObject> positionobjects = new LinkedList<> ();
        // The totals are reset on each write, so repeated saves do not add up.
        mTotalBonus = 0;
        mTotalEnergy = 0;
        mTotalCapsules = 0;
        LinkedList<Teleporter> teleporters = new LinkedList<> ();
        float[] data;
        SpriteObject obj;
        String backnumber, back;
        int transporterID = 1;
        int eventID = 1;

        // Tidy up mWorldCoordinates
        mWorldCoordinates[0] = mSaveWorldCoordinates[0];
        mWorldCoordinates[1] = mSaveWorldCoordinates[1];

        for (int ii=0; ii < mObjects.size(); ii++)
        {
            obj = mObjects.get(ii);
            // startpos is stored as screen fractions plus z and z rotation: a rocket at x 400 on
            // an 800-pixel screen gives 0.5. The parameter is updated only if the level already
            // has one, and an array shorter than four slots is replaced by a new one.
            if (obj instanceof PlayerRocket)
            {
                float[] startpos = mLevelManager.getFloatParameter("startpos");
                if (startpos != null)
                {
                    if (startpos.length < 4)
                    {
                        startpos = new float[4];
                    }
                    startpos[0] = obj.spritePos[0]/mScreenSize[0];
                    startpos[1] = obj.spritePos[1]/mScreenSize[1];
                    startpos[2] = obj.spritePos[2];
                    startpos[3] = obj.spriteRotation[2];
                    mLevelManager.setFloatParameter("startpos", startpos);
                }
            }
            else if (obj instanceof BackgroundObject)
            {
                // A background is saved as a link to background<n>.dat, with n taken from the
                // background property or 1, rather than as an object.
                backnumber = mLevelManager.getProperty("background");
                if (backnumber == null)
                {
                    backnumber = "1";
                }
                back = "background" + backnumber + ".dat";
                if (mLinkFiles.contains(back))
                {
                    Log.d("GAMEINATOR", "Already contains property: " + back);
                }
                else
                {
                    mLinkFiles.add(back);
                }
            }
            else if (obj instanceof Transporter)
            {
                ((Transporter)obj).setTransporterID(transporterID++);
                // Transporters are renumbered 1, 2, 3 in mObjects order on every save.
                saveObject(obj, frameobjects, positionobjects, mObjects);
            }
            else
            {
                // Keep data if saving a moving object
                if (obj instanceof MovingObject)
                {
                    // Moving objects keep at least three data values, with the current z rotation
                    // at index 2. A two-value array {a, b} becomes {a, b, rotation}.
                    data = obj.getData();
                    if (data == null)
                    {
                        ((MovingObject)obj).createObjectData();
                        data = obj.getData();
                    }
                    if (data.length < 3)
                    {
                        float[] tmp = new float[3];
                        System.arraycopy(data, 0, tmp, 0, data.length);
                        data = tmp;
                    }
                    data[2] = obj.spriteRotation[2];
                    obj.setData(data);

                    // Save teleporters for some special treatment
                    if (obj.getType() == RocketManiaObjID.TELEPORTER_OBJ_ID)
                    {
                        teleporters.add((Teleporter)obj);
                    }
                }
                if (obj instanceof EnergyCapsule)
                {
                    try
                    {
                        EnergyCapsule ec = (EnergyCapsule) obj;
                        // Capsule points and energy are summed for the goal parameter, the nova
                        // limits and the teleporter limits.
                        mTotalBonus += ec.getTotalPoints(g);
                        mTotalEnergy += ec.getTotalEnergy(g);
                        mTotalCapsules += 1;
                    }
                    catch (OpenGLENException e)
                    {
                        throw new IllegalArgumentException(e);
                    }
                    // Event capsules also get ids 1, 2, 3 in the order they are met.
                    if (obj.getType() == RocketManiaObjID.EVENT_CAPSULE_OBJ_ID)
                    {
                        ((EventCapsule)obj).setEventID(eventID++);
                    }
                }
                // Save position data
                saveObject(obj, frameobjects, positionobjects, mObjects);
            }
        }

        // perform final tidying, energy capsules has been counted, time to 
        // store total energy needed for opening teleporter
        for (int ii=0; ii < teleporters.size(); ii++)
        {
            // This runs after the object pass because only then is mTotalEnergy complete. The
            // limit is written into the array that getData returns.
            teleporters.get(ii).getData()[Teleporter.ENERGY_LIMIT_INDEX] = mTotalEnergy * TELEPORTER_OPEN_RATIO;
        }

        // Write parameters
        writeParameters(out);
        
        // Save properties
        writeProperties(out);

        // Save links
        if (mLinkFiles.size() > 0)
        {
            LevelLoader.writeLinks(out, mLinkFiles);
        }

        // Save animations
        mAnimationEditor.writeAnimations(mObjects, out, mScreenSize);

        // Save frame objects
        LevelLoader.writeFrameObjects(g, out, frameobjects, mFrameNumber, mObjectsPerLine);

        // And position frame objects
        writePositionObjects(g, out, positionobjects, mObjectsPerLine, mScreenSize, mGroup);
    }

    /**
     * Sorts one object for writing. Grouped objects always go to the position list, so their group
     * stays together. Other objects go to the frame list if they are visible in mScreenBounds at
     * the starting view or are transporters or teleporters; the rest go to the position list.
     */
    private void saveObject(SpriteObject obj, LinkedList<SpriteObject> frameobjects,
								LinkedList<SpriteObject> positionobjects, LinkedList<SpriteObject> allobjects)
	{
        // Check if object is added to a group
        obj.addTransform();         // Really force checking position
        if (mGroup.getGroup(obj) != -1)
        {
            positionobjects.add(obj);
            return;
        }
    	boolean onScreen = !Bounds.isCulled(obj, mScreenBounds, obj.mCullRadius);
    	if (onScreen || obj instanceof Transporter || obj instanceof Teleporter)
    	{
    		frameobjects.add(obj);
    	}
    	else
    	{
    		positionobjects.add(obj);
    	}
	}

    /**
     * Copies each listed property the level manager has; nothing is written if none exist.
     */
    private void writeProperties(OutputStream out) throws IOException
    {
        Hashtable<String, String> properties = new Hashtable<> ();
        String pro;

        for (int ii=0; ii<SAVE_PROPERTIES.length; ii++)
        {
            pro = mLevelManager.getProperty(SAVE_PROPERTIES[ii]);
            if (pro != null)
            {
                properties.put(SAVE_PROPERTIES[ii], pro);
            }
        }
        if (properties.size() > 0)
        {
            LevelLoader.writeProperties(out, properties);
        }
    }

    /**
     * Runs one queued command. Only PLAY, UNDO and DELETE have actions here; other queued names
     * were already acted on in pressed() and fall through.
     */
    private void handleCommand(GameInator g, String command)
    {
        if (command.equalsIgnoreCase(PLAY_COMMAND))
        {
            play(g);
        }
        else if (command.equalsIgnoreCase(UNDO_COMMAND))
        {
            undo();
        }
        else if (command.equalsIgnoreCase(DELETE_COMMAND))
        {
            delete(g);   
        }
    }

    /**
     * Switches mode from a toggle icon, but only while objects are selected. An icon toggled on
     * sets selectmode, and toggled off sets unselectmode. Outside STATE_SELECTED a press changes
     * nothing here.
     */
    private void toggleSelectCommand(GameInator g, String property,
    									int selectmode, int unselectmode)
    {
        if (mState == STATE_SELECTED)
        {
        	TouchObject to = mButtons.get(property);
        	if (to instanceof ToggleObject)
        	{
	        	if (((ToggleObject)to).isSelected())
	        	{
                    setSelectedMode(selectmode, g, mSelectedObjects);
	        	}
	        	else
	        	{
                    setSelectedMode(unselectmode, g, mSelectedObjects);
	        	}
        	}
        }
    }

    /**
     * Hides the mode-specific icons, then shows what the new mode needs. Move mode shows the
     * rotate, linear animation, rotate animation and copy toggles, all unselected. Rotate and copy
     * show only their own toggle. The two animation modes show their toggle and ANIMTIME and start
     * the AnimationEditor on the first selected object, which must be a MovingObject. ANIMTIME can
     * only have been registered by the AnimationEditor icon set.
     */
    private void setSelectedMode(int selectmode, GameInator g, LinkedList<SpriteObject> selectedobjects)
    {
        mButtons.get(LINEARANIM_COMMAND).renderFlag = false;
        mButtons.get(ROTATE_COMMAND).renderFlag = false;
        mButtons.get("ANIMTIME").renderFlag = false;
        mButtons.get(ROTATEANIM_COMMAND).renderFlag = false;
        mButtons.get(COPY_COMMAND).renderFlag = false;
        mSelectedMode = selectmode;
        SpriteObject obj;
    	switch (selectmode)
    	{
        case SELECTED_ROTATE:
            mButtons.get(ROTATE_COMMAND).renderFlag = true;
            break;
        case SELECTED_MOVE:
            setSelectButtons(g, true, false);
            break;
    	case SELECTED_LINEAR_ANIM:
    		obj = selectedobjects.get(0);
            mAnimationEditor.startLinearEdit(g, (MovingObject)obj, LoadedAnimation.POSITION_OFFSET);
            mButtons.get("ANIMTIME").renderFlag = true;
            mButtons.get(LINEARANIM_COMMAND).renderFlag = true;
            break;
        case SELECTED_COPY:
            mButtons.get(COPY_COMMAND).renderFlag = true;
            break;
        case SELECTED_ROTATE_ANIM:
    		obj = selectedobjects.get(0);
            mAnimationEditor.startLinearEdit(g, (MovingObject)obj, LoadedAnimation.ROTATE_OFFSET);
            mButtons.get("ANIMTIME").renderFlag = true;
            mButtons.get(ROTATEANIM_COMMAND).renderFlag = true;
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid select mode: " + selectmode);
    	}
    }

    /**
     * Sets a button's visibility and, for toggle objects, its selected state.
     */
    private void selectButton(GameInator g, SpriteObject obj, boolean renderFlag, boolean selected)
    {
        TouchObject to;
        obj.renderFlag = renderFlag;
        if (obj != null)
        {
            if (obj.getType() == GameInatorObjID.TOGGLE_OBJECT_ID)
            {
                to = (TouchObject)obj;
                ((ToggleObject)to).setSelected(g, selected);
            }
        }
    }

    /**
     * Gives the four mode toggles the same visibility and selected state.
     */
    private void setSelectButtons(GameInator g, boolean renderflag, boolean selected)
    {
        selectButton(g, mButtons.get(ROTATE_COMMAND), renderflag, selected);
        selectButton(g, mButtons.get(LINEARANIM_COMMAND), renderflag, selected);
        selectButton(g, mButtons.get(ROTATEANIM_COMMAND), renderflag, selected);
        selectButton(g, mButtons.get(COPY_COMMAND), renderflag, selected);
    }

    /**
     * Writes each listed float parameter the level has. world becomes the saved world position
     * divided by screen size, so 1600, 0 on 800 pixels gives 2.0, 0. limit becomes mWorldLimit
     * with x values divided by width and y values by height. goal is rewritten in place with the
     * bonus share and total energy and stored back; the rest are written unchanged. world and
     * limit copy only pro.length values, so they keep the stored array length.
     */
    private void writeParameters(OutputStream out) throws IOException
    {
        Hashtable<String, float[]> properties = new Hashtable<> ();
        float[] pro;
        float[] limit;
        for (int ii=0; ii<SAVE_PARAMETERS.length; ii++)
        {
            pro = mLevelManager.getFloatParameter(SAVE_PARAMETERS[ii]);
            if (pro != null)
            {
                if (SAVE_PARAMETERS[ii].equals("world"))
                {
                    limit = new float[pro.length];
                    System.arraycopy(mSaveWorldCoordinates, 0, limit, 0, pro.length);
                    limit[0] /= mScreenSize[0];
                    limit[1] /= mScreenSize[1];
                    properties.put(SAVE_PARAMETERS[ii], limit);
                }
                else if (SAVE_PARAMETERS[ii].equals("limit"))
                {
                    limit = new float[pro.length];
                    System.arraycopy(mWorldLimit, 0, limit, 0, pro.length);
                    limit[0] /= mScreenSize[0];
                    limit[1] /= mScreenSize[1];
                    limit[2] /= mScreenSize[0];
                    limit[3] /= mScreenSize[1];
                    properties.put(SAVE_PARAMETERS[ii], limit);
                }
                else if (SAVE_PARAMETERS[ii].equals("goal"))
                {
                    pro[1] = mTotalEnergy;
                    pro[0] = (int)(mTotalBonus * TIME_BONUS_FACTOR);
                    properties.put(SAVE_PARAMETERS[ii], pro);
                    mLevelManager.setFloatParameter(SAVE_PARAMETERS[ii], pro);
                }
                else
                {
                    properties.put(SAVE_PARAMETERS[ii], pro);
                }
            }
        }
        if (properties.size() > 0)
        {
            LevelLoader.writeParameters(out, properties);
        }
    }

	/**
	 * Records touch events for the next frame; only ids of 0 or below are handled. Taps in the
	 * add-object strip or on editor icons are dropped, so a button press is not also an editing
	 * tap.
	 */
	@Override
	public void inputEvent(int id, int action, float[] event, long timestamp)
	{
		// Touch events only
		if (id > 0)
		{
			return;
		}
		
		switch(action)
		{
        case TAP:
            // Check that the touch event was not an icon click
            if ((mShowAddButtons && mFinger.getPosition()[1] < mCreateButtonHeight) ||
        			mEditIconBounds.isPointInside(mFinger.getPosition(), 0))
        	{
                break;
        	}
            // Mark as a tap event
            isTap = true;
            break;
        case LONGPRESS:
            // Mark as a long press
            isLongPress = true;
            break;
        // In move mode, touch down records what lies under the finger. An unselected object is
        // selected for the length of the touch and entered twice in mTouchDownObj.
        case TOUCH_DOWN:
            mIsTouch = true;
            mTouchDown[0] = event[0];
            mTouchDown[1] = event[1];

            // Track where we pressed and if any objects were selected
            if (mSelectedMode == SELECTED_MOVE)
            {
                SpriteObject obj;
                switch (mState)
                {
                case STATE_NEW_OBJECT:
                case STATE_WAITING:
                case STATE_SELECTED:
                    obj = checkSelectPosition(mFinger, mObjects);
                    if (obj != null)
                    {
                        mTouchDownObj.add(obj);
                        // If not part of selected objects, select it while touched
                        if (!mSelectedObjects.contains(obj))
                        {
                            selectObject(obj);
                            mTouchDownObj.add(obj);
                        }
                    }
                	break;
                }
            }
            break;
        // Touch up drops one entry. A second entry left behind marks an object selected only by
        // this touch, which is now unselected; an object that was selected before the touch stays
        // selected.
        case TOUCH_UP:
            mIsTouch = false;
            if (mTouchDownObj.size() > 0)
            {
                // Now unselect the object(s) if they weren't part of selected object list
                // at touch down
                mTouchDownObj.remove(0);
                if (mTouchDownObj.size() > 0)
                {
                    unSelectObject(mTouchDownObj.remove(0));
                }
            }
            break;
		}
    }

    @Override
    public void event(GameInator g, GameInator.Event e)
    {

    }

	/**
	 * Handles an icon press from the engine. Add-object toggles switch STATE_NEW_OBJECT on or off
	 * and return at once without queuing. MOVE toggles world dragging, and the rotate, animation
	 * and copy toggles change mode through toggleSelectCommand. Every command except add-object is
	 * then queued for handleCommand.
	 */
	@Override
	public void pressed(GameInator g, TouchObject button)
	{
        String command = button.getUserVariable();
        if (command != null)
        {
            ToggleObject to;
            // If we press an add object button, check which one is toggled to
            // set state to add object and set button renderflags correctly
            if (button instanceof ToggleObject)
            {
                to = (ToggleObject)button;
                if (command.startsWith(ADD_OBJECT_COMMAND))
                {
                    if (to.isSelected())
                    {
                        // Turning an add icon on hides all other add icons and keeps the selected
                        // one visible. Turning it off shows every unselected icon again, including
                        // this one.
                        setButtonsRenderflag(mNewObjectIcons.elements(), true, false);
                        setState(g, STATE_NEW_OBJECT);
                        mNewObjectID = button.userId;
                        Log.d("GAMEINATOR", "Object id " +  mNewObjectID);
                    }
                    else
                    {
                        setButtonsRenderflag(mNewObjectIcons.elements(), false, true);
                        // The state is set directly rather than through setState, so the selection
                        // is left as it is.
                        mState = STATE_WAITING;
                        mNewObjectID = -1;
                    }
                    return;
                }
                else if (command.equalsIgnoreCase(ROTATE_COMMAND))
                {
                    toggleSelectCommand(g, ROTATE_COMMAND, SELECTED_ROTATE, SELECTED_MOVE);
                }
                else if (command.equalsIgnoreCase(MOVE_COMMAND))
                {
                	ToggleObject move = (ToggleObject)mButtons.get(MOVE_COMMAND);
                	if (move.isSelected())
                	{
                        Log.d("GAMEINATOR", "Selected MOVE_WORLD, state is: " + mState);
                        unSelectObjects(g);
                		// Entering MOVE_WORLD drops the selection and puts the view back at the
                		// saved world position; moveScreen then updates that position as the world
                		// is dragged.
                		mState = STATE_MOVE_WORLD;
                        System.arraycopy(mSaveWorldCoordinates, 0, mWorldCoordinates, 0, mSaveWorldCoordinates.length);
                	}
                	else
                	{
                        Log.d("GAMEINATOR", "UNselected MOVE_WORLD, state set to: " + mOldState);
                        mState = STATE_WAITING;
                	}
                }
                else if (command.equalsIgnoreCase(LINEARANIM_COMMAND))
                {
                    toggleSelectCommand(g, LINEARANIM_COMMAND, SELECTED_LINEAR_ANIM, SELECTED_MOVE);
                }
                else if (command.equalsIgnoreCase(ROTATEANIM_COMMAND))
                {
                    toggleSelectCommand(g, ROTATEANIM_COMMAND, SELECTED_ROTATE_ANIM, SELECTED_MOVE);
                }
                else if (command.equalsIgnoreCase(COPY_COMMAND))
                {
                    toggleSelectCommand(g, COPY_COMMAND, SELECTED_COPY, SELECTED_MOVE);
                }
            }
            mCommands.add(command);
            Log.d("GAMEINATOR", "Pressed command: " + command + ", state= " + mState + ", mode= " + mSelectedMode);
        }
	}

    /**
     * Shows or hides toggles according to their selected state: selected ones get the first flag,
     * all others the second.
     */
    protected void setButtonsRenderflag(Enumeration<ToggleObject> elements, boolean selected, boolean unselected)
    {
        while (elements.hasMoreElements())
        {
            ToggleObject to = elements.nextElement();
            if (to.isSelected())
            {
                to.renderFlag = selected;
            }
            else
            {
                to.renderFlag = unselected;
            }
        }
    }

    /**
     * Rewrites the nova entries for every level in the world. The current level gets 70, 85 and
     * 100 percent of topscore; other levels keep their stored value, or 0,0,0 if they have none. A
     * top score of 1062 gives 743,902,1062.
     */
    private void writeNovaLimits(GameInator g, OutputStream out, int topscore) throws IOException
    {
        LevelManager lm = g.getLevelManager();
        int currentlevel = lm.getLevel();

        Hashtable<String, String> limitlist = new Hashtable<> ();
        String limit;
        for (int ii=1; ii<=lm.getLevelCount(); ii++)
        {
            limit = lm.getProperty("nova" + ii);
            if (currentlevel == ii)
            {
                limit = Integer.toString((int)(topscore * NOVA_LIMIT_1_RATIO)) + "," +
                            Integer.toString((int)(topscore * NOVA_LIMIT_2_RATIO)) + "," +
                            Integer.toString((int)(topscore * NOVA_LIMIT_3_RATIO));
                Log.d("GAMEINATOR","Adding limits for level: " + currentlevel + " : " + limit);
            }
            if (limit == null)
            {
                limit = "0,0,0";
            }
            limitlist.put("nova" + ii, limit);
        }
        LevelLoader.writeProperties(out, limitlist);
    }

    // Sorts objects into lists by filtered x position, ascending; grouped objects are
    // kept together in the list of the first group member found.
    private static LinkedList<LinkedList<SpriteObject>> sortByXAscending(LinkedList<SpriteObject> list, int culling, GroupHandler group)
    {
        LinkedList<LinkedList<SpriteObject>> returnlist = new LinkedList<> ();
        int pos1;
        int pos2;
        LinkedList<SpriteObject> outlist;

        float[] lp = new float[2];
        float[] op = new float[2];

        for (int ii=0; ii<list.size(); ii++)
        {
            SpriteObject obj = list.get(ii);

            boolean added = false;
            int jj;
            for (jj=0; jj<returnlist.size(); jj++)
            {
                SpriteObject listobject = returnlist.get(jj).getFirst();

                // Lists are keyed by the left edge (x minus cull radius) times culling, truncated.
                // With culling 5, edges 100.1 and 100.15 both give 500 and share a list, while
                // 100.3 gives 501.
                lp[0] = listobject.spritePos[0]-listobject.mCullRadius;
                pos1 = calculateFilterPos(lp, culling, 0);
                op[0] = obj.spritePos[0]-obj.mCullRadius;
                pos2 = calculateFilterPos(op, culling, 0);
                // Check if we should add the object to this pos list
                if (pos1 == pos2)
                {
                    addToGroup(obj, group, returnlist.get(jj), list);
                    added = true;
                    break;
                }
                // We should create a new list if the object X value is less than the
                // current position in array.
                else if (obj.spritePos[0] < lp[0])
                {
                    outlist = new LinkedList<> ();
                    returnlist.add(jj,  outlist);
                    addToGroup(obj, group, returnlist.get(jj), list);
                    added = true;
                    break;
                }
            }
            // An object to the right of every list, or the very first object, starts a new list at
            // the end. jj equals the old list count here, which is the new list's index.
            if (!added)
            {
                outlist = new LinkedList<> ();
                returnlist.add(outlist);
                addToGroup(obj, group, returnlist.get(jj), list);
            }
            // Placing a grouped object took its whole group, itself included, out of the list, so
            // the object after it now stands at this index.
            if (group.getGroup(obj) != -1)
            {
                ii--;
            }
        }
        return returnlist;
    }

    /**
     * A grouped object brings its whole group into the row and removes every member from the input
     * list, so later iterations never meet those members again.
     */
    private static void addToGroup(SpriteObject obj, GroupHandler group,
            LinkedList<SpriteObject> returnlist, LinkedList<SpriteObject> list)
    {
        int groupID = group.getGroup(obj);
        if (groupID != -1)
        {
            Log.d("GAMEINATOR","Sorting sprites for group: " + group + ", " + group.getGroup(groupID).size() + " sprites.");
            for (SpriteObject so : group.getGroup(groupID))
            {
                returnlist.add(so);
                list.remove(so);
            }
        }
        else
        {
            returnlist.add(obj);
        }
    }

    private static int calculateFilterPos(float[] values, float culling, int start)
    {
        return (int)(values[start] * culling);
    }

    /**
     * Writes objects as rows of the world-position section and writes nothing for an empty list.
     * After keeping only externalizable objects and sorting them, it writes the row count. Each
     * row then gets the first object's left edge over screen width, its y over screen height,
     * frame 1 and the object count, followed by each object's data separated by |. A row with left
     * edge 1600 and y 240 on 800 by 480 holding three objects begins 2.0 0.5 1 3.
     */
    public static void writePositionObjects(GameInator g, OutputStream out, LinkedList<SpriteObject> objects, int objectsperline, int[] screenSize, GroupHandler group)
                                                    throws IOException
	{
		if (objects.size() == 0)
		{
			return;
		}
        objects = LevelLoader.fetchExternalizeableObjects(objects);
        // Sort objects, first by position (x)
        LinkedList<LinkedList<SpriteObject>> sortedobjects = sortByXAscending(objects, 5, group);
		LinkedList<SpriteObject> templist;
		SpriteObject obj;
		int count;
		int frame = 1;
        LevelLoader.writeCommand(out, LevelLoader.TYPE_WORLDPOSITION_OBJECTS, sortedobjects.size());
        for (int ii=0; ii<sortedobjects.size(); ii++)
        {
            templist = sortedobjects.get(ii);
            obj = templist.getFirst();
			count = templist.size();
			out.write((Float.toString((obj.spritePos[0]-obj.mCullRadius)/screenSize[0]) + " " + Float.toString((obj.spritePos[1])/screenSize[1])
					+ " " + Integer.toString(frame) + " " + Integer.toString(count) + " ").getBytes());
			// Now save all objects in templist
			for (int jj=0; jj<count; jj++)
			{
				obj = templist.get(jj);
				if (jj>0)
				{
					out.write("|".getBytes());
				}
                ((GameObjectExternalizor)obj).write(g, out, Integer.toString(obj.userId));
                Log.d("GAMEINATOR", "Position: " + obj.spritePos[0]);
			}
            out.write(NEWLINE.getBytes());
		}
	}

    /**
     * Turns the level timeline into live objects for editing. With the world x moved to the end
     * limit, the first loop takes world-position definitions until the timeline returns null. Each
     * definition that produces more than one object gets a new group id, so those objects are
     * saved together. Frame objects and the remaining timeline objects follow; then the world x is
     * restored and the timeline's world-position list is replaced by an empty one.
     */
    private void createTimeLineObjects(GameInator g, float[] worldpos)
    {
        LevelTimeline timeline = g.getLevelManager().getLevelTimeline();
        try
        {
            float worldposx = worldpos[0];
            float worldposy = worldpos[1];
            // Position at end of level
            worldpos[0] = g.getWorldPosition().getWorldLimit()[2];
            ObjectDefinition def;
            List<SpriteObject> list = new ArrayList<>();

            while (true)
            {
                def = timeline.getWorldPositionObjects(worldpos, mScreenSize);
                if (def == null)
                {
                    break;
                }
                list.clear();
                g.getLevelManager().createObjects(g, def, mScreenSize, null, list);
                // Do we need to group the objects we just created?
                if (list.size()>1)
                {
                    mGroup.nextGroupID();
                    Log.d("GAMEINATOR","Created " + list.size() +" objects that are put in group.");
                    for (SpriteObject obj : list)
                    {
                        mGroup.addObject(mGroup.getGroupID(), obj);
                    }
                }
            }
            while (true)
            {
                def = timeline.getFrameObjects();
                if (def == null)
                {
                    break;
                }
                list.clear();
                g.getLevelManager().createObjects(g, def, mScreenSize, null, list);
            }
            g.getLevelManager().createTimelineObjects(g, mScreenSize);
            worldpos[0] = worldposx;
            g.getLevelManager().getLevelTimeline().setWorldPositionObjects(new LinkedList<>());
        }
        catch (OpenGLENException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Picks one object under the finger and returns null when there is no hit. Excluded classes
     * are skipped. Among hits, the lowest position z wins; on equal z, a hit closer in x or in y
     * replaces the current pick. For a finger at (100,100), equal-z hits at (90,100) and (105,100)
     * give the one at 105.
     */
    public SpriteObject checkSelectPosition(CircularBounds bounds, LinkedList<SpriteObject> objects)
    {
        SpriteObject obj;
        // Collect all objects under the finger
        int listsize = objects.size();
        LinkedList<SpriteObject> list = new LinkedList<> ();
        for (int ii=0; ii < listsize; ii++)
        {
            obj = objects.get(ii);

            // Check that we aren't dealing with an excluded object
            for (int jj=0; obj != null && jj < EXCLUDE_OBJECTS.length; jj++)
            {
                if (obj.getClass().getCanonicalName().equals(EXCLUDE_OBJECTS[jj].getClass().getCanonicalName()))
                {
                    obj = null;
                }
            }

            if (isInside(obj, bounds))
            {
                list.add(obj);
            }
        }
        obj = null;
        if (list.size() > 0)
        {
            float[] position;
            obj = list.removeFirst();
            position = bounds.getPosition();
            while (!list.isEmpty())
            {
                SpriteObject obj2 = list.removeFirst();
                if (obj2.position[2] < obj.position[2])
                {
                    obj = obj2;
                }
                else if (obj2.position[2] == obj.position[2])
                {
                    float x1diff = Math.abs(position[0] - obj2.position[0]);
                    float x2diff = Math.abs(position[0] - obj.position[0]);
                    float y1diff = Math.abs(position[1] - obj2.position[1]);
                    float y2diff = Math.abs(position[1] - obj.position[1]);
                    if (x1diff < x2diff || y1diff < y2diff)
                    {
                        obj = obj2;
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Tests the finger circle against the object's own bounds, rotated by minus its rotation. An
     * object without bounds is tested against the shared mTempBounds, sized from its width and
     * height and rotated by spriteRotation. A null object, which marks an excluded one, is never
     * inside.
     */
    private boolean isInside(SpriteObject object, CircularBounds bounds)
    {
        boolean inside = false;
        if (object == null)
        {
            return false;
        }

        if (object.mBounds != null)
        {
            // We have to rotate bounds to compare with objects rotation
            object.mBounds.rotate(2, -object.rotation[2]);
            inside = object.mBounds.isCircularInside(bounds);
        }
        // No bounds, use temporary rectangle bounds
        else
        {
            mTempBounds.setPosition(object.position);
            mTempBounds.setFromWidth(-object.width/2.0f, -object.height/2.0f,
                                         object.width, object.height);
            mTempBounds.rotate(2, object.spriteRotation[2]);
            inside = mTempBounds.isCircularInside(bounds);
        }
        return inside;
    }

    /**
     * Adds an object to the selection and swaps its material for a copy of mSelectedMaterial that
     * keeps the object's textures. The original material is saved at the same index in
     * mSaveMaterial. Selecting an object twice only logs.
     */
    protected synchronized void selectObject(SpriteObject selectedobject)
	{
        if (mSelectedObjects.contains(selectedobject))
        {
            Log.d("GAMEINATOR", "Already selected object.");
        }
        else
        {
            mSelectedObjects.add(selectedobject);

            if (selectedobject.material == null)
            {
                throw new IllegalArgumentException("Material is null.");
            }
            Texture2D[] t = selectedobject.material.texture;
            mSaveMaterial.add(selectedobject.material);
            selectedobject.material = new Material(mSelectedMaterial);
            selectedobject.material.texture = t;
        }
	}

    /**
     * Restores every selected object, removing index 0 each time so the loop runs once per object
     * present at entry. It then hides the mode icons and ANIMTIME, clears the animation selection,
     * and returns to WAITING and move mode.
     */
    protected synchronized void unSelectObjects(GameInator g)
	{
        int size = mSelectedObjects.size();
    	for (int ii=0; ii< size; ii++)
        {
            unSelectObject(0);
        }
        setSelectButtons(g, false, false);
        mButtons.get("ANIMTIME").renderFlag = false;
        mAnimationEditor.unselectAnimations(g);
        mState = STATE_WAITING;
        mSelectedMode = SELECTED_MOVE;
	}

    /**
     * Unselects by object; an object that is not selected is only logged.
     */
    protected synchronized void unSelectObject(SpriteObject obj)
	{
		// Check selected objects
		int ii = mSelectedObjects.indexOf(obj);
		if (ii == -1)
		{
			Log.d("GAMEINATOR", "Error unselecting object, not in selectedobjectslist");
            return;
		}
        unSelectObject(ii);
	}

    /**
     * Restores the saved material at the same index and removes the entry from both parallel
     * lists.
     */
    protected synchronized void unSelectObject(int ii)
    {
        if (mSelectedObjects.size() >= ii)
        {
            Material mat = mSaveMaterial.get(ii);
            SpriteObject obj = mSelectedObjects.get(ii);
            obj.material = mat;

            mSaveMaterial.remove(ii);
            mSelectedObjects.remove(ii);
        }
    }

    /**
     * Draws the selected objects with their selection material, in addition to handleObjects. In
     * linear animation mode the AnimationEditor also draws its own selected objects.
     */
    public synchronized void renderSelectedObjects(GameInator g, float delta)
    {
        for (int ii=0; ii < mSelectedObjects.size(); ii++)
        {
            SpriteObject obj = mSelectedObjects.get(ii);
            obj.addTransform();
            g.renderObject(obj, obj.mRenderPrio);
        }
        switch (mSelectedMode)
        {
        case SELECTED_LINEAR_ANIM:
            mAnimationEditor.renderSelectedObjects(g, delta);
            break;
        }
    }


    /**
     * One saved value for undo: its kind, the data to restore and the object to restore it on.
     * Only POSITION and ROTATION are accepted, and neither the data nor the destination may be
     * null.
     */
    public  class UndoItem
    {
        public static final int POSITION = 1;
        public static final int ROTATION = 2;

        int mUndo;
        Object mUndoData;
        Object mUndoDestination;
        public UndoItem(int undo, Object undodata, Object destination)
        {
            switch (undo)
            {
            case POSITION:
            case ROTATION:
                if (undodata == null || destination == null)
                {
                    throw new IllegalArgumentException("Parameter is null.");
                }
                mUndo = undo;
                mUndoData = undodata;
                mUndoDestination = destination;
                break;
            default:
                throw new IllegalArgumentException("Invalid undo: " + undo);
            }
        }
        public int getUndo()
        {
            return mUndo;
        }
        public Object getUndoData()
        {
            return mUndoData;
        }
        public Object getUndoDestination()
        {
            return mUndoDestination;
        }
    }

}
