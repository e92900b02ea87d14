/*
 * Runs the engine's level lifecycle and per-frame loop on top of the renderer runner. setup
 * records the screen size and makes sure the level manager has an object factory. initialize,
 * which needs a resolver first, builds the behavior controller and factory from scene properties,
 * reads the target dimension and pushes global properties. start then loads a level or restores
 * the current one. Each processFrame advances the level timeline, draws the back, middle and fore
 * queues that renderObject fills, delivers queued events, runs behaviors and collisions, and then
 * acts on user variables such as RESUME, BACK, RESTART, NEXT, START, EVENT and SPRITE. Touch, key
 * and billing callbacks feed the same input handler, variables and level loading.
 */
package com.symerex.gameengine;

import com.symerex.gameengine.behavior.BehaviorController;
import com.symerex.gameengine.behavior.BehaviorFactory;
import com.symerex.gameengine.behavior.implementation.BehaviorControllerImplementation;
import com.symerex.gameengine.behavior.implementation.BehaviorFactoryImplementation;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.gameengine.collision.RectangleBounds;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.input.InputEventListener;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.io.ObjectLoader;
import com.symerex.gameengine.io.SettingsLoader;
import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.level.HighScoreManager;
import com.symerex.gameengine.nibbler.ExitListener;
import com.symerex.gameengine.nibbler.MediaFactory;
import com.symerex.gameengine.nibbler.NibblerMediaPlayer;
import com.symerex.gameengine.nibbler.SoundFXFactory;
import com.symerex.gameengine.nibbler.SoundFXPlayer;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.sensor.SensorManager;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.ProfileInfo;
import com.symerex.openglen.RenderSetting;
import com.symerex.openglen.Renderer;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.nibbler.BaseCompatibilityRunner;
import com.symerex.openglen.nibbler.GamePadEvent;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.nibbler.UserEvent;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.objects.GLENObjectFactory;
import com.symerex.openglen.objects.GLParticleArray;
import com.symerex.openglen.primitive.Projection;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.Matrix;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Game Subsystem.
 * 
 *
 */
public abstract class GameInatorCore extends BaseCompatibilityRunner implements GameInator, GameService.ConnectionListener, InAppBilling.BillingResultListener{

	/** Clear all levels **/
	public static final int CLEAR_ALL_LEVELS = -1;
	
	/** Clear all worlds **/
	public static final int CLEAR_ALL_WORLDS = -1;	
	
	/** Clear the world level (the setvalues with "levels" parameter) **/
	public static final int CLEAR_LEVELS_INDEX = 1;	
	
	/** Clear the world index (the setvalues with "world" parameter) **/
	public static final int CLEAR_WORLD_INDEX = 0;		
	
	protected static final int DEFAULT_DIVISOR = 1;
	protected static final int DEFAULT_SHADING = 1;
	protected static final float DEFAULT_UMAX = 1.0f;
	protected static final float DEFAULT_VMAX = 1.0f;
	
	/** Return value from processFrame, -1 indicates that we need to exit application. */
	protected int mReturnValue = 0;
		
	/** Input handler for keycodes/touch. */
	protected SuperInputHandler mInput = new SuperInputHandler();
	
	/** Level manager */
	protected LevelManager mLevelManager = new SuperLevelManager();
	
	/** Current game services */
	protected Hashtable<String, GameService> mGameServices = new Hashtable<String, GameService>();
	
	/** Current Behavior controller. */
	protected BehaviorController mBehaviorController;
	
	/** Behavior factory. Used to create new objects for the level. */
	protected BehaviorFactory mBehaviorFactory;
	
	/** Default Behavior controller class. Creates a BehaviorControllerImplementation. */
	protected static final String DEFAULT_BEHAVIOR_CONTROLLER_CLASS = BehaviorControllerImplementation.class.getCanonicalName();
	
	/** Default BehaviorFactory class. Creates a BehaviorFactoryImplementation */
	protected static final String DEFAULT_BEHAVIOR_FACTORY_CLASS = BehaviorFactoryImplementation.class.getCanonicalName();
	
	/** HighScoreManager */
	protected HighScoreManager mHighScoreManager = new HighScoreManager();
	
	/** Game settings */
	protected GameSettings mSettings;
	
	/** Name of settings file */
	public static final String SETTINGS_NAME = "settings";
	
	/** Mod player **/
	protected NibblerMediaPlayer mModPlayer;
	
	/** Name of current mod **/
	protected String mModMusic;
	
	/** Sound FX player **/
	protected SoundFXPlayer mSFXPlayer;
	
	/** Wav player */
	protected NibblerMediaPlayer mWavPlayer;
	
	/** All soundFX samples, sfx ID is key */
	protected Hashtable<Integer, short[]> mSFXSamples = new Hashtable<Integer, short[]>();
	
	/** SFX sample number as track, sfx ID is key */
	protected Hashtable<Integer, Integer> mSFXTracks = new Hashtable<Integer, Integer>();	
	
	/** Queue for back rendering */
	protected LinkedList<GLBlitObject> mBackList = new LinkedList<GLBlitObject>();
	
	/** Queue for middle rendering, and the sorted copy of it */
	protected LinkedList<GLBlitObject> mMiddleList = new LinkedList<GLBlitObject>();
	/**
	 * Cleared and refilled in processFrame only when the current loader's sort flag is 1, so with
	 * sorting off it keeps whatever it last held.
	 */
	protected LinkedList<GLBlitObject> mSortedMidList = new LinkedList<GLBlitObject>();
	
	/** Queue for foreground rendering */
	protected LinkedList<GLBlitObject> mForeList = new LinkedList<GLBlitObject>();
	
	/** Loader of the current level */
	protected ObjectLoader mCurrentObjectLoader;
	/**
	 * Set through setResolver and required by initialize, which throws without it; it is also used
	 * to open mods and to count worlds when clearing scores.
	 */
	protected InputStreamResolver mResolver;
	
	/** Analytics instance */
	protected UserAnalytics mAnalytics;
	
	/** Sensor manager of current platform */
	protected SensorManager mSensorManager;
	
	/** UI Projection matrix */
	protected Projection mUIProjection = new Projection();	
	
	/** Projection used for level rendering */
	protected Projection mProjection = new Projection();
	
	/** Frame used as level start, used with timeline objects */
	protected int mLevelStartFrame = LEVEL_START_FRAME;
	
	/** Default level start frame */
	public static final int LEVEL_START_FRAME = 0;
	
	/** Ticks used as level start time, used with timeline objects */
	protected int mLevelStartTicks = LEVEL_START_TICKS;
	
	/** Default level start ticks */
	public static final int LEVEL_START_TICKS = 0;	
	
	/** Max ticks used for one frame */
	protected int mMaxTicks = MAX_TICKS_PER_FRAME;
	
	/** Default max ticks per frame */
	public static final int MAX_TICKS_PER_FRAME = 33000;
	
	/** User variables */
	protected Hashtable<String, String> mUserVariables = new Hashtable<String, String>();
	
	/** Float variables, special syntax */
	protected Hashtable<String, float[]> mUserFloatVariables = new Hashtable<String, float[]>();
	
	/** Gameinator events queue */
	protected LinkedList<Event> mNewEvents = new LinkedList<Event>();
	
	/** Gameinator events */
	protected Hashtable<String, Event> mEvents = new Hashtable<String, Event>();
	
	/** Gameinator event listeners */
	protected LinkedList<EventListener> mEventListeners = new LinkedList<EventListener>();
	
	/** Gameinator event listener queue */
	protected LinkedList<EventListener> mRemoveListeners = new LinkedList<EventListener>();
	
	/** Input listeners */
	protected LinkedList<InputEventListener> mInputListeners = new LinkedList<InputEventListener>();
	
