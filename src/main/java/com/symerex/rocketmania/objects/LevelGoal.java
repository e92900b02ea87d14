/*
 * Runs the end of a level: it tallies points and energy while the level is played, and once the
 * collected energy reaches the capsule goal it starts a reward sequence that doBehavior steps
 * through frame by frame. REWARD_POINTS drains the percentile points into the player's score,
 * REWARD_TIME turns the time left into points, REWARD pays a bonus for each life left, and
 * NEXT_LEVEL adds the end buttons and removes this object. When the reward starts, the result goes
 * to the high score manager, the game services' leaderboards and achievements, analytics and the
 * saved player preferences. While points are counted, a star or supernova sprite tracks the
 * running reward score against three limits read for the level. initBehavior must run before
 * collectObjects or any reward call, since it sets up the player, the number displays and the
 * xplosion array.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.Player;
import com.symerex.gameengine.objects.Score;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.Log;
import com.symerex.rocketmania.RocketMania;

import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Acts as a sprite for the reward star and as the button listener for the share button it adds at
 * the very end.
 */
public class LevelGoal extends SpriteObject implements TouchObject.ButtonListener {

	
	public static final float[] SCORENUMBER_DIGITS = new float[] {25.0f/5.0f};
	
	
	public static final int CREATED = 0, WAITING_FOR_TELEPORTER = 1, SUPERNOVA=3;
	public static final int BLACK_HOLE = 0, NEXT_LEVEL = 6;
	
	public static final int REWARD_LEVELS = 3, REWARD_POINTS=2, REWARD_TIME = 4, REWARD = 5;
	public static final int XP_BONUS_INDEX = 2, MAX_CAPSULES_INDEX = 1;
	
	
	public static final int XPLOSION_MIN_SPEED_INDEX=0, XPLOSION_MAX_SPEED_INDEX=1, XPLOSION_PICKUP_INCREASE_INDEX = 2, XPLOSION_TIME_DECREASE_INDEX = 3, XPLOSION_PICKUP_INDEX = 4, XPLOSION_CURRENT_SPEED_INDEX=5;
	
	public static final int RED_STAR_INDEX=0, YELLOW_STAR_INDEX=1, TIME_SCORE_INDEX=0;
	public static final int SUPERNOVA_INDEX=2, SUPERNOVA_ANIM_INDEX=1;

	public static final float BONUS_SOUND_DELAY = 0.05f, TIME_FOR_CAPSULE_BONUS = 3.0f;
	public static final int TIME_BONUS_SOUND = 1000;
	public static final int POINTS_BONUS_SOUND = 1000;
	public static final int SUPERNOVA_SOUND = 1010;
	public static final int TOTAL_POINTS_ID = 7008;
	public static final int RED_STAR = 1, YELLOW_STAR = 2;
	public static final String PARAMETER_GOAL="goal";
	public static final String GOAL_TEXTURES = "goaltextures";
	public static final String NOVA_LIMIT_PROPERTY = "nova";
	
	public static final String PERCENTILE_SCORE="percentile";
	
	public static final String XPLOSION_PARAMETER = "xplosion";
	
	public static final int GOAL_DATASIZE = 3; 
		
	/**
	 * Three score thresholds parsed from the property nova<level>; index SUPERNOVA_INDEX is also
	 * the scale used for every Score percentile and points conversion.
	 */
	protected int[] mRewardLimits = new int[3]; 
	
					
	protected float mMeterCountdownPerSecond, mBonusPointsPerSecond;
	/**
	 * mScoreRemainder carries the fraction below one point from one addRewardScore or
	 * addBonusScore call to the next, so slow per-frame amounts still add up to whole points.
	 */
	protected float mScoreRemainder,mPercentilePoints;
	protected float mBonusSoundTimer;
	protected int mScoreAdd;

	protected int mState;
	
	protected float mTimePerSecond;
	protected TimeGage mTimeGage;
	
	protected int mTouchCount, mPrevTouchCount;
	protected float[] mXPlosion;
	protected float[] mCapsuleCounter;
	protected float mClampPlosion;
	protected int mTeleporters;
	protected Teleporter[] mTeleporter;
	protected int mCollectedEnergy;
	protected int mDestroyedEnemies;
	protected int mPoints;
	protected float mRocket;
	protected int mRocketBonus;
	protected int mRewardLevel;	
	protected Player mPlayer;
	protected com.symerex.gameengine.objects.Number mTotalPoints, mLevel;
	protected HighScore mMyScore;
	protected Score mLevelBonus;
	protected float mWaitCounter;
	protected float mPercentileFactor;
	protected float[] mGoalParameter;
	
