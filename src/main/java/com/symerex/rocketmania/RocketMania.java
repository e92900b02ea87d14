/*
 * Sets up the RocketNova game on the GameInatorCore engine and adjusts a few of its steps.
 * initialize pushes each object name with its numeric id into the level manager's global
 * properties, then runs the engine's clear check with the version and highscore tables. setup lets
 * the engine build the world and then creates the player through SceneDirector. loadLevel turns
 * loader failures into IllegalArgumentException and, when no level file is given, sends a play
 * event for the scene's rocket name. restartLevel and back zero the score of player "1" before the
 * engine's own handling runs.
 */
package com.symerex.rocketmania;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.GameInatorCore;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.UserAnalytics;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.sensor.SensorManager;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.Renderer;
import com.symerex.openglen.nibbler.InputStreamResolver;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Constants come in matching pairs: a *_NAME string and a *_VALUE id, which initialize joins by
 * their position in the two GLOBAL_PROPERTIES arrays.
 */
public class RocketMania extends GameInatorCore implements GameInator {

	public static final String NAME = "RocketNova";

	public static final String CHALLENGE_NAME="CHALLENGE";
	public static final String SUPERNOVA_EVENT="#SUPERNOVA_EVENT";

	public static final String LIVES_NAME="LIVES";

	/**
	 * Entries here are matched index by index with CLEAR_HIGHSCORE_TABLE, which must keep the same
	 * count (eleven each); the engine reads both, with CLEAR_SCORE, in checkClearLevels.
	 */
	public static final String[] CLEAR_VERSION_TABLE = new String[] {"0.9.0","0.8.0","0.8.1","0.8.3","0.7.2","0.7.3","1.0.22","1.0.18","1.0.17","1.0.5","1.0.3"};
	public static final String[] CLEAR_HIGHSCORE_TABLE = new String[] {"1,8,11","1,8,11","1,8,11","1,8,11","1,-1","1,-1","-1","-1","-1","-1","-1"};

	public static final int[] CLEAR_SCORE = new int[] {100,1};
	public static final float[] MAX_SCORE_DIGITS = new float[] {7};

	public static final int LIVES_INDEX=0;
	public static final int ICON_ANIMATION=700;
	
	public static final String PARAMETER_COUNTER="counter";
	public static final String PARAMETER_SCROLL = "autoscroll";
	public static final String PARAMETER_ELEVATOR= "elevator";
	public static final String PARAMETER_PLAYER= "player";
	public static final String PARAMETER_STARTPOS= "startpos";

	public static final String PARAMETER_GRAVITY= "gravity";

	public static final int AUTOSCROLL_LIMIT_X_INDEX=2;
	public static final int AUTOSCROLL_LIMIT_Y_INDEX=3;

	public static final int ROCKET_TELEPORTER=8114;
	public static final int ROCKET_FLAME=8115;

	public static final String ROCKET_NAME="ROCKET";
	public static final String ASTEROID_NAME="ASTEROID";
	public static final String TIME_NAME="TIME";
	public static final String TOGGLE_ANIM_NAME="TOGGLE_ANIM";
	public static final String FONT_ANIM_NAME="FONT_ANIM";
	public static final String TOGGLE_MUSIC_NAME="TOGGLE_MUSIC";
	public static final String GOAL_NAME="GOAL";
	public static final String TELEPORTER_NAME="TELEPORTER";
	public static final String BACKGROUND_NAME="BACK";
	public static final String TELEPORT_ANIM1_NAME="TELEPORTANIM1";
	public static final String TELEPORT_ANIM2_NAME="TELEPORTANIM2";
	public static final String GOAL_SCORE_NAME="GOALSCORE";
	public static final String METER_OBJECT_NAME="METER";
	public static final String FINGER_NAME="FINGER";
	public static final String BULLET_PICKUP_NAME="BULLET_PU";
	public static final String BULLET_NAME="BULLET";

	public static final String CHALLENGE2_NAME="CHALLENGE2";


	public static final int ROCKET_VALUE=8000;
	public static final int ASTEROID_VALUE=8103;
	public static final int TIME_VALUE=8003;
	public static final int TOGGLE_ANIM_VALUE=8101;
	public static final int FONT_ANIM_VALUE=8102;
	public static final int TOGGLE_MUSIC_VALUE=8104;
	public static final int GOAL_VALUE=8009;
	public static final int TELEPORT_VALUE=8008;
	public static final int BACKGROUND_VALUE=8006;
	public static final int TELEPORT_ANIM1_VALUE=8100;
	public static final int TELEPORT_ANIM2_VALUE=8113;
	public static final int GOAL_SCORE_VALUE=8105;
	public static final int METER_OBJECT_VALUE=8111;
	public static final int FINGER_VALUE=8112;
	public static final int BULLET_PICKUP_VALUE=200;
	public static final int BULLET_VALUE=201;

	public static final int CHALLENGE_VALUE=8120;
	public static final int CHALLENGE2_VALUE=8121;

	public static final int LIVES_VALUE=1205;

