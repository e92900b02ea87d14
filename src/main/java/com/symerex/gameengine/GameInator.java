package com.symerex.gameengine;

import com.symerex.gameengine.behavior.BehaviorController;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.gameengine.collision.RectangleBounds;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.input.InputEventListener;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.level.HighScoreManager;
import com.symerex.gameengine.nibbler.ExitListener;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.sensor.SensorManager;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.Renderer;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.nibbler.CompatibilityRunner;
import com.symerex.openglen.nibbler.InputStreamResolver;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.objects.GLParticleArray;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Engine-wide constants plus the game services a level, trigger or listener reaches through
 * GameInator.
 */
public interface GameInator extends CompatibilityRunner {

    // Class tag
    String GAMEINATOR_TAG = "GAMEINATOR";
    // Debug flag
    boolean enableLogging = false;

    // States.
    int STATE_ONGOING = 1;
    /**
     * Game states returned by getGameState: 1 ongoing, 2 game over, 3 loading.
     */
    int STATE_GAMEOVER = 2;
    int STATE_LOADING = 3;

    // Worlds
    public static final int CREDIT_WORLD = 0;

    // Variables
    public static final String BACK_VARIABLE = "BACK";

    public static final String RESTART_VARIABLE = "RESTART";

    public static final String RESUME_VARIABLE = "RESUME";

    public static final String NEXT_VARIABLE = "NEXT";

    public static final String START_VARIABLE = "START";

    // NOTE: Does not present level variable itself, just the objects that
    // should be "created"...
    public static final String CREATE_SPRITE_VARIABLE = "SPRITE";

    public static final String EVENT_VARIABLE = "EVENT";

    /**
     * GameSettings uses this as the preference key too, so the value must stay stable across
     * releases.
     */
    public static final String SOUNDFX_VARIABLE = "SOUNDFX";

    /**
     * GameSettings also uses this string as the preference key. Changing it means previously
     * stored music settings are no longer read.
     */
    public static final String MUSIC_VARIBLE = "MUSIC";

    // Events
    public static final String CONTINUE_EVENT = "CONTINUE";

    /**
     * These event names start with "#", the same character as LevelManager.VARIABLE_PREFIX.
     * GAMEOVER_EVENT and CONTINUE_EVENT do not.
     */
    public static final String START_LEVEL_EVENT = "#START_LEVEL_EVENT";

    public static final String AFTER_LEVEL_EVENT = "#AFTER_LEVEL_EVENT";

    public static final String GAMEOVER_EVENT = "GAMEOVER_EVENT";

    public static final String HIGHSCORE_EVENT = "#HIGHSCORE_EVENT";

    public static final String HIGHSCORE_PREFERENCE_NAME = "highscore";

    // Basic game-engine properties
    public static final int FOREGROUND = 0;

    public static final int MIDDLE = 1;

    /**
     * BACKGROUND is 3, not 2. No constant here uses the value 2.
     */
    public static final int BACKGROUND = 3;

    /**
     * Lowest number of priority layers, compared with getPrioLevels.
     */
    public static final int MIN_PRIO_COUNT = 3;

    public static final String PARAMETER_WORLD_COORDINATES = "world";

    public static final String PARAMETER_WORLD_SCROLL = "scroll";

    public static final String PARAMETER_WORLD_LIMIT = "limit";

    public static final String USER_PREFERENCES = "user";

    public static final String VERSION_KEY = "version";
    
    /**
     * Command names accepted by modPlayer(String).
     */
    public static final String MODPLAYER_STOP = "stop";
    
    public static final String MODPLAYER_PAUSE = "pause";
    
    public static final String MODPLAYER_RESUME = "resume";

    /** ****************************** LEVEL PROPERTIES ******************************** */
    // Object definitions
    // Object count in current controller
    public static final String PROPERTY_OBJECT_COUNT = "controller_object_count";

    // Object, key and value are values of file definitions.
    public static final String PROPERTY_OBJECT = "object";

    // Input, key is value of input key sources (Keyboard, Touch etc.), and value is two strings
    // dumps.
    public static final String PROPERTY_INPUT = "input";

    // Modplayer, key in string format file locations for ModPlayer.
    public static final String PROPERTY_MODPLAYER = "mod";

    // Delimeter for separating strings
    public static final String DEFAULT_PROPERTY_DELIMITER = ",";

    // Target dimension
    public static final String PROPERTY_TARGET_DIMENSION = "targetdimension";

    // Collision handler class
    public static final String PROPERTY_COLLISION_HANDLER = "collision_handler_class";

    // Behavior controller class
    public static final String PROPERTY_BEHAVIOR_CONTROLLER = "behavior_controller_class";

    // Behavior factory class
    public static final String PROPERTY_BEHAVIOR_FACTORY = "behavior_factory_class";

    /** ****************************** LEVEL PROPERTIES ******************************** */