	/**
	 * Each entry pairs with ACHIEVEMENTS_LEVEL_PROPERTY at the same index; the -1 entry stands for
	 * whichever level is the last one.
	 */
	public static final int[] ACHIEVEMENTS_LEVEL = new int[]{5 ,10, -1};
	public static final String[] ACHIEVEMENTS_LEVEL_PROPERTY = new String[] {"ACHIEVEMENT2", "ACHIEVEMENT3", "ACHIEVEMENT4", "ACHIEVEMENT5"};
	protected int mTotalScore;
	protected int mStartLives;
	public LevelGoal() {
		mType = RocketManiaObjID.GOAL_OBJ_ID;
		mState = CREATED;
		mTimePerSecond = 1;
		mPrevTouchCount = 0;
		mCollectedEnergy = 0;
		mDestroyedEnemies = 0;
		mPoints = 0;
		mRocket = 0f;
		mRocketBonus = 0;
		// -1 also lets the first setRewardTexture call see a change into SUPERNOVA and fire the
		// event.
		mRewardLevel = -1; // not rewarded.
		mGoalParameter = new float[3];
		mRenderPrio = 0; // Render background goal.
	}
	
	/**
	 * Gives the first entry of the level's percentile parameter, or 0 when that parameter is
	 * missing.
	 */
	public static final float checkPercentile(GameInator game) {
		float[] percentile = game.getLevelManager().getFloatParameter(PERCENTILE_SCORE);

		if (percentile != null && percentile[0] != 0.0f)
			return percentile[0];
		else
			return 0.0f;		
	}
	
	/**
	 * Order matters here: setup writes the capsule goal into the counter parameter before it is
	 * read back into mCapsuleCounter, and the xplosion parameter must exist, since its current
	 * speed is read at once.
	 */
	public void initBehavior(GameInator game) {
		super.initBehavior(game);
		mPlayer = game.getLevelManager().getPlayer("1");
		try {
			this.mLevel = createNumber(game, GameInatorObjID.NUMBER_OBJECT_ID, SCORENUMBER_DIGITS, game.getLevelManager().getLevel(), false);
			this.mTotalPoints = createNumber(game, TOTAL_POINTS_ID, RocketMania.MAX_SCORE_DIGITS, mPlayer.getScore(), false);
			this.mLevelBonus = (Score)game.getLevelManager().getSpriteObject(game, RocketMania.GOAL_SCORE_VALUE, this.mScreenSize, null, SCORENUMBER_DIGITS);
			mLevelBonus.initBehavior(game);
				
		} catch (OpenGLENException e) {
			// Wraps the checked texture exception so initBehavior keeps the engine's signature.
			throw new IllegalArgumentException(e);
		}
		this.setup(game);
		fetchTeleporters(game);
		
		mCapsuleCounter = game.getLevelManager().getFloatParameter("counter");
		this.mPercentileFactor = checkPercentile(game);
		this.mXPlosion = game.getLevelManager().getFloatParameter(LevelGoal.XPLOSION_PARAMETER);
		// The clamped speed starts at the stored current speed, so a level can set where it begins
		// between the min and max entries.
		this.mClampPlosion = mXPlosion[this.XPLOSION_CURRENT_SPEED_INDEX];
	}
	/**
	 * The number is set after initBehavior, which gives it its digits, registered with the
	 * behavior controller, and shown only when visible is true.
	 */
	private com.symerex.gameengine.objects.Number createNumber(GameInator game, int objectId, float[] digits, int value, boolean visible) throws OpenGLENException {
		
		com.symerex.gameengine.objects.Number number = (com.symerex.gameengine.objects.Number)game.getLevelManager().getSpriteObject(game, objectId, this.mScreenSize, null, digits);	
		number.initBehavior(game);
		number.setNumber(value);
		number.renderFlag = visible;					
		game.getBehaviorController().addBehaviorObject(number);
		return number;
	}