	/**
	 * Position i in this array and in GLOBAL_PROPERTIES_VALUES must name the same object: index 7
	 * pairs ROCKET_NAME with ROCKET_VALUE. Adding a name without its value at the same index
	 * throws in initialize, and a mismatch in order with equal lengths silently pairs the wrong
	 * ids.
	 */
	private static final String [] GLOBAL_PROPERTIES_NAMES = {TELEPORT_ANIM1_NAME, TELEPORT_ANIM2_NAME,TOGGLE_ANIM_NAME, ASTEROID_NAME,  TOGGLE_MUSIC_NAME, FONT_ANIM_NAME,GOAL_NAME, ROCKET_NAME, BACKGROUND_NAME, TIME_NAME, TELEPORTER_NAME,LIVES_NAME, GOAL_SCORE_NAME, METER_OBJECT_NAME,FINGER_NAME,BULLET_PICKUP_NAME, BULLET_NAME, CHALLENGE_NAME, CHALLENGE2_NAME};
	private static final int [] GLOBAL_PROPERTIES_VALUES = {TELEPORT_ANIM1_VALUE,TELEPORT_ANIM2_VALUE,TOGGLE_ANIM_VALUE, ASTEROID_VALUE, TOGGLE_MUSIC_VALUE, FONT_ANIM_VALUE, GOAL_VALUE, ROCKET_VALUE, BACKGROUND_VALUE, TIME_VALUE, TELEPORT_VALUE, LIVES_VALUE, GOAL_SCORE_VALUE, METER_OBJECT_VALUE,FINGER_VALUE,BULLET_PICKUP_VALUE,BULLET_VALUE, CHALLENGE_VALUE, CHALLENGE2_VALUE};

	public RocketMania()
	{
		super();
	}

	 @Override
	  public void initialize(UserAnalytics analytics, SensorManager sensors)
	  {	    
		 super.initialize(analytics, sensors);

		 // Every property is collected first and handed to the level manager in a single
		 // addGlobalProperties call.
		 LinkedList<String> global = new LinkedList<String>();
		 //push the global variables into the GLOBAL region for the levels
		 if((GLOBAL_PROPERTIES_NAMES.length)!=GLOBAL_PROPERTIES_VALUES.length)
			 throw new IllegalArgumentException("property arrays do not match.");
		 for(int i=0;i<GLOBAL_PROPERTIES_NAMES.length;i++)
		 {
			 // Builds "#NAME:VALUE" strings; index 0 gives "#TELEPORTANIM1:8100" and index 7 gives
			 // "#ROCKET:8000".
			 global.add("#"+GLOBAL_PROPERTIES_NAMES[i]+":"+GLOBAL_PROPERTIES_VALUES[i]);
		 }
		 getLevelManager().addGlobalProperties(global);


		 
		 // The last argument is the key the engine checks under; the tables are passed unchanged.
		 checkClearLevels(CLEAR_VERSION_TABLE,CLEAR_HIGHSCORE_TABLE,CLEAR_SCORE,"highscore");
	  }

	public static void main(String[] args) {
		
	}

	@Override
	public String getName() {
		return NAME;
	}


	@Override
	public void setup(Renderer renderer, InputStreamResolver resolver,int width,int height)
	{
		super.setup(renderer, resolver,width,height);
		// Runs after the engine setup has finished; clearScore later finds a player only if one
		// exists with id "1" and does nothing otherwise.
		SceneDirector.createPlayer(getLevelManager());
	}

	@Override
	public int processFrame(Object obj)
	{
		return super.processFrame(obj);
	}

	@Override
	public void destroy()
	{
		super.destroy();
		

	}

	/**
	 * Hides or shows the matching objects only by setting renderFlag, so they stay in the
	 * controller's list; objects that do not match keep their flag as it was.
	 */
	public final static void showRestartButton(GameInator game,boolean show) {
		LinkedList <SpriteObject> objs = game.getBehaviorController().getObjects();
		for(int i=0; i<objs.size(); i++) {
			SpriteObject obj = objs.get(i);
			// The null check must come before equalsIgnoreCase. Only objects of type SELECTABLE_OBJECT_ID whose
			// user variable is "RESTART", in any case, are toggled.
			if((obj.getType()==GameInatorObjID.SELECTABLE_OBJECT_ID)&&(obj.getUserVariable()!=null)&&(obj.getUserVariable().equalsIgnoreCase("RESTART"))) {
				obj.renderFlag=show;
			}
		}
	}

	@Override
	protected void setupWorld()
	{
		super.setupWorld();
		


		

	}

	/**
	 * The signature still declares the checked exceptions, but any loader failure reaches the
	 * caller as an unchecked IllegalArgumentException with the original exception as its cause.
	 */
	@Override
	public void loadLevel(String levelfile,InputStreamResolver in) throws OpenGLENException,IOException
	{
		try {
			super.loadLevel(levelfile, in);
		} catch (OpenGLENException glene) {
			throw new IllegalArgumentException(glene);
		} catch (IOException ioe) {
			throw new IllegalArgumentException(ioe);	
		}	

		String levelFileName = levelfile;
		// Only a call with a null level file reads the scene properties and may send analytics.
		if(levelFileName == null)
		{
			levelFileName = SceneDirector.getSceneProperty("LEVEL_FILENAME");

			String rocket = SceneDirector.getSceneProperty("rocketname");

			// The event goes out only when the scene has a "rocketname" property, e.g. "play:"
			// plus that name, with the current world and level as decimal strings and 0 as the
			// value.
			if(rocket!=null)
				getUserAnalytics().sendEvent("play:"+rocket, Integer.toString(mLevelManager.getWorld()), Integer.toString(mLevelManager.getLevel()), 0L);
		}

	}

	/**
	 * Zeroes the score of player "1" and does nothing if no such player exists.
	 */
	private void clearScore()
	{
		Player player = getLevelManager().getPlayer("1");
		if(player!=null)
		{
			player.setScore(0);
		}
	}
	
	
	@Override
	public void restartLevel()
	{		
		// The score is cleared first, so the restarted level begins at zero whatever the base
		// restart does.
		clearScore();
		super.restartLevel();		
	}

	@Override
	public void back()
	{
		// The same reset as restartLevel, done before the engine goes back.
		clearScore();
		super.back();
	}

}