	/** Used to set actual world coordinates, so we can scroll screen. */
	protected WorldPosition mWorldPosition = new WorldPosition();
	
	/** Screen resolution, available after calling setup */
	protected int[] mScreenDimension;
	
	/** Target resolution, set in scenefile */
	protected int[] mTargetDimension = new int[2];
	
	/** Screenbounds, calculate in setup */
	protected RectangleBounds mScreenBounds;
	
	/**
	 * Collects per-stage durations in microseconds from processFrame; every
	 * GAME_PROFILER_FRAMECOUNT frames the averages are logged and the profiler is reset.
	 */
	protected GameInatorProfiler mGameProfiler = new GameInatorProfiler();
	
	/** Timestamps used for profiling, in nanoseconds */
	long mTime;
	/**
	 * mTime and mTime2 take turns as the start and end stamp of each frame stage; a stage lasting
	 * 2,500,000 ns is recorded as 2500 after division by 1000.
	 */
	long mTime2;
	
	/** Profileinfo */
	private ProfileInfo mProfileInfo;
	
	/** Current version */
	protected String mVersion = "unknown";
	
	/** Previous version */
	protected String mPrevVersion = "unknown";
	
	protected String mUID;
	
	/** Editable preferences */
	protected EditPreferences mUserPreferences;
	
	/**
	 * Becomes true only in setVersion, when the stored version is missing or differs;
	 * checkClearLevels does nothing while it is false.
	 */
	protected boolean mUpdated = false;
	
	/**
	 * Set screen dimension. 
	 */
	@Override
	public void setup(Renderer renderer, InputStreamResolver resolver, int width, int height){
		// The superclass setup runs first, because the lines below read mRenderer, which this
		// class never assigns.
		super.setup(renderer, resolver, width, height);
		try{
			// The getter is used as a probe: if it throws IllegalStateException no factory exists
			// yet, so one bound to the renderer is installed; an existing factory is kept.
			mLevelManager.getObjectFactory();
		}catch(IllegalStateException ise){
			mLevelManager.setFactory(new GLENObjectFactory(mRenderer));
		}
		// Stored as {width, height}; sprite creation, setupWorld scaling and the screensize
		// analytics event all read it, so setup must come before them.
		mScreenDimension = new int[]{width, height};
		mScreenBounds = new RectangleBounds(0, 0, width, height);
		// processFrame reads frame ticks from this object, so setup has to run before the first
		// frame.
		mProfileInfo = mRenderer.getProfileInfo();
	}
	
	@Override
	public int[] getScreenDimension(){
		return mScreenDimension;
	}
	
	/**
	 * Get actual bounds given by the screen, not necessarily the resolution of the screen.
	 */
	@Override
	public RectangleBounds getScreenBounds(){
		return mScreenBounds;
	}	
	
	@Override
	public void setResolver(InputStreamResolver resolver){
		if (resolver == null){ throw new IllegalArgumentException("Resolver is null."); }
		mResolver = resolver;
	}

	/**
	 * Add pause objects (extra sprite, buttons, blurred background and level number) and pause the behavior controller.
	 * @param gameinator
	 * @param pauseList
	 * @param extra
	 */
	@Override
	public void displayPauseIcons(GameInator gameinator, LinkedList<SpriteObject> pauseList, int bgSprite, int extra, int levelNumberDigits){
		// Key codes and touch input recorded before the pause are dropped, so the pause objects
		// start from empty input.
		gameinator.getInputHandler().clearKeyCodes();
		gameinator.getInputHandler().clearTouchInput();		
		try{
			// An extra ID of 0 or less means no extra sprite, and a null result is skipped; the
			// button sprites below are added without a null check.
			if (extra > 0){
				SpriteObject spr = gameinator.getSpriteObject(extra, null, null);
				if (spr != null){
					pauseList.add(spr);
				}
			}
			// Add buttons
			pauseList.add(gameinator.getSpriteObject(RESTART_BUTTON, null, null));			
			pauseList.add(gameinator.getSpriteObject(BACK_BUTTON, null, null));
			pauseList.add(gameinator.getSpriteObject(PAUSE_OBJECT, null, null));
			
			// -1 means no background; the blur settings are written on the instance returned for
			// this pause only.
			if (bgSprite != -1){
				SpriteObject bg = gameinator.getSpriteObject(bgSprite, null, null);
				bg.material.materialShading = 7;
				bg.material.xBlurFactor = 0.6f;
				bg.material.yBlurFactor = 0.6f;
				pauseList.add(bg);
			}		
			
			if (levelNumberDigits > 0){
				// The digit count goes in as the one-element data array, and the result must be a
				// Number or the cast throws ClassCastException; the behavior is initialised before
				// setNumber writes the current level.
				com.symerex.gameengine.objects.Number n = (com.symerex.gameengine.objects.Number)gameinator.getSpriteObject(1202, null, new float[]{levelNumberDigits});
				n.initBehavior(gameinator);
				n.setNumber(gameinator.getLevelManager().getLevel());
				pauseList.add(n);
			}
			// The controller receives the objects in insertion order: extra, restart, back, pause
			// object, background, then level number.
			gameinator.getBehaviorController().pause(pauseList);
		}catch(OpenGLENException glen){
			// The checked exception is rethrown as an unchecked IllegalArgumentException, so
			// callers need no throws clause.
			throw new IllegalArgumentException(glen);
		}
	}
	
	/**
	 * Initialize game.
	 * @param analytics {@link UserAnalytics} instance to control analytics.
	 * @param sensorManager {@link SensorManager} of current platform.
	 */
	@Override
    public void initialize(UserAnalytics analytics, SensorManager sensorManager){
		// setResolver must run before initialize, because the level manager is handed the resolver
		// below.
		if (mResolver == null){ throw new IllegalArgumentException("InputStreamResovler must be set before calling initialize."); }
		if (sensorManager == null){ throw new IllegalArgumentException("SensorManager is null"); }
        mAnalytics = analytics;
        mSensorManager = sensorManager;
        // Setup level manager
        mLevelManager.setResolver(mResolver);
    	// Create behavior controller and factory
    	mBehaviorController = createBehaviorController();
    	mBehaviorFactory = createBehaviorFactory();
    	// Players are only created when absent, so an earlier player or a repeated initialize
    	// keeps the existing instance.
    	if (mModPlayer == null){
    		mModPlayer = MediaFactory.createPlayer("modplayer2");
    	}
		if (mSFXPlayer == null){
			mSFXPlayer = SoundFXFactory.createPlayer(16, 1, 44100, 1, 2);
		}        	
    	// Get target resolution, necessary
    		String targetdim = SceneDirector.getSceneProperty("targetdimension");
    		if (targetdim == null){ throw new IllegalArgumentException("Must specify property: targetdimension"); }
    		StringTokenizer st = new StringTokenizer(targetdim, ",");
    		mTargetDimension[0] = Integer.parseInt(st.nextToken());
    		mTargetDimension[1] = Integer.parseInt(st.nextToken());
    		if (mTargetDimension[0] <= 0 || mTargetDimension[1] <= 0){ throw new IllegalArgumentException("Invalid target dimension: " + mTargetDimension[0] + ", " + mTargetDimension[1]); }
    	// Setup global properties
    		LinkedList<String> global = new LinkedList<String>();
    		// Names and values are paired by index; a name "speed" with value "2" becomes the
    		// global property "#speed:2".
    		if (GAMEINATOR_GLOBAL_PROPERTIES_NAMES.length != GAMEINATOR_GLOBAL_PROPERTIES_VALUES.length){
    			throw new IllegalArgumentException("property arrays do not match.");
    		}
    		for(int i = 0; i < GAMEINATOR_GLOBAL_PROPERTIES_NAMES.length; i++){
    			global.add("#" + GAMEINATOR_GLOBAL_PROPERTIES_NAMES[i] + ":" + GAMEINATOR_GLOBAL_PROPERTIES_VALUES[i]);
    		}
    		getLevelManager().addGlobalProperties(global);
	}