	/**
	 * Reads the goal parameter as time score, capsule goal and XP bonus; an array longer than
	 * three entries would overflow mGoalParameter.
	 */
	protected void setup(GameInator game) {
		float[] goal = game.getLevelManager().getFloatParameter(PARAMETER_GOAL);
		System.arraycopy(goal, 0, mGoalParameter, 0, goal.length); // Time score, capsule goal, XP bonus
		// mGoalParameter persists across setup calls, so a two-entry goal clears any XP bonus left
		// from before.
		if (goal.length <= 2)
			mGoalParameter[XP_BONUS_INDEX] = 0f; // If no XP bonus.
		mRewardLimits = createNovaLimits(game, game.getLevelManager().getLevel());
		
		float[] fcounter = game.getLevelManager().getFloatParameter("counter");
		fcounter[RED_STAR] = mGoalParameter[RED_STAR]; // Meter maximum is the capsule goal.
		this.mTimeGage = (TimeGage)game.getBehaviorController().getObject(RocketMania.TIME_VALUE);
	}

	/**
	 * Splits the reward phase so points and meter run out together; for example, 60 percentile
	 * points, a max time of 30 and a time score of 2 give (60+60)/3 = 40 points per second, so the
	 * points last 1.5 seconds and a meter at 12 falls by 8 per second.
	 */
	private void calcBonusPerSecond() {
		if (this.mTimeGage != null) {
			Log.d("GAMEINATOR", "PercentilePoints="+this.mPercentilePoints+", "+this.mTimeGage.mMaxTime);
			mBonusPointsPerSecond = (int)(((mPercentilePoints+(this.mTimeGage.mMaxTime*mGoalParameter[TIME_SCORE_INDEX]))/3));
			mMeterCountdownPerSecond = mCapsuleCounter[RED_STAR_INDEX]/((mPercentilePoints)/mBonusPointsPerSecond);
		}
		
		// The display counts at twice the payout rate, 80 per second in the example above, so it
		// keeps up with the score being added.
		mLevelBonus.setAddSpeed(Math.abs((int)((mBonusPointsPerSecond*2f))));
	}
	
	/**
	 * Called for each pickup; energy raises both the goal count and the meter, and each call also
	 * raises the explosion speed, clamped at its maximum.
	 */
	public final void collectObjects(GameInator game, int score, int energy) {
		mPoints+=score;
		this.mPlayer.addLevelScore(score);
		mCollectedEnergy+=energy;
		mCapsuleCounter[RED_STAR_INDEX]+=energy;
		// Objects of type RELEASE_CAPSULES_OBJ_ID do not raise the explosion speed.
		if (this.mType != RocketManiaObjID.RELEASE_CAPSULES_OBJ_ID)
			increaseXplosionSpeed(mXPlosion[this.XPLOSION_PICKUP_INCREASE_INDEX]);
	}
	
	public final void rocketValue(float distance) {mRocket+=distance;}

	/**
	 * Returns the index of the first limit the points stay below, or SUPERNOVA when all three are
	 * passed; with limits 100, 200, 300, 50 gives 0, 150 gives 1 and 350 gives 3.
	 */
	public static int hasPassedLevel(int points, int[] limits) {
		for (int i = 0; i < REWARD_LEVELS; ++i) {
			if (points < limits[i]) {
				return i;
			}
		}
		return SUPERNOVA;		
	}
	
	/**
	 * Parses the first three comma-separated integers, so "100,200,300" gives {100, 200, 300};
	 * fewer tokens or a non-number throws, and extra tokens are ignored.
	 */
	public static int[] createNovaLimits(final String property) {
		int[] limits = new int[3];
		
		if (property == null) throw new IllegalArgumentException("Novalimits String is null");
		StringTokenizer tokens = new StringTokenizer(property, ",");
		limits[0] = Integer.parseInt(tokens.nextToken());		
		limits[1] = Integer.parseInt(tokens.nextToken());		
		limits[2] = Integer.parseInt(tokens.nextToken());		
		return limits;
	}
	/**
	 * The property key is nova followed by the level number, so level 4 reads nova4.
	 */
	public static int[] createNovaLimits(final GameInator game, final int level) {
		LevelManager levelManager = game.getLevelManager();
		return createNovaLimits(levelManager.getProperty(NOVA_LIMIT_PROPERTY + level));
		
	}

	/**
	 * Does not look at mState, so each call made while the goal is met starts the reward phase
	 * again.
	 */
	public boolean checkPickupCapsules(GameInator game) {
		boolean pickedUp = false;
			if (this.mCollectedEnergy >= mGoalParameter[MAX_CAPSULES_INDEX]) { // if limit is reached.
				setRewardState(game);				
				pickedUp = true;
			}			
		return pickedUp;
	}

