package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.WorldPosition;
import com.symerex.openglen.utils.Log;

import java.util.Random;

/**
 * This class allows to randomly release objects.
 */
public class ObjectRandomizer extends SpriteObject implements GameInator.EventListener {

	/**
	 * Each enemy has a delay of x seconds + random value to the next enemy.
	 * 
	 * NEXT_DELAY: Determines delay in seconds
	 */
	public final static int NEXT_DELAY_INDEX=0;
	/**
	 * Each enemy has a delay of x seconds + random value to the next enemy.
	 * 
	 * NEXT_RANDOM: Determines the random factor (0 to NEXT_RANDOM).
	 */
	public final static int NEXT_RANDOM_INDEX=1;

	/**
	 * The initial counter determines when after which time the first enemy should start.
	 */
	public final static int START_COUNTER_INDEX=2;

	/**
	 * The max random value limits the number of randomiser objects from 0 up to MAX_RANDOM_START.
	 */
	public final static int MAX_RANDOM_START_INDEX=3;

	/**
	 * The choice counter is increased each time an object is released.
	 * Once the choice counter reaches MAX_RANDOM_INCREMENT, MAX_RANDOM_START is incremented.
	 * To disable set MAX_RANDOM_INCREMENT to any value <= 0
	 */
	public final static int MAX_RANDOM_INCREMENT_INDEX=4;

	/**
	 * The difficulty determines which types of objects are chosen.
	 */
	public final static int DIFFICULTY_INDEX=5;

	public final static String PARAMETER_GAMEDATA="leveldata";

	protected GameInator mGameInator;
	protected float mNextRandom;
	protected float mCounter;
	protected float mNextDelay;
	protected int mObjectsPerLevel;

	protected float[] mLaneYPositions;
	protected int mMaxRandom;
	protected int mDifficulty;
	protected Random mRandom;
	protected WorldPosition mWorldPosition;
	protected int mMaxRandomChoicecounter;
	float[] mGameData;
	/**
	 * The property key for specifying the random seed.
	 */
	public static final String PROPERTY_SEED="SEED";

	/**
	 * Requires the leveldata float parameter with at least six entries (indices 0 to 5), and
	 * throws if it is not set.
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		mWorldPosition=gameInator.getWorldPosition();
		mGameData=gameInator.getLevelManager().getFloatParameter(PARAMETER_GAMEDATA);
		if (mGameData==null) {
			throw new IllegalArgumentException(PARAMETER_GAMEDATA+" not set");
		}
		gameInator.addEventListener(this);
		mGameInator=gameInator;
		restart(gameInator);
	}

	/**
	 * The Random is created once. The SEED property reseeds it on every restart, so the release
	 * sequence repeats. A non-numeric seed makes parseLong throw.
	 */
	private void restart(GameInator gameInator) {
		// Initialize randomizer
		if (mRandom==null)
			mRandom=new Random(System.currentTimeMillis());

		// Set seed
		String seed=gameInator.getLevelManager().getProperty(ObjectRandomizer.this.PROPERTY_SEED);
		if (seed!=null) {
			mRandom.setSeed(Long.parseLong(seed));
			Log.d("GAMEINATOR", "Setting seed: "+seed);
		}

		// Init timers.
		resetRandomValues();

		// Difficulty and max random are reread here, so a restart undoes any increments made
		// during play.
		mDifficulty=(int) mGameData[DIFFICULTY_INDEX];
		mMaxRandom=(int) mGameData[MAX_RANDOM_START_INDEX];
		mMaxRandomChoicecounter=0;
	}

	private void resetRandomValues() {
		mCounter=mGameData[START_COUNTER_INDEX];
		mNextDelay=mGameData[NEXT_DELAY_INDEX];
		mNextRandom=mGameData[NEXT_RANDOM_INDEX];
	}

	public void doBehavior(GameInator gameInator, float elapsedTime) {

		// Objects are only released while the game state is 1. The counter does not run otherwise.
		if (gameInator.getGameState()!=1)
			return;

		checkNextObject(gameInator, elapsedTime);
		super.doBehavior(gameInator, elapsedTime);
	}

	protected void checkNextObject(GameInator gameInator, float elapsedTime) {
		mCounter-=elapsedTime;
		if (mCounter<0) {
			// nextFloat is in [0,1): with a delay of 2 and a random factor of 1.5, the next
			// release comes after 2 to 3.5 seconds.
			resetTimers();
			releaseRandomObject(gameInator, mDifficulty, mMaxRandom);
			mMaxRandomChoicecounter++;

			// With an increment of 5, mMaxRandom grows by one on every fifth release.
			if (mGameData[MAX_RANDOM_INCREMENT_INDEX]>0 &&
					mMaxRandomChoicecounter>=mGameData[MAX_RANDOM_INCREMENT_INDEX]) {
				mMaxRandomChoicecounter=0;
				mMaxRandom++;
			}
		}
	}

	protected void releaseRandomObject(GameInator gameInator, int difficulty, int objectCount) {
		try {
			Log.d("GAMEINATOR", "Releasing object, "+difficulty+", "+objectCount);
			gameInator.getLevelManager().createLevelObjects(gameInator, mRandom, difficulty, objectCount, mScreenSize,
					mWorldPosition.getCoordinates());
		} catch (Exception e) {
			Log.e("GAMEINATOR", "Exception getting object: "+e);
		}
	}

	private void resetTimers() {
		mCounter=mNextDelay+mRandom.nextFloat()*mNextRandom;
	}

	@Override
	public void event(GameInator gameInator, GameInator.Event event) {
		if (event.getName().equalsIgnoreCase("RESTART")) {
			restart(gameInator);
		}
	}

	@Override
	public void releaseObject() {
		super.releaseObject();
		removeListener();
	}

	private void removeListener() {
		if (mGameInator!=null) {
			mGameInator.removeEventListener(this);
			mGameInator=null;
		}
	}

	@Override
	public void destroy() {
		// Only unregisters the listener, without calling super.
		removeListener();
	}
}