	/**
	 * Check if we should clear any levels.
	 * @param versionTable List of versions (all versions to check)
	 * @param levelTable List of levels, must match a version from versionTable, comma-separated list. Valid integers are: 
	 * 					 <br>First number are world number, exception -1 = CLEAR_ALL_WORLDS
	 * 					 <br>Second and following numbers are levels in world, exception: -1 = CLEAR_ALL_LEVELS
	 * @param clearScores Score values used for cleared levels.
	 */
	protected void checkClearLevels(String[] versionTable, String[] levelTable, int[] clearScores, String highscorePrefs){
		// Runs only after a version change; each versionTable entry that equals the previous
		// version, ignoring case, clears the levelTable entry at the same index, so the tables
		// must line up.
		if (mUpdated){
			for(int i = 0; i < versionTable.length; i++){
				if (mPrevVersion != null && mPrevVersion.equalsIgnoreCase(versionTable[i])){
					clearLevels(levelTable[i], clearScores, highscorePrefs);
				}
			}
		}
	}
	
	/**
	 * Clear levels in comma-separated {@link String}.
	 * @param levelTable Comma-separatd {@link String}
	 */
	protected void clearLevels(String levelTable, int[] clearScore, String highscorePrefs){
		// Scores are kept per world under the world number as a string key, for example "2".
		EditPreferences prefs = PreferencesFactory.createEditPreferences(highscorePrefs);
		StringTokenizer st = new StringTokenizer(levelTable, ",");
		int[] levels = new int[st.countTokens()];
		// The array holds one slot per token; "2,3,5" fills {2, 3, 5}, meaning world 2 and levels
		// 3 and 5. Unless the world is -1, the table needs at least two numbers, since index 1 is
		// read next.
		parseVersion(levelTable, ",", levels);
		int world = levels[CLEAR_WORLD_INDEX];
		if (world == CLEAR_ALL_WORLDS){
			// Worlds are numbered from 1 in the keys, so a count of 3 removes "1", "2" and "3".
			int worlds = mLevelManager.getWorldCount(mResolver);
			for(int i = 0; i < worlds; i++){
				prefs.remove(Integer.toString(i+1));
			}
			prefs.commit();
		}else if (levels[CLEAR_LEVELS_INDEX] == CLEAR_ALL_LEVELS){
			// "2,-1" removes the whole score set of world 2 in one commit.
			prefs.remove(Integer.toString(world));
			prefs.commit();
		}else if (prefs.getPreferences().getStringSet(Integer.toString(world)) != null){
			// A world without stored scores has no score to cap, and save needs one.
			HighScoreManager h = new HighScoreManager();
			// The stored set is loaded into a private manager, so the shared mHighScoreManager is
			// not changed here.
			h.populate(prefs.getPreferences().getStringSet(Integer.toString(world)));
			// Check levels here
			for(int i = CLEAR_LEVELS_INDEX; i < levels.length; i++){
				HighScore score;
				// At least two clear scores are needed; {500, 3} builds HighScore(world, 0, 500,
				// 3) before its level is set, and otherwise a default HighScore is used.
				if (clearScore != null && clearScore.length > 1){
					score = new HighScore(world, 0, clearScore[0], clearScore[1]);
				}else{
					score = new HighScore();
				}
				score.setLevel(levels[i]);
				// A level's clear score is stored only where checkScore returns false; otherwise
				// the existing entry is left as it is.
				if (h.checkScore(world, levels[i], score) == false){
					h.putScore(score);
				}
			}
			// All levels of the world are written back in a single save after the loop.
			h.save(prefs, world);
		}
	}
	
	/**
	 * Parse separated numbers into an array, missing numbers are set to 0.
	 * @param version Versionstring
	 * @param token Separator used
	 * @param versionNumber Array that receives the parsed numbers.
	 */
	protected void parseVersion(String version, String token, int[] versionNumber){
		// With "1.2" and "." into an int[3], the result is {1, 2, 0}; tokens beyond the array
		// length are ignored, and a non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(version, token);
		for(int i = 0; i < versionNumber.length; i++){
			if (st.hasMoreTokens() == true){
				versionNumber[i] = Integer.parseInt(st.nextToken());
			}else{
				versionNumber[i] = 0;
			}
		}
	}	
	
	/**
	 * Get levelmanager.
	 * @return
	 */
	@Override
	public LevelManager getLevelManager(){
		return mLevelManager;
	}
	
	// Controller
	/**
	 * Get current behavior controller.
	 */
	@Override
	public BehaviorController getBehaviorController(){
		// Stays null until initialize has run, so any earlier call throws.
		if (mBehaviorController == null){ throw new IllegalStateException("BehaviorController not created."); }
		return mBehaviorController;
	}
	
	/**
	 * Get active input controller.
	 */
	@Override
	public InputHandler getInputHandler() {
		if (mInput == null){ throw new IllegalStateException("InputController is not created."); }
		return mInput;
	}		

	/**
	 * Get {@link SpriteObject} given ID and position, from the level manager.
	 * 
	 * @param ID Spriteobject ID
	 * @param position Position in x,y or null if you want to keep default position.
	 * @return {@link SpriteObject}
	 */
	@Override
	public SpriteObject getSpriteObject(Integer ID, float[] position, float[] data) throws OpenGLENException{
		// Passes the screen dimension from setup; a null position keeps the sprite's default
		// position.
		return mLevelManager.getSpriteObject(this, ID, mScreenDimension, position, data);
	}		

	@Override
	public void releaseSpriteObject(SpriteObject obj){
		mLevelManager.releaseSpriteObject(obj);
	}	
	
	@Override
	public void releaseAnimation(Animation3D anim){
		mLevelManager.releaseAnimation(anim);
	}	
	
	/**
	 * Create behaviorcontroller from the class and object count set in the scene properties.
	 * @return
	 */
	private BehaviorController createBehaviorController() {
		String controller = SceneDirector.getSceneProperty("behavior_controller_class");
		if (controller == null){
			Log.v(TAG, "No behaviorcontroller class set, using default: " + DEFAULT_BEHAVIOR_CONTROLLER_CLASS); 
			controller = DEFAULT_BEHAVIOR_CONTROLLER_CLASS;
		}
		
		// The object count is required and parsed as an int; a non-numeric value throws
		// NumberFormatException.
		String objCount = SceneDirector.getSceneProperty("controller_object_count");
		if (objCount == null){
			throw new IllegalArgumentException("Must set 'controller_object_count'");
		}
		
		// Created by reflection; a class that is not a BehaviorController fails with
		// ClassCastException.
		mBehaviorController = (BehaviorController)createClass(controller);
		
		// The collision handler property is passed as read, so it may be null when the scene does
		// not set it.
		mBehaviorController.create(SceneDirector.getSceneProperty("collision_handler_class"), Integer.parseInt(objCount));
    		return mBehaviorController;
	}

	/**
	 * 
	 * @param classname
	 * @return
	 */
	private Object createClass(String classname){
		Class<?> myClass;
		try {
			// The class needs an accessible no-argument constructor; each reflective failure is
			// logged and rethrown as IllegalArgumentException.
			myClass = Class.forName(classname);
			return myClass.newInstance();
		} catch (ClassNotFoundException cnfe) {
			Log.d(TAG, "Could not create class " + classname);
			throw new IllegalArgumentException(cnfe);
		} catch (InstantiationException ie) {
			Log.d(TAG, "Could not instantiate class " + classname);			
			throw new IllegalArgumentException(ie);
		} catch (IllegalAccessException ia) {
			Log.d(TAG, "Could not access class " + classname);			
			throw new IllegalArgumentException(ia);
		}
	}
	