	/**
	 * Enters REWARD_POINTS and records the finished level once; the reward points themselves are
	 * added later by doBehavior, starting from mTotalScore 0.
	 */
	protected void setRewardState(GameInator game) {
		mLevelBonus.setNumber(0);
		enableLevelNumber(true); // Bring back level number.
		mTotalPoints.renderFlag = true;
		RocketMania.showRestartButton(game, false);
		this.mState = REWARD_POINTS;
		mTotalScore = 0; // no rewardscore has been added yet;
		mPercentilePoints = Score.toPercentile(mPoints, mRewardLimits[SUPERNOVA_INDEX], mPercentileFactor);
		calcBonusPerSecond();
		// Total is the points plus the normalized time left times the time score; 200 points, half
		// the time left and a time score of 100 give 250.
		float totalScore = mPoints+(mTimeGage.getTimeLevelNormalized()*mGoalParameter[TIME_SCORE_INDEX]);
		// Adding 0.5 before the cast rounds a non-negative percentile to the nearest whole number.
		int scorePercentile = (int)(Score.toPercentile(totalScore,mRewardLimits[SUPERNOVA_INDEX], mPercentileFactor)+0.5f);
		int rewardlevel = LevelGoal.hasPassedLevel((int)totalScore, this.mRewardLimits);
		Log.d("GAMEINATOR", "Finished level, total score: "+totalScore+", percentile: "+scorePercentile);
		LevelManager levelManager = game.getLevelManager();
		int world = levelManager.getWorld();
		int level = levelManager.getLevel();
		// mMyScore carries the rounded percentile and highScore the raw total, both with the same
		// reward level; mMyScore is also kept for the share button.
		mMyScore = new HighScore(world, level, scorePercentile, rewardlevel);
		
		HighScore highScore = new HighScore(world, level, totalScore, rewardlevel);			
		handlePlayerFinishedLevel(game, this.mMyScore, highScore);
		this.mTimeGage.freezeColor();			
	}
	

	/**
	 * Each of the two store services gets the percentile score for the world's board and the
	 * player's score plus it for the total board, then achievement checks; the player is saved
	 * last, after collected objects and any supernova XP bonus are applied.
	 */
	public void handlePlayerFinishedLevel(GameInator game, HighScore myScore, HighScore highscore) {
		final int world = myScore.getWorld();
		final int level = myScore.getLevel();
		
		if (RocketManiaCredit.updateHighscore(game, game.getHighScoreManager(), highscore)) { // If new highscore.
			game.getUserAnalytics().highscore(world, level);			
		}
		GameService google = game.getGameService("GOOGLE_PLAY");
		if (google != null) {
			
			SceneDirector.sendScore(game, google, "LEADERBOARD_ID" + world, (int)myScore.getScore());
			
			SceneDirector.sendScore(game, google, "LEADERBOARD_TOTAL_ID"+world, (int)(mPlayer.getScore()+myScore.getScore()));
			checkLevelAchievements(game, "GOOGLE_PLAY", level);
			checkSuperNovaAchievements(game, "GOOGLE_PLAY", level, myScore.getProgress());
			
		}
		GameService amazon = game.getGameService("AMAZON");
		if (amazon != null) {
			SceneDirector.sendScore(game, amazon, "AMAZON_LEADERBOARD_ID" + world, (int)myScore.getScore());
			
			SceneDirector.sendScore(game, amazon, "AMAZON_LEADERBOARD_TOTAL_ID"+world, (int)(mPlayer.getScore()+myScore.getScore()));
			checkLevelAchievements(game, "AMAZON", level);
			checkSuperNovaAchievements(game, "AMAZON", level, myScore.getProgress());
		}
		
		// Moves this level's collected objects from the shared static list into the player and
		// empties the list for the next level.
		mPlayer.addToCollected(PlayerRocket.collectedObjects);
		PlayerRocket.collectedObjects.clear();
		
		if (myScore.getProgress() >= SUPERNOVA) { // If supernova add XP bonus.
			mPlayer.setXP(mPlayer.getXP()+(int)(mGoalParameter[this.XP_BONUS_INDEX]));
		}

		SceneDirector.setPlayerVariables(mPlayer);
		mPlayer.writePreferences();		
		game.getUserAnalytics().finishLevel(world,level,  (int)myScore.getScore());
	}