    /** ****************************** FOR_TEMPLATES NEED TO BE DECLARED HERE *************** */
    // Template objects...
    public static final String PAUSE_OBJECT_NAME = "PAUSE";

    /**
     * Template object ids use the range 1104 to 1115, and each one pairs with a *_NAME string
     * above.
     */
    public static final int PAUSE_OBJECT = 1109;

    public static final String RESTART_BUTTON_NAME = "RESTARTBUT";

    public static final int RESTART_BUTTON = 1108;

    public static final String BACK_BUTTON_NAME = "BACKBUT";

    public static final int BACK_BUTTON = 1107;

    public static final String NEXT_BUTTON_NAME = "NEXTBUT";

    public static final int NEXT_BUTTON = 1110;

    public static final String GAMEOVER_RESTART_BUTTON_NAME = "GAMEOVER_RESTARTBUT";

    public static final int GAMEOVER_RESTART_BUTTON = 1104;

    public static final String CONTINUE_BUTTON_NAME = "CONTINUEBUT";

    public static final int CONTINUE_BUTTON = 1105;

    public static final String PLAY_BUTTON_NAME = "PLAYBUT";

    public static final int PLAY_BUTTON = 1106;

    public static final String GAMEOVER_OBJECT_NAME = "GAMEOVER";

    public static final int GAMEOVER_OBJ = 1111;

    public static final String SCORE_OBJECT_NAME = "SCORE";

    public static final int SCORE_OBJ = 1112;

    public static final String FONT_OBJECT_NAME = "FONT";

    public static final int FONT_OBJ = 1113;

    /**
     * BACKGROUND_OBJ pairs with BACK_OBJECT_NAME ("BACKGROUND"), which is declared separately
     * below.
     */
    public static final int BACKGROUND_OBJ = 1114;

    public static final String GPLUS_OBJECT_NAME = "GPLUS";

    public static final int GPLUS_OBJ = 1115;

    public static final String BACK_OBJECT_NAME = "BACKGROUND";

    /**
     * Global property names.
     * 
     * (Note: name = value)
     */
    public static final String[] GAMEINATOR_GLOBAL_PROPERTIES_NAMES = {
        GAMEOVER_RESTART_BUTTON_NAME, CONTINUE_BUTTON_NAME, PLAY_BUTTON_NAME, BACK_BUTTON_NAME,
        RESTART_BUTTON_NAME, PAUSE_OBJECT_NAME, NEXT_BUTTON_NAME, GAMEOVER_OBJECT_NAME,
        SCORE_OBJECT_NAME, FONT_OBJECT_NAME, BACK_OBJECT_NAME, GPLUS_OBJECT_NAME};
    /**
     * Parallel to the names array: index i of one pairs with index i of the other. For example,
     * index 0 GAMEOVER_RESTART_BUTTON_NAME maps to 1104, and index 10 BACK_OBJECT_NAME maps to
     * 1114. Add or reorder entries in both arrays together, or the pairing shifts.
     */
    public static final int[] GAMEINATOR_GLOBAL_PROPERTIES_VALUES = {
        GAMEOVER_RESTART_BUTTON, CONTINUE_BUTTON, PLAY_BUTTON, BACK_BUTTON, RESTART_BUTTON,
        PAUSE_OBJECT, NEXT_BUTTON, GAMEOVER_OBJ, SCORE_OBJ, FONT_OBJ, BACKGROUND_OBJ, GPLUS_OBJ};

    /**
     * Initialize GameInator.
     */
    public void initialize(UserAnalytics tracking, SensorManager smanager);

    /**
     * Sets version name
     */
    public void setVersion(String version);

    /**
     * Returns if game is updated.
     */
    public boolean isUpdated();

    /**
     * Get levelmanager and resolver
     */
    public LevelManager getLevelManager();

    /**
     * Returns associated "holders" for user tracking.
     */
    public UserAnalytics getUserAnalytics();

    /**
     * Get associated user preferences.
     */
    public EditPreferences getUserPreferences();

    /**
     * Get sensor manager.
     */
    public SensorManager getSensorManager();

    /**
     * Get current game state.
     */
    public int getGameState();

    /**
     * Set current game state.
     */
    public void setGameState(int state);

    /**
     * Get number of available priority layers.
     */
    public int getPrioLevels();

    /**
     * Get Screen bounds which is set by Renderer when initialized.
     */
    public RectangleBounds getScreenBounds();

    /**
     * Get Screen dimension currently in use.
     */
    public int[] getScreenDimension();

    /**
     * Get Behavior controller associated with GameInator.
     */
    public BehaviorController getBehaviorController();

    /**
     * Get Billing
     */
    public InAppBilling getBilling();

    /**
     * Set Billing
     */
    public void setBilling(InAppBilling billing);

    /**
     * Set Input streamresolver for level files and game-engine files.
     */
    public void setResolver(InputStreamResolver resolver);

    /**
     * Get a variable value.
     */
    public String getVariable(String key);