	/**
	* Create factory for behaviors. Used to create different objects.
	* @return
	* @see BehaviorFactory
	*/
	private BehaviorFactory createBehaviorFactory(){
		String factory = SceneDirector.getSceneProperty("behavior_factory_class");
		if (factory == null){Log.d(TAG, "No BehaviorFactory class is set, using default: " + DEFAULT_BEHAVIOR_FACTORY_CLASS); factory = DEFAULT_BEHAVIOR_FACTORY_CLASS; }
		mBehaviorFactory = (BehaviorFactory)createClass(factory);
		return mBehaviorFactory;
	}
	
	/**
	* @param levelname Name of level, or null to get selected level.
	* @throws IOException 
	* @throws OpenGLENException 
	*/
	@Override
	public void loadLevel(String levelname, InputStreamResolver resolver) throws IOException, OpenGLENException{		
		// Reloading the selected level (null name, with world and level both set) first goes
		// through billing: purchaseLevel is asked and the method returns, and the load happens
		// later when onResult sets START, which checkVariables turns into startLevel. Without
		// billing the level loads at once.
		if (levelname == null && mLevelManager.getWorld() != -1 && mLevelManager.getLevel() != -1){
			InAppBilling billing = getBilling();
			if (billing != null){
				int level = mLevelManager.getLevel();
				int world = mLevelManager.getWorld();
				billing.purchaseLevel(world, level, this);
				return;
			}else{
				Log.w("GAMEINATOR", "Billing is null.");
			}
		}
		loadLevelInternal(levelname, resolver);
	}
	
	protected void startLevel(){
		// START is removed first so checkVariables does not start the level again next frame;
		// startLevel calls the internal loader directly, skipping the billing check in loadLevel.
		mUserVariables.remove("START");
		try{
			loadLevelInternal(null, null);
		}catch(OpenGLENException glene){
			throw new RuntimeException(glene);
		}catch(IOException ioe){
			throw new RuntimeException(ioe);
		}
	}
	
	private void loadLevelInternal(String levelname, InputStreamResolver resolver) throws IOException, OpenGLENException{
		// The caller's game state is restored after loading, and 3 is held only while loading
		// runs; if loading throws, the state remains 3.
		int saveState = mGameState;
		// Loading state
		mGameState = 3;
		// Leftover listeners are only logged, not removed, so they stay registered for the new
		// level.
		if (mEventListeners.size() > 0){
			Log.w("GAMEINATOR", "EventListeners: " + mEventListeners.size());
		}
		// Old behaviors, objects, key codes and world position are dropped before the new level is
		// read, so nothing from the previous level survives into it.
		mBehaviorController.clear();
		mLevelManager.destroyObjects();
		mInput.clearKeyCodes();
		mWorldPosition.clear();
		
		// The returned loader replaces the previous one and is the source for sound samples,
		// projections and render settings below.
		mCurrentObjectLoader = mLevelManager.loadLevel(levelname, resolver, mRenderer, mTargetDimension);
			// addSoundFX copies samples only while none are stored, so the samples of the first
			// loaded level stay in use for all later levels.
			addSoundFX();
		// setupWorld reads parameters of the level just loaded, so it must follow loadLevel.
		setupWorld();
		mLevelManager.setupLevelTimeline(mLevelStartFrame, mLevelStartTicks);
		getBehaviorController().reset();
		// The level's "mod" property starts its music; modPlayer does not reopen a mod that is
		// already the current one.
		String modName = getLevelManager().getProperty("mod");
		if (modName != null){
			modPlayer(modName);
		}
		
		prepareRendering(mCurrentObjectLoader);
		// Render queues are emptied after the projection is set, so objects queued for the old
		// level are not drawn.
		clearRenderLists();
		// send pageview
		String page = levelname;
		if (page == null){
			page = SceneDirector.getSceneProperty("LEVEL_FILENAME");
		}
		String wpath = mLevelManager.getWorldPath();
		if (wpath.length() > 0){
			page = wpath + ":" + page;
		}
		getUserAnalytics().hitAppPage(page);
		mGameState = saveState;
	}
	
	private void addSoundFX(){
		if (mSFXSamples.size() <= 0){
			// Tracks are numbered from 0 in enumeration order; the key and element enumerations
			// are advanced together, pairing each ID with its buffer and its track, and each
			// buffer is written to that track.
			int track = 0;
			Hashtable<Integer, short[]> samplesList = mCurrentObjectLoader.getSoundFXSamples();
			Enumeration<short[]> buffers = samplesList.elements();
			Enumeration<Integer> IDs = samplesList.keys();
			while(buffers.hasMoreElements()){
				Integer ID = IDs.nextElement();
				short[] samples = buffers.nextElement();
				mSFXSamples.put(ID, samples);
				mSFXTracks.put(ID, track);
				mSFXPlayer.write(track, samples);
				track++;
			}
		}
	}
	
	/**
	 * Used both after a level load and by start when an existing level is resumed.
	 */
	public void prepareRendering(ObjectLoader loader){
		setupProjection(loader);
		setRenderSetting(loader);	
		// The clear uses the render setting just filled from the loader.
		RenderSetting settings = mRenderer.getRenderSetting();
		// Clear color and depth buffers
		mRenderer.getGraphicsUtilities().clearBuffer(16640, settings.getClearDepth(), settings.getClearColor(), 0, settings.getClearStencil());						
	}
	
	/**
	 * The sorted middle list is not cleared here; processFrame clears it before each sort.
	 */
	protected void clearRenderLists(){
		mBackList.clear();
		mMiddleList.clear();
		mForeList.clear();
	}
	
	protected void setupWorld(){
		mWorldPosition.clear();
		// World values are fractions of the screen; {0.5, 2} on an 800x480 screen become {400,
		// 960}, written back into the returned array.
		float[] world = getLevelManager().getFloatParameter("world");
		if (world != null){
			world[0] = world[0] * mScreenDimension[0];
			world[1] = world[1] * mScreenDimension[1];
			mWorldPosition.setCoordinates(world);
			mWorldPosition.setWorldStart(world[0], world[1], 0);
		}
		
		float[] scroll = getLevelManager().getFloatParameter("scroll");
		if (scroll != null){
			// Scroll limits are passed unscaled, unlike world and limit.
			mWorldPosition.setScrollLimits(scroll, 0);
		}
		float[] limit = getLevelManager().getFloatParameter("limit");
		if (limit != null){
			// Limit entries alternate x and y: even indexes are scaled by width, odd ones by
			// height, and -1 stays unscaled. {-1, 1.5, 2, -1} on 800x480 becomes {-1, 720, 1600,
			// -1}.
			for(int i = 0; i < limit.length; i++){
				if (limit[i] != -1){
					limit[i] = limit[i] * mScreenDimension[(i&1)];
				}
			}
			mWorldPosition.setWorldLimit(limit);
		}		
	}
	
	@Override
	public void destroy(){
		// Settings are saved and dropped, so start builds them anew. The SFX player is released
		// and nulled so initialize creates a new one; the mod player is only stopped.
		super.destroy();
		if (mSettings != null){
			mSettings.saveSettings(this);
			mSettings = null;
		}
		if (mModPlayer != null){
			mModPlayer.stop();
			mModMusic = null;
		}
		
		if (mSFXPlayer != null){
			mSFXPlayer.stop();
			mSFXPlayer.release();
			mSFXPlayer = null;
		}
		
		if (mLevelManager != null){
			mLevelManager.destroyObjects();
		}
		MediaFactory.release(null);
		Enumeration<GameService> list = mGameServices.elements();
		while(list.hasMoreElements()){
			list.nextElement().onDestroy();
		}
	}
	