	/**
	 * Progress 3 is the SUPERNOVA reward level; any other progress leaves the name null, and
	 * unlockAchievement then does nothing.
	 */
	public void checkSuperNovaAchievements(GameInator game, String platform, int level, int progress) {

		String achievement = null;
		if (progress == 3) {
			if (platform.equals("AMAZON"))
				achievement = game.getLevelManager().getProperty("AMAZON_ACHIEVEMENT1");
			else
				achievement = game.getLevelManager().getProperty("ACHIEVEMENT1");			
		}			
		unlockAchievement(game, platform, achievement);
	}

	/**
	 * Picks the first matching entry: level 5 reads ACHIEVEMENT2, level 10 ACHIEVEMENT3, and the
	 * last level ACHIEVEMENT4, with AMAZON_ put in front for that platform.
	 */
	public void checkLevelAchievements(GameInator game, String platform, int level) {
		String platName = "";
		if (platform == "AMAZON") {
			platName = "AMAZON_";
		}
		
		String achievement = null;
		
		for(int i = 0; i < ACHIEVEMENTS_LEVEL.length; ++i) {
			if (level == ACHIEVEMENTS_LEVEL[i]) {
				achievement = game.getLevelManager().getProperty(platName+ACHIEVEMENTS_LEVEL_PROPERTY[i]);
				break;
			} else if (ACHIEVEMENTS_LEVEL[i] == -1 && level == game.getLevelManager().getLevelCount()) {
				achievement = game.getLevelManager().getProperty(platName+ACHIEVEMENTS_LEVEL_PROPERTY[i]);
				break;
			}
		}
		unlockAchievement(game, platform, achievement);
	}
	
	
	private void unlockAchievement(GameInator game, String platform,	String achievement) {
		if (achievement != null) {
			GameService service = game.getGameService(platform);
			if (service != null) {
				service.unlockAchievement(achievement);
			}
		}
		
	}

	protected void enableLevelNumber(boolean enabled) {
		mLevel.renderFlag = enabled;	// Bring back level number.
	}
	
	/**
	 * Only REWARD_POINTS has a successor here; any other state is left unchanged.
	 */
	private void nextRewardState() {
		switch (this.mState) {
			case REWARD_POINTS: {
				do {
					if (mTimeGage != null) {
						this.mState = REWARD_TIME;
						// Rescales the time score in place onto the percentile scale, so
						// REWARD_TIME and the per-life bonus in REWARD both use the rescaled
						// value.
						mGoalParameter[TIME_SCORE_INDEX] = Score.toPercentile(mGoalParameter[TIME_SCORE_INDEX], this.mRewardLimits[SUPERNOVA_INDEX],this.mPercentileFactor);
						return;
					}
						
					
				} while (false);
				// Without a time gauge the time step is skipped and the life bonus follows at
				// once.
				this.mState = REWARD;
				return;
			}
		}
	}
	/**
	 * The goaltextures parameter holds texture indices for red star, yellow star and supernova in
	 * that order; reward 0 or any other value throws, and a missing parameter gives null.
	 */
	public static final Texture2D getRewardTexture(LevelManager level, int reward) {
		float[] fparam = level.getFloatParameter(GOAL_TEXTURES);
		
		if (fparam == null)
			return null;
		
		switch (reward) {
		case RED_STAR:
			return level.getTexture((int)fparam[0]);
		case YELLOW_STAR:
			return level.getTexture((int)fparam[1]);
		case SUPERNOVA:
			return level.getTexture((int)fparam[2]);
		default:
			throw new IllegalArgumentException("Invalid reward level; "+reward);
		}
	
	}
	public static final Texture2D[] getRewardTextures(LevelManager level) {
		return new Texture2D[] {getRewardTexture(level, RED_STAR), getRewardTexture(level, YELLOW_STAR), getRewardTexture(level, SUPERNOVA)};
	}

	/**
	 * Takes every teleporter the behavior controller holds; the array is built only when none
	 * exists yet, and releaseObject drops it so the next level builds a fresh one.
	 */
	public void fetchTeleporters(GameInator game) {
		LinkedList<SpriteObject> teledatas = game.getBehaviorController().getObjects(RocketMania.TELEPORT_VALUE);
		mTeleporters = teledatas.size();
		if (mTeleporters > 0) {
			if (mTeleporter == null)
				mTeleporter = new Teleporter[this.mTeleporters];
			for (int i = 0; i < mTeleporters; ++i) {
				mTeleporter[i] = (Teleporter)teledatas.get(i);
			}
		}		 
		
	}
	