    /**
     * Set a Variable value to store name and value.
     */
    public void setVariable(String key, String value);

    /**
     * Get a float array variable value.
     */
    public float[] getFloatVariable(String key);

    /**
     * Set a float array variable value.
     */
    public void setFloatVariable(String key, float[] value);

    /**
     * Clears old sprite animations, creates new animation list and loads new level.
     */
    public void loadLevel(String name, InputStreamResolver resolver) throws IOException,
        OpenGLENException;

    /**
     * Release animation pointer.
     */
    public void releaseAnimation(Animation3D anim);

    /**
     * Get animation, specificed by animation variable.
     */
    public Animation3D getAnimation(int animationVariable, SpriteObject sprite)
        throws OpenGLENException;

    /**
     * Release a pooled object.
     */
    public void releaseSpriteObject(SpriteObject object);

    /**
     * Get sprite object specified by object variable.
     */
    public SpriteObject getSpriteObject(Integer objectVariable, float[] position, float[] data)
        throws OpenGLENException;

    /**
     * Returns current corrections mapped to world.
     */
    public WorldPosition getWorldPosition();

    /**
     * Sends an event, that can be used for loading a new level. Optionally if sending the value,
     * we can defined a new quest etc.
     * 
     * @param event
     * @param value Optional value.
     */
    public void sendEvent(String event, String value);

    /**
     * Add Eventlistener that will be one shot, and remove immediatly when triggered.
     * 
     * NOTE: Event variable has to match.
     * 
     * Example, register an event for when reaching a "checkpoint". Add score.
     */
    public void addEventListener(EventListener ev);

    /**
     * Removes Eventlister from GameInator.
     */
    public void removeEventListener(EventListener ev);

    /**
     * Play a Soundfx.
     */
    public void playSoundFX(int soundId);

    /**
     * Displays animated pause icons for sometime.
     * 
     * @param game
     * @param list
     * @param bgSprite
     * @param extra
     * @param levelNumberDigits
     */
    public void displayPauseIcons(GameInator game, LinkedList<SpriteObject> list, int bgSprite,
        int extra, int levelNumberDigits);

    /**
     * Get HighScore Manager.
     */
    public HighScoreManager getHighScoreManager();

    /**
     * Add a score for a player. Adds a new player if index is equal or higher than current player
     * count.
     * 
     * @param index Player index.
     * @param score Player score.
     */
    public void addPlayerScore(int index, int score);

    /**
     * Loads a new game.
     */
    public void nextLevel();

    /**
     * Restarts Level.
     */
    public void restartLevel();

    /**
     * Start credit screen.
     */
    public void startCreditScreen();

    /**
     * Back.
     */
    public void back();

    /**
     * Exit game.
     */
    public void exit();

    /**
     * Name and optional value of an event passed to EventListener.event. The value may be null.
     */
    public static class Event {

        protected String mName;

        protected String mValue;

        public Event(String name, String value) {

            mName = name;
            mValue = value;
        }

        /**
         * Copies both fields from source, which must not be null. The strings themselves are
         * shared, not duplicated.
         */
        public Event(Event source) {

            mName = source.getName();
            mValue = source.getValue();
        }

        public String getName() {

            return mName;
        }

        public String getValue() {

            return mValue;
        }
    }

    /**
     * Game events internal interface.
     * 
     * Should the game developer need to implement listener objects etc, he/she uses this .
     */
    public static interface EventListener {

        /**
         * An event has occured.
         * 
         * except @param gameInator, This method should not change anything in the code, only settings
         * and values.
         */
        public void event(GameInator gameInator, Event newEvent);
    }

    /**
     * Get current game name. Note that it must be unique. A unique id generated from Game-name is
     * used by GameServices to store/load trophies and achievements online or on the device.
     */
    public String getName();

    /**
     * Set exit listener, usually Activity. This is done through an interface to be able to support
     * multiple devices and automate the fake compatibility layer for j2se as well.
     */
    public void setExitListener(ExitListener exit);

    /**
     * Register available game-services from extra modules to GameInator.
     */
    public void registerGameService(String name, GameService aServiceObject);

    /**
     * Get game-service by name.
     * 
     * Available: GOOGLE_PLAY, AMAZON
     */
    public GameService getGameService(String gameServiceName);

    /**
     * Start / Stop module. There are various pre-defined names. Example "pause" to stop module
     * playerback.
     */
    public void modPlayer(String name);

    /**
     * Get renderer.
     */
    public Renderer getRenderer();

    /**
     * prio selects the layer, e.g. FOREGROUND (0), MIDDLE (1) or BACKGROUND (3).
     */
    public abstract void renderObject(GLBlitObject object, int prio);

    public abstract void renderParticles(GLParticleArray object, int prio);

    public InputHandler getInputHandler();

    /**
     * Adds InputEventListener
     */
    public void addInputListener(InputEventListener listener);

    /**
     * Removes InputEventListener
     */
    public void removeInputListener(InputEventListener listener);
}