	@Override
    public void playSoundFX(int ID){
		// Maps the sound ID to the track assigned in addSoundFX; an unknown ID is only logged.
		Integer id = mSFXTracks.get(ID);
		if (id != null){
			mSFXPlayer.play(id.intValue());
		}else{
			Log.e("GAMEINATOR", "Sound FX " + ID + " does not exist");
		}
	}

	/**
	 * Play mod, or control playback with "stop", "pause" or "resume".
	 * @param name Mod to play or playback command.
	 */
	@Override
	public void modPlayer(String name) {
		// The commands are matched, ignoring case, before a name is treated as a mod. Stop clears
		// the current name so the same mod can be opened again. A null name throws
		// NullPointerException.
		if (name.equalsIgnoreCase("stop")){
			mModPlayer.stop();
			mModMusic = null;
		}else if (name.equalsIgnoreCase("pause")){
			mModPlayer.pause();
		}else if (name.equalsIgnoreCase("resume")){
			mModPlayer.play();
		}else{
			try {
				// A mod whose name equals the current one, ignoring case, is not reopened; if open
				// fails, the previous name is kept.
				if (mModMusic == null || mModMusic.equalsIgnoreCase(name) == false){
					mModPlayer.open(name, mResolver);
					mModPlayer.play();
					mModMusic = name;
				}
			} catch (IOException e) {
				Log.d("GAMEINATOR", "Could not start mod: " + name);
				Log.d("GAMEINATOR", e.toString());
			}	
		}
	}
	
	/**
	 * Queue object for rendering.
	 * @param blit Object to render
	 * @param prio 0 = foreground, 1 = middle, 3 = back
	 */
	@Override
	public void renderObject(GLBlitObject blit, int prio){
		// Queues are emptied after every frame's drawing, so an object must be queued again each
		// frame to stay visible; any value other than the three constants throws.
		switch(prio){
			case FOREGROUND:{
				mForeList.add(blit);
				break;
			}
			case MIDDLE:{
				mMiddleList.add(blit);
				break;
			}
			case BACKGROUND:{
				mBackList.add(blit);
				break;
			}
			default:{
				throw new IllegalArgumentException("Invalid renderprio: " + prio);
			}
		}
	}
	
	@Override
	public void renderParticles(GLParticleArray particles, int prio){
		throw new IllegalArgumentException("Not implemented");
	}
	
	/**
	 * Setup current projection {@link Matrix}, both regular and ortho.
	 * If UI projection is set, calculate projection from the set data.
	 */
	private void setupProjection(ObjectLoader loader){
		
		// The loader's projection is scaled into the reused mProjection, and the perspective
		// matrix is reset to identity before the renderer takes the projection.
		Projection projection = loader.getProjection();
		setProjectionData(projection, mProjection);
		Matrix.setIdentityM(mPerspectiveMatrix, 0);
        mRenderer.setProjection(mProjection);
		
        // A new UI projection is made each time the loader has one; when it has none, the field is
        // null and processFrame draws the foreground with the level projection.
        mUIProjection = loader.getUIProjection() != null ? new Projection() : null;
        if (mUIProjection != null){
        	// Scaled into a copy, so the loader's UI projection keeps the values it was read with
        	// and a start after a pause scales them once again, not twice.
        	setProjectionData(loader.getUIProjection(), mUIProjection);
        }
	}
	
	protected void setProjectionData(Projection projection, Projection destination){
		
		// Type 0 scales the first four entries by the screen size: {-0.5, 0.5, -1, 1, 1, 100} on
		// 800x480 becomes {-400, 400, -480, 480, 1, 100}. Type 1 is copied unchanged. For other
		// types only the type is set, and the destination values stay as they were.
		float[] frustum = projection.getProjection();
		float[] destData = destination.getProjection();
		
		int type = projection.getType();
		destination.setType(type);
		switch(type){ 
			case 0:{
				// Frustum given relative to screen size
				destData[0] = frustum[0] * mWidth;
				destData[1] = frustum[1] * mWidth;
				destData[2] = frustum[2] * mHeight;
				destData[3] = frustum[3] * mHeight;
				destData[4] = frustum[4];
				destData[5] = frustum[5];				
				break;
			}
			case 1:{
				destData[0] = frustum[0];
				destData[1] = frustum[1];
				destData[2] = frustum[2];
				destData[3] = frustum[3];
				destData[4] = frustum[4];
				destData[5] = frustum[5];				
				break;
			}
		}
	}
	
	private void setRenderSetting(SettingsLoader settings){
		// Copies the loader's clear, depth and cull values into the renderer's render setting,
		// which prepareRendering then reads.
		RenderSetting rs = mRenderer.getRenderSetting();
		rs.setClearColor(settings.getClearColor());
		rs.setClearDepth(settings.getClearDepth());
		rs.setDepthFunc(settings.getDepthFunc());
		rs.setDepthRangeFar(settings.getDepthRangeFar());
		rs.setDepthRangeNear(settings.getDepthRangeNear());	
		rs.setClearFunction(settings.getClearFunc());
		rs.setDepthFunc(settings.getDepthFunc());
		rs.setCullFace(settings.getCullFace());
	}
	
	/**
	 * Render scene and run one frame of game logic.
	 */
	@Override
	public int processFrame(Object object) {
		// Frame ticks are capped at mMaxTicks, so 50000 becomes 33000 by default; zero is only
		// warned about and still used.
		int ticks = mProfileInfo.getFrameTicks();
		if (ticks > mMaxTicks){
			ticks = mMaxTicks;
		}else{
			if (ticks == 0){
				Log.w("GAMEINATOR", "Warning! Frameticks = 0");
			}
		}
		mRenderer.beginFrame();
		mTime = System.nanoTime();
		try{
			// The timeline advances by one frame and the capped ticks, and then any timeline
			// objects that are due are created.
			mLevelManager.updateTimeLine(1, ticks);
			mLevelManager.createTimelineObjects(this, mScreenDimension);
		}catch(OpenGLENException glene){
			throw new IllegalArgumentException(glene);
		}
		// **** Add objects to renderlist ****
		mTime2 = System.nanoTime();
		mGameProfiler.addTimeline((int)((mTime2-mTime)/1000));
		// Drawing order is back, then middle, then particles, then foreground.
		mRenderer.renderGLBlitObjects(mBackList);
		
		// Sort middle objects on z
		if (mLevelManager.getObjectLoader().getSort() == 1){
			mSortedMidList.clear();
			sortRenderList(mMiddleList, mSortedMidList);
			mRenderer.renderGLBlitObjects(mSortedMidList);
		}else{
			mRenderer.renderGLBlitObjects(mMiddleList);
		}

		// Particles are only drawn while the behavior controller is RUNNING.
		if (mBehaviorController.getState() == BehaviorController.RUNNING){
			mRenderer.renderGLParticleArray(mLevelManager.getParticleAnimations());
		}
		
		// Set projection for UI
		if (mUIProjection != null){
			mRenderer.setProjection(mUIProjection);
			// Add UI
			mRenderer.renderGLBlitObjects(mForeList);
			// Set regular projection
			mRenderer.setProjection(mProjection);
		}else{
			mRenderer.renderGLBlitObjects(mForeList);
		}
		
		// Queues are cleared right after drawing and before behaviors run, so anything queued
		// during this frame's behavior and collision steps is drawn at the start of the next
		// processFrame.
		clearRenderLists();
		mTime = System.nanoTime();
		mGameProfiler.addOpenGLENRender((int)((mTime-mTime2)/1000));		
		// **** Send queued events ****
		checkNewEvent(mNewEvents);
		// **** Move and handle objects ****
		mBehaviorController.handleObjects(this, ticks);
		// Removals requested during event dispatch or behavior handling are applied here, after
		// those loops have finished with mEventListeners.
		removeEventListeners(mRemoveListeners);
		mTime2 = System.nanoTime();
		mGameProfiler.addBehavior((int)((mTime2-mTime)/1000));		
		// **** Check for collisions ****
		mBehaviorController.checkCollision(this, ticks);
		mTime = System.nanoTime();		
		mGameProfiler.addCollision((int)((mTime-mTime2)/1000));		
		// **** Nothing more, end frame ****
		mRenderer.endFrame();
		// Buffers are swapped here only when an EGL renderer exists.
		if (mEglRenderer != null){
			mEglRenderer.swapBuffers();
		}		
		mTime2 = System.nanoTime();
		mGameProfiler.addSwapBuffers((int)((mTime2-mTime)/1000));		

		// **** Check variables ****
		checkVariables();
		
		// Lets see how long it take to run
		mGameProfiler.increaseFrameCount();
		// Every 2000 frames profile data is logged and reset; for example, 100000 culled objects
		// are reported as 50 per frame through integer division.
		if (mGameProfiler.getFrameCount() >= GAME_PROFILER_FRAMECOUNT){
			Log.logProfileInfo(TAG, mProfileInfo, 1);
			mProfileInfo.reset();
			Log.d("GAMEINATOR", "Culled: " + SpriteObject.mCulled / GAME_PROFILER_FRAMECOUNT + " objects per frame, total: " + SpriteObject.mCulled);
			SpriteObject.mCulled = 0;
			Log.d("GAMEINATOR", mGameProfiler.getCurrentAverage());
			mGameProfiler.reset();
		}
		// Stays 0 unless exit ran without an exit listener, which sets -1.
		return mReturnValue;
	}
	