	/**
	 * Restarts each teleporter by resetting its hit animation and running its initBehavior again;
	 * null slots are logged and skipped.
	 */
	public void reopenTeleporters(GameInator game) {
		if (this.mTeleporters>0) {
			for (int i = 0; i < mTeleporters; ++i) {
				if (mTeleporter[i] != null) {
					mTeleporter[i].mHitAnimation.resetAnimation();
					mTeleporter[i].initBehavior(game);
				} else
					Log.e("GAMEINATOR", "Teleporter anim is null, cannot restore.");
					
			}			
		}
		
	}
	
	/**
	 * Clears the per-level counters and references so a reused object starts with no carried
	 * fraction, no collected energy and no reward level.
	 */
	public void releaseObject() {
		super.releaseObject();
		this.mTeleporter = null;
		this.mTimeGage = null;
		this.mScoreRemainder = 0f;
		
		this.mCollectedEnergy=0;
		this.mRewardLevel = -1;
		this.mTouchCount = 0;
		this.mPrevTouchCount = 0;
		this.mBonusPointsPerSecond = 0.0f;
	}
	
	

	public void doBehavior(GameInator game, float timePassed) {
		
		// Keeping the previous count lets touch edges be compared between frames.
		this.mPrevTouchCount = this.mTouchCount;
		this.mTouchCount = game.getInputHandler().getTouchCount();

		// Touching speeds up the reward counting.
		if (mState == REWARD || mState == REWARD_TIME || mState == REWARD_POINTS)
			if (this.mTouchCount > 0) 
				timePassed*=3;

		// States CREATED and WAITING_FOR_TELEPORTER have no case, so before the reward starts this
		// does nothing.
		switch (mState) {
			
			case REWARD_POINTS: {
				
				this.bonusSound(game, timePassed, POINTS_BONUS_SOUND);
				// The returned value is what is left, so mPercentilePoints falls toward zero and
				// reaches exactly 0 when the last step is cut short.
				mPercentilePoints = addRewardScore(timePassed*mBonusPointsPerSecond, mPercentilePoints);
				
				if (this.mPercentilePoints == 0f) {
					nextRewardState();
				}
				
				// The meter drains at the rate set in calcBonusPerSecond and is held at zero if a
				// large frame overshoots.
				mCapsuleCounter[RED_STAR_INDEX]-= timePassed*mMeterCountdownPerSecond;
				if (mCapsuleCounter[RED_STAR_INDEX]<0) mCapsuleCounter[RED_STAR_INDEX]=0;
				setRewardTexture(game, this.mTotalScore);
				super.doBehavior(game, timePassed);				
				mLevelBonus.doBehavior(game, timePassed);
				break;
				
			 }
			
			case REWARD_TIME: {
				
				
				if (mTimeGage.getTimeLeft() <= 0) {
					// Shows the percentile score as the final level bonus.
					mLevelBonus.setNumber((int)mMyScore.getScore());
					// The lives left are paid out next; REWARD then waits for the touch to go on.
					this.mState = REWARD;
					
				} else {
					// The time asked for is mTimePerSecond times the frame time times mMaxTime, so
					// at the default rate of 1 each second asks for the full max time.
					float percentile  = mTimeGage.decreaseTime((mTimePerSecond*timePassed)*mTimeGage.mMaxTime);
					// Turns the returned time into points by its share of mMaxTime; 0.5 of a max
					// time of 30 with a time score of 100 gives about 1.67 points.
					float points = (percentile/mTimeGage.mMaxTime)*mGoalParameter[TIME_SCORE_INDEX];
					// The cap is set one point above the amount, so it never cuts the time points
					// short.
					addRewardScore(points, 1+points);
					setRewardTexture(game, this.mTotalScore);
					// Touch input is cleared when time runs out, so a touch held to speed up
					// counting is not taken as the tap that moves on in REWARD.
					if (mTimeGage.getTimeLeft() == 0f) {
						game.getInputHandler().clearTouchInput();
					}
					bonusSound(game, timePassed, TIME_BONUS_SOUND);					
				}	
				
				super.doBehavior(game, timePassed);
				mLevelBonus.doBehavior(game, timePassed);
				break;
				
			 }
			 
			case REWARD: {			
				if (mRocketBonus > 0) {
				
					// Pays the life bonus in chunks of the points-per-second rate times frame
					// time, cut to what is left; 300 per second over 0.05 seconds pays 15, or 10
					// if only 10 remain.
					int subScore = (int)(mBonusPointsPerSecond*timePassed);
					if (subScore > mRocketBonus) {
						subScore = mRocketBonus;
					}
					mRocketBonus-=subScore;					
					addBonusScore(subScore);
					
				} else {
					// Each remaining life is traded for one bonus of the time score, and the
					// player's lives fall by one each time.
					int lives = mPlayer.getLives();
					if (lives > 0) {
						mRocketBonus = (int)mGoalParameter[0];
						mPlayer.setLives(--lives);
						if (lives == 0) {
							game.getInputHandler().clearTouchInput();
						}
					} else if (mTouchCount > 0){
						// Only after every life is paid does a touch move on, with no wait.
						setNextLevel(game, 0f);
					}					
				}
				
				super.doBehavior(game, timePassed);
				setRewardTexture(game, this.mTotalScore);
				mLevelBonus.doBehavior(game, timePassed);
				break;
			}
			// 6 is NEXT_LEVEL; a touch zeroes the wait, so a tap skips whatever wait is left.
			case 6: {
				
				if (mTouchCount > 0) {
					mWaitCounter = 0.0f;	
				}
				
				
				mWaitCounter-=timePassed;
				super.doBehavior(game, timePassed);
				mLevelBonus.doBehavior(game, timePassed);
				// prepareNextLevel removes this object from the behavior controller, so it runs
				// once.
				if (mWaitCounter <= 0.0f)
					prepareNextLevel(game);
				break;
			}
		}
	}

	/**
	 * The timer gains one delay each time it drops below zero; -0.01 becomes 0.04, so at most one
	 * sound plays per frame.
	 */
	private void bonusSound(GameInator game, float timePassed, int bonusSound) {
		mBonusSoundTimer-=timePassed;
		if (this.mBonusSoundTimer < 0) {
			mBonusSoundTimer+=BONUS_SOUND_DELAY;

			game.playSoundFX(bonusSound);
			
		}
	}

	/**
	 * Lowers the clamped speed, held at the minimum, and writes it back as the current speed in
	 * the xplosion array.
	 */
	protected void decreaseXplosionSpeed(float decrease) {
		this.mClampPlosion-=decrease;
		if (mClampPlosion < mXPlosion[this.XPLOSION_MIN_SPEED_INDEX])
			mClampPlosion = mXPlosion[this.XPLOSION_MIN_SPEED_INDEX];
		this.mXPlosion[this.XPLOSION_CURRENT_SPEED_INDEX] = mClampPlosion;
		
	}

	/**
	 * Same as decreaseXplosionSpeed, but raised and held at the maximum entry.
	 */
	protected void increaseXplosionSpeed(float increase) {
		this.mClampPlosion+=increase;
		if (mClampPlosion > mXPlosion[this.XPLOSION_MAX_SPEED_INDEX])
			mClampPlosion = mXPlosion[this.XPLOSION_MAX_SPEED_INDEX];
		this.mXPlosion[this.XPLOSION_CURRENT_SPEED_INDEX] = mClampPlosion;
	}

	/**
	 * Splits the amount plus the carried fraction into whole points and a new fraction; 2.7 plus
	 * 0.5 adds 3 points and carries 0.2.
	 */
	private void addBonusScore(float subScore) {
		float floatRemain = subScore+mScoreRemainder;
		this.mScoreAdd = (int)floatRemain;
		this.mScoreRemainder = floatRemain-mScoreAdd;
		mPlayer.addScore(mScoreAdd);
		mLevelBonus.addScore(mScoreAdd);
		// The compound assignment truncates the float sum back into the int total.
		this.mTotalScore+=floatRemain;
	}
	