	public static final int GAME_PROFILER_FRAMECOUNT = 2000;
	
	/**
	 * Insertion sort by z: each object goes before the first entry with a larger z, so equal z
	 * keeps queue order. Objects with z 5, 2, 5, 1 come out as 1, 2, 5, 5.
	 */
	private void sortRenderList(LinkedList<GLBlitObject> source, LinkedList<GLBlitObject> result){
		
		Iterator<GLBlitObject> i = source.iterator();
		while(i.hasNext()){
			GLBlitObject next = i.next();
			if (result.size() == 0){
				result.add(next);
			}else{
				int size = result.size();
				for(int a = 0; a < size; a++){
					if (next.position[2] < result.get(a).position[2]){
						result.add(a, next); next = null; break;
					}
				}
				if (next != null){
					result.add(next);
				}
			}
		}
	}
	
	@Override
	public int getPrioLevels(){
		// Matches the three render queues: foreground, middle and background.
		return 3;
	}	

	/**
	 * Start game engine when it's ready.
	 */
	@Override
	public void start() {
		try{
			super.start();
			// Settings are created and applied only once, until destroy clears them.
			if (mSettings == null){
				mSettings = new GameSettings(SETTINGS_NAME);
				mSettings.applySettings(this);
			}
			getUserAnalytics().sendEvent("screensize", Integer.toString(mScreenDimension[0]) + "," + Integer.toString(mScreenDimension[1]), null, null);
			// Start level
	        String creditlevel = SceneDirector.getSceneProperty("credit");
	        // The credit property is required even when a popped level is loaded instead.
	        if (creditlevel == null){ throw new IllegalArgumentException("Property credit is not set in scenefile."); }
	        // With no behavior objects and no loader, this is a first start: the last stacked
	        // level is loaded, or the credit level when the stack is empty. Otherwise the current
	        // level is kept, its textures are restored and projections and render settings are
	        // applied again.
	        if (mBehaviorController.getObjects().size() == 0 && mCurrentObjectLoader == null){
	        	String oldlevel = mLevelManager.popLevel(null);
	        	if (oldlevel != null){
	        		loadLevel(oldlevel, null);
	        	}else{
	        		loadLevel(creditlevel, null);
	        	}
	        }else{
	        	mCurrentObjectLoader.restoreTextures(mLevelManager.getResolver());
	        	prepareRendering(mCurrentObjectLoader);
	        }
		}catch(IOException ioe){
			throw new IllegalArgumentException(ioe);
		}catch(OpenGLENException glene){
			throw new IllegalArgumentException(glene);
		}
	}