	/**
	 * Converts the reward score back to points with Score.toPoints, rounds it, and finds the
	 * reward level; level 0 hides the sprite, since no star has been earned.
	 */
	public void setRewardTexture(GameInator game, int rewardScore) {
		int tempLevelReward = mRewardLevel;
		mRewardLevel = hasPassedLevel((int)(Score.toPoints(rewardScore,this.mRewardLimits[SUPERNOVA_INDEX],mPercentileFactor)+0.5), this.mRewardLimits);
		
		if (mRewardLevel < 1) {
			renderFlag = false;
		} else {
			this.material.texture[0] = getRewardTexture(game.getLevelManager(), mRewardLevel);
			this.renderFlag = true;
			if (mRewardLevel == SUPERNOVA && anim[SUPERNOVA_ANIM_INDEX] != null) {
				anim[SUPERNOVA_ANIM_INDEX].setLoopCount(-1); // Continue looping supernova animation.
			}
		}
		// Fires the supernova event and sound only on the frame the level first becomes SUPERNOVA.
		if (tempLevelReward != SUPERNOVA && mRewardLevel == SUPERNOVA) {
			game.setVariable("EVENT", "#SUPERNOVA_EVENT"); // Trigger supernova event!
			game.playSoundFX(SUPERNOVA_SOUND); // play the supernova sound.
		}		
	}
	
	/**
	 * Adds amount plus the carried fraction, but never more than the amount left in percentage, and
	 * returns what is still left. For example, 0.4 carried plus 2.8 gives 3.2. With 2 left, the
	 * add is cut to 2 and the return is 0.
	 */
	private float addRewardScore(float amount, float percentage) {
		float floatRemain = amount+mScoreRemainder;
		mScoreAdd = (int)floatRemain;
		float remaining = (percentage)-mScoreAdd;
		// A negative remainder means the step would pass the limit, so it is shrunk to end exactly
		// on it.
		if (remaining < 0) {
			floatRemain+=remaining;
			mScoreAdd = (int)floatRemain;
			remaining = 0f;
		}
		mScoreRemainder = floatRemain-mScoreAdd;
		this.addBonusScore(mScoreAdd);
		// Refreshes the total points display after every step so it follows the player's score.
		mTotalPoints.setNumber(this.mPlayer.getScore());
		return remaining;
		
	}

	

	/**
	 * Callers pass the delay before prepareNextLevel runs; the reward path passes 0, so the next
	 * frame goes straight on.
	 */
	private final void setNextLevel(GameInator game, float secondsToWait) {
		this.mState = NEXT_LEVEL;
		mWaitCounter = secondsToWait;
		
	}
	
	private void prepareNextLevel(GameInator game) {
		// Clearing key codes and touches first keeps the tap that ended the level from pressing
		// the new buttons.
		game.setVariable("EVENT", "#AFTER_LEVEL_EVENT");
		try {
			game.getInputHandler().clearKeyCodes();
			game.getInputHandler().clearTouchInput();
			// The NEXT_BUTTON object is added only when another level follows.
			if (game.getLevelManager().getLevel() < game.getLevelManager().getLevelCount()) {
				game.getBehaviorController().addBehaviorObject(game.getSpriteObject(GameInator.NEXT_BUTTON, null, null));
			}
			game.getBehaviorController().addBehaviorObject(game.getSpriteObject(GameInator.RESTART_BUTTON, null, null));
			game.getBehaviorController().addBehaviorObject(game.getSpriteObject(GameInator.BACK_BUTTON, null, null));
			// 8403 is the FBSHARE button, whose tap this goal hears in pressed().
			TouchObject share = (TouchObject) game.getSpriteObject(8403, null, null);
			share.setButtonListener(this);
			game.getBehaviorController().addBehaviorObject(share);
			
		} catch (OpenGLENException e) {
			throw new IllegalArgumentException(e);
		}
		game.getBehaviorController().removeBehaviorObject(this); // Stop checking for level end	
	}

	@Override
	public void pressed(GameInator game, TouchObject touch) {
		if (touch.getUserVariable() != null) {
			// Shares only while mMyScore still holds a result.
			if (touch.getUserVariable().equals("FBSHARE") && mMyScore != null) {
				com.symerex.gameengine.gameservices.GameService facebook = game.getGameService("FACEBOOK");
				LevelManager levelManager = game.getLevelManager();
				int world = levelManager.getWorld();
				
				// Sends the percentile score under a key built from the world number and level
				// name.
				SceneDirector.sendScore(game, facebook, "world"+world+" "+levelManager.getLevelName(), (int)mMyScore.getScore());
				// Detaching the listener and dropping mMyScore lets the score be shared only once.
				touch.setButtonListener(null);
				mMyScore = null;
			}
		}			
		
	}
}