	/**
	 * Handle touch down, updates {@link SuperInputHandler} data.
	 */
	@Override
	public boolean touchDown(int id, float x, float y, long time) {
		// Touch IDs 0 to 3 are handled; other IDs return false and change nothing.
		if (id < 4){
			// Ensure that we remove non existing events
				mInput.mMoveCount++;
			// Calculate and store data
				float nX = x / mWidth;
				float nY = y / mHeight;
			// Update data
				SuperInputHandler.TouchInputData input = mInput.touchData[id];
				input.mNormalized[0] = nX;
				input.mNormalized[1] = nY;
				input.mPreviousNormalized[0] = nX;
				input.mPreviousNormalized[1] = nY;
				// The touch count is raised to the highest pressed ID plus 1, so a down on ID 2
				// with count 0 sets it to 3.
				if (mInput.mTouchCount <= id){
					mInput.mTouchCount = id + 1;
				}
				// Both times start at the down time, so the first move's time delta is measured
				// from the touch down.
				input.mTouchDownTime = time;
				input.mTouchTime = time;
				input.mTouchDownNormalized[0] = nX;
				input.mTouchDownNormalized[1] = nY;
				input.mPosition[0] = x;
				input.mPosition[1] = y;
				input.mTouchDown[0] = x;
				input.mTouchDown[1] = y;
				sendInputEvent(id, InputEventListener.TOUCH_DOWN, input.mPosition, time);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Action codes are InputEventListener's TAP, LONGPRESS, TOUCH_DOWN and TOUCH_UP. Listeners receive the stored position
	 * of touchID, not the position argument.
	 */
	private void sendInputEvent(int touchID, int action, float[] position, long time){
		// The size is read once, so a listener added during dispatch is not called for this event.
		int size = mInputListeners.size();
		for(int i = 0; i < size; i++){
			mInputListeners.get(i).inputEvent(touchID, action, mInput.touchData[touchID].mPosition, time);
		}
	}
	
	/**
	 * Check if there's any new events.
	 */
	private void checkNewEvent(LinkedList<Event> events){
		// The size is checked on every pass, so events queued while listeners run are delivered in
		// the same drain.
		while(events.size() > 0){
			sendEvent(events.remove());
		}
	}
	
	private void sendEvent(Event event){
		// The size is read on every pass, so a listener added during event() also receives the
		// current event; removals are deferred through mRemoveListeners.
		for(int i = 0; i < mEventListeners.size(); i++){
			mEventListeners.get(i).event(this, event);
		}
	}
	
	/** 
	 * Remove {@link EventListener} from list.
	 * @param remove {@link LinkedList} with event listeners
	 */
	private void removeEventListeners(LinkedList<EventListener> remove){
		while(remove.size() > 0){
			// Each queued entry removes its first matching occurrence from the listener list.
			mEventListeners.remove(remove.remove());
		}
	}
	
	@Override
	public boolean longPress(int id, float x, float y, long time) {
		if (id >= 4){
			return false;
		}else{
			// A long press changes no stored touch data; listeners get the last stored position.
			sendInputEvent(id, InputEventListener.LONGPRESS, mInput.touchData[id].mPosition, time);
			return true;
		}
	}	
	
	/**
	 * Handle touch up, updates {@link SuperInputHandler} data.
	 */
	@Override
	public boolean touchUp(int id, float x, float y, long time) {
		if (id < 4){
			// The count drops by one per release and is held at 0; only the raw position is
			// updated, not the normalised values.
			mInput.mTouchCount--;
			if (mInput.mTouchCount < 0){ mInput.mTouchCount = 0; }
			mInput.mMoveCount = 0;			
			SuperInputHandler.TouchInputData input = mInput.touchData[id];
			input.mPosition[0] = x;
			input.mPosition[1] = y;
			sendInputEvent(id, InputEventListener.TOUCH_UP, input.mPosition, time);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Handle touch move, updates {@link SuperInputHandler} data.
	 */
	@Override
	public boolean touchMove(int id, float x, float y, long time) {
		if (id < 4){
			// Ensure that we remove non existing events
			mInput.mMoveCount++;
			// Calculate and store data
				float nX = x / mWidth;
				float nY = y / mHeight;
			// Update data
				SuperInputHandler.TouchInputData input = mInput.touchData[id];
				// The last normalised position and time become the previous values. A delta entry
				// holds dx and dy in screen fractions and the time difference divided by 1000:
				// from 0.5 at time 1000 to x 440 on width 800 at time 17000 gives dx 0.05 and
				// 16.0.
				input.mPreviousNormalized[0] = input.mNormalized[0];
				input.mPreviousNormalized[1] = input.mNormalized[1];
				input.mPreviousTime = input.mTouchTime;
				input.mNormalized[0] = nX;
				input.mNormalized[1] = nY;
				input.mPosition[0] = x;
				input.mPosition[1] = y;
				input.mDelta[input.mDeltaIndex].set(nX - input.mPreviousNormalized[0] , nY - input.mPreviousNormalized[1], (time - input.mPreviousTime) / 1000f);
				// mDeltaCount keeps counting past DELTA_HISTORY. It is the total number of moves, not the
				// number of valid history entries.
				input.mDeltaCount++;
				input.mDeltaIndex++;
				// Delta history wraps after DELTA_HISTORY entries
				if (input.mDeltaIndex == SuperInputHandler.TouchInputData.DELTA_HISTORY){ input.mDeltaIndex = 0; }
				input.mTouchTime = time;
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean touchTap(int id, float x, float y, long time) {
		if (id < 4){
			SuperInputHandler.TouchInputData input = mInput.touchData[id];
			// A tap updates the current normalised and raw position but leaves the previous values
			// and times from the last down or move.
			input.mNormalized[0] = x / mWidth;
			input.mNormalized[1] = y / mHeight;
			input.mPosition[0] = x;
			input.mPosition[1] = y;
			sendInputEvent(id, InputEventListener.TAP, input.mPosition, time);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void setFloatVariable(String name, float[] value) {
		// The array is stored as given, so later writes by the caller show through
		// getFloatVariable.
		mUserFloatVariables.put(name, value);
	}

	@Override
	public float[] getFloatVariable(String name) {
		return mUserFloatVariables.get(name);
	}

	@Override
	public void sendEvent(String name, String value) {
		// Only queued here; listeners receive it at the next processFrame, before behaviors run.
		mNewEvents.add(new Event(name, value));
	}
	
	@Override
	public void setVariable(String name, String value) {
		// A null value removes the variable. MUSIC and SOUNDFX take effect at once: "TRUE",
		// ignoring case, gives full volume and anything else mutes. checkVariables compares its
		// own variables with "TRUE" case-sensitively.
		if (value == null){
			mUserVariables.remove(name);
		}else{
			mUserVariables.put(name, value);
			if (name.equalsIgnoreCase("MUSIC")){
				if (value.equalsIgnoreCase("TRUE")){
					mModPlayer.setVolume(1f, 1f);
				}else{
					mModPlayer.setVolume(0f, 0f);
				}
			}else if (name.equalsIgnoreCase("SOUNDFX")){
				if (value.equalsIgnoreCase("TRUE")){
					mSFXPlayer.setVolume(1f, 1f);
				}else{
					mSFXPlayer.mute();
				}
			}
			// EVENT is also queued as an event with value "TRUE", without a leading '#', so
			// "#door" sends "door"; the variable stays stored for checkVariables to create event
			// objects.
			if (name.equalsIgnoreCase("EVENT") == true){
				if(value.startsWith("#") == true){
					sendEvent(value.substring(1), "TRUE");
				}else{
					sendEvent(value, "TRUE");
				}
			}		
		}
	}	
	
	/**
	 * Check system variables
	 */
	private void checkVariables(){
		// resume?
		String value = mUserVariables.get("RESUME");
		// At most one action runs per frame, in this order: RESUME, BACK, RESTART, NEXT, START,
		// EVENT, SPRITE. A RESUME value other than "TRUE" blocks all the others and stays stored.
		if (value != null){
			if (value.equals("TRUE")){
				getBehaviorController().resume();
				mUserVariables.remove("RESUME");
			}
		}else{
			// Back ?
			value = mUserVariables.get("BACK");
			if (value != null && value.equals("TRUE")){
				back();
			}else{
				// Restart ?
				value = mUserVariables.get("RESTART");
				if (value != null && value.equals("TRUE")){
					restartLevel();
				}else{
					// Next ?
					value = mUserVariables.get("NEXT");
					if (value != null && value.equals("TRUE")){
						nextLevel();
					}else{
						// Start ?
						value = mUserVariables.get("START");
						if (value != null && value.equals("TRUE")){
							startLevel();
						}else{
							// User event ?
							value = mUserVariables.get("EVENT");
							if (value != null){
								// Lookup variablename
								int event = mLevelManager.resolveVariable(value);
								try{
									mLevelManager.createEventObjects(this, event, mScreenDimension, null);
									mUserVariables.remove("EVENT");
								}catch(OpenGLENException glene){
									throw new IllegalArgumentException(glene);
								}								
							}else{
								value = mUserVariables.get("SPRITE");
								if (value != null){
									int id = mLevelManager.resolveVariable(value);
									try{
										getBehaviorController().addBehaviorObject(getSpriteObject(id, null, null));
										// SPRITE is cleared only on success; a failure is logged
										// and the variable stays, so the creation is tried again
										// each frame.
										setVariable("SPRITE", null);
									}catch(OpenGLENException glene){
										Log.e("GAMEINATOR", "Could not create sprite object with id: " + id + "\n\r" + glene.toString());
									}									
								}
							}
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Restart current level.
	 */
	@Override
	public void restartLevel(){
		// RESTART is removed first so checkVariables does not repeat the restart next frame.
		mUserVariables.remove("RESTART");
		if (getGameState() == 2){
			InAppBilling billing = getBilling();
			int level = mLevelManager.getLevel();
			int world = mLevelManager.getWorld();
			// When billing reports a charge, purchaseEvent is asked with payload 101 and the
			// restart waits for onResult, which calls internalRestartLevel for that payload.
			if (billing != null &&  billing.isCharge(world, level, 4, 101)){
				billing.purchaseEvent(world, level, 101, this);
				return;
			}else{
				Log.w("GAMEINATOR", "Billing is null.");
			}
		}
		internalRestartLevel();
	}	
	
	protected void internalRestartLevel(){
		try{
			// State 1 is set before the reload; loadLevel with a null name may itself go through
			// the level purchase path.
			setGameState(1);
			getUserAnalytics().restartLevel(mLevelManager.getWorld(), mLevelManager.getLevel());
			loadLevel(null, null);
		}catch(OpenGLENException glene){
			throw new IllegalArgumentException(glene);
		}catch(IOException ioe){
			throw new IllegalArgumentException(ioe);
		}
	}
	
	@Override
	public void back(){
		mUserVariables.remove("BACK");
		try{
			String levelname = mLevelManager.popLevel(null);
			// An empty level stack ends the game through exit.
			if (levelname == null){
				exit();
			}else{
				loadLevel(levelname, null);
			}
		}catch(OpenGLENException glene){
			throw new IllegalArgumentException(glene);
		}catch(IOException ioe){
			throw new IllegalArgumentException(ioe);
		}		
	}
	
	@Override
	public void nextLevel(){
		mUserVariables.remove("NEXT");
		startNextLevel();
	}
	
	private void startNextLevel(){
		setGameState(1);
		int level = mLevelManager.getLevel();
		// The level advances only while below the level count; at the last level the same level is
		// loaded again. LEVEL_FILENAME is updated so the null-name load and the analytics page use
		// the new level.
		if (level < mLevelManager.getLevelCount()){
			mLevelManager.setLevel(level+1); level++;
			SceneDirector.setSceneProperty("LEVEL_FILENAME", mLevelManager.getLevelName());
		}
		try{
			loadLevel(null, null);
		}catch(OpenGLENException glene){
			throw new IllegalArgumentException(glene);
		}catch(IOException ioe){
			throw new IllegalArgumentException(ioe);
		}	
	}
	
	@Override
	public WorldPosition getWorldPosition(){
		return mWorldPosition;
	}

	@Override
	public String getVariable(String name) {
		return mUserVariables.get(name);
	}

	@Override
	public Renderer getRenderer() {
		return mRenderer;
	}	
	
	@Override
	public void setGameState(int gameState) {
		mGameState = gameState;
	}

	@Override
	public int getGameState() {
		return mGameState;
	}
	
	/**
	 * Starts at 1; loadLevelInternal sets 3 while loading, and restartLevel only checks billing in
	 * state 2.
	 */
	protected int mGameState = 1;

	@Override
	public void userEvent(UserEvent event) {
		if (mInput != null){
			// Key input is only stored in the input handler; behaviors read it during the frame.
			mInput.setKeyCodes(event);
		}else{
			Log.w("GAMEINATOR", "Skipping event, InputHandler is null.");
		}
	}


	@Override
	public void pause() {
		Log.d("GAMEINATOR", "Pause()");
		// Music is paused, sound effects stopped and every registered game service told, in that
		// order.
		modPlayer("pause");
		if (mSFXPlayer != null){
			mSFXPlayer.stop();
		}
		Enumeration<GameService> list = mGameServices.elements();
		while(list.hasMoreElements()){
			list.nextElement().onPause();
		}
	}


	@Override
	public void resume() {
		// Mirrors pause: music plays again, sound effects resume and every game service is told.
		modPlayer("resume");
		if (mSFXPlayer != null){
			mSFXPlayer.resume();
		}
		Enumeration<GameService> list = mGameServices.elements();
		while(list.hasMoreElements()){
			list.nextElement().onResume();
		}
	}
	
	@Override
	public HighScoreManager getHighScoreManager() {
		return mHighScoreManager;
	}

	private ExitListener mExitListener;

	@Override
	public void exit() {
		// With a listener, audio and services are paused before it is told; without one, -1 is
		// returned from the next processFrame.
		if (mExitListener != null){
			pause();
			mExitListener.onExit();
		}else{
			mReturnValue = -1;
		}
	}	
	
	@Override
	public void startCreditScreen() {
		// The level stack is cleared and the world set to -1 before the credit level loads; the
		// named load skips the billing check.
		mLevelManager.clearStack();
		try{
			mLevelManager.setWorld(-1, null);
		}catch(IOException ioe){
			throw new IllegalArgumentException(ioe);
		}

		try{
			loadLevel(SceneDirector.getSceneProperty("credit"), null);
		}catch(OpenGLENException glene){
			throw new IllegalArgumentException(glene);
		}catch(IOException ioe){
			throw new IllegalArgumentException(ioe);
		}
	}
	
	@Override
	public SensorManager getSensorManager() {
		return mSensorManager;
	}
	
	@Override
	public GameService getGameService(String name) {
		return mGameServices.get(name);
	}
	
	@Override
	public void registerGameService(String name, GameService gameService) {
		if (name == null){ throw new IllegalArgumentException("Name of gameservices is null."); }
		// A name registered again replaces the earlier service, and this core is added as
		// connection listener of each registered service.
		mGameServices.put(name, gameService);
		gameService.addConnectionListener(this);
	}	
	
	@Override
	public UserAnalytics getUserAnalytics(){
		return mAnalytics;
	}
	
	@Override
	public void addEventListener(EventListener listener){
		mEventListeners.add(listener);
	}
	
	@Override
	public void removeEventListener(EventListener listener){
		if (listener != null){
			// Removal is deferred until after the next behavior step, so a listener may remove
			// itself during event(); null is ignored.
			mRemoveListeners.add(listener);
		}
	}
	
	@Override
	public void addInputListener(InputEventListener listener){
		mInputListeners.add(listener);
	}
	
	@Override
	public void removeInputListener(InputEventListener listener){
		// Input listeners are removed at once, unlike event listeners.
		mInputListeners.remove(listener);
	}
	
	@Override
	public Animation3D getAnimation(int ID, SpriteObject playerObject) throws OpenGLENException{
		return mLevelManager.getAnimation(ID, playerObject);
	}

	@Override
	public void setVersion(String version) {
		Log.d("GAMEINATOR", "Set version " + version);
		mVersion = version;
		mUserPreferences = PreferencesFactory.createEditPreferences("user");
		// The "user" preferences hold the last version; a missing or different value stores the
		// new one and sets mUpdated, while mPrevVersion keeps the old value for checkClearLevels.
		mPrevVersion = mUserPreferences.getPreferences().getString("version");
		if (mPrevVersion == null || mPrevVersion.equalsIgnoreCase(version) == false){
			mUserPreferences.putString("version", version);
			mUpdated = true;
			mUserPreferences.commit();
		}
	}

	@Override
	public EditPreferences getUserPreferences() {
		return mUserPreferences;
	}

	@Override
	public boolean isUpdated() {
		return mUpdated;
	}

	protected InAppBilling mBilling;

	@Override
	public void setBilling(InAppBilling billing){
		mBilling = billing;
	}

	@Override
	public InAppBilling getBilling() {
		return mBilling;
	}


	@Override
	public void onResult(int action, String SKU, int result, int payload) {
		// Action 3 answers the level purchase from loadLevel by setting START on result 0 or BACK
		// otherwise, both handled in checkVariables next frame. Action 4 with result 0 acts at
		// once by payload. An unknown action logs and sets BACK.
		switch(action){
			case 3:{
				if (result == 0){
					mUserVariables.put("START", "TRUE");
				}else{
					mUserVariables.put("BACK", "TRUE");
				}
				break;
			}
			case 4:{
				if (result == 0){
					switch(payload){
						case 100:{	// Next level
							startNextLevel();
							break;
						}
						case 101:{
							// Reloads through internalRestartLevel, so restartLevel's billing
							// check is not asked again.
							internalRestartLevel();
							break;
						}
						default:{
							break;
						}
					}
				}
				break;
			}
			default:{
				Log.e("GAMEINATOR", "Invalid purchase action: " + action);
				mUserVariables.put("BACK", "TRUE");
			}
		}
	}
	
	@Override
	public void onConnected(GameService service) {}

	@Override
	public void onDisconnected(GameService service) {}

	@Override
	public void addPlayerScore(int player, int score) {
		// Both players use the score of player "1"
		String name;
		switch(player){
			case 1: { name = "1"; break; }
			case 2: { name = "1"; break; }
			default: { throw new IllegalArgumentException("Invalid player: " + player); }
		}
		// Grab player by name
		Player p = getLevelManager().getPlayer(name);
		if (p != null){
			p.addScore(score);
			SceneDirector.setSceneProperty("score" + name, Integer.toString(p.getScore()));
		}
	}

	@Override
	public void setExitListener(ExitListener exitListener) {
		mExitListener = exitListener;
	}

	@Override
	public void onGamePadEvent(GamePadEvent gamePad) {
		// Gamepad and key events go straight to the input handler without a null check.
		mInput.onGamePadEvent(gamePad);
	}
	
	@Override
    public void onKeyDown(int controller, int keyCode) {
        mInput.onKeyDown(controller, keyCode);
    }

	@Override
    public void onKeyUp(int controller, int keyCode) {
        mInput.onKeyUp(controller, keyCode);
    }
}
