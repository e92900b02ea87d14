/*
 * Implements a touch object that raises numbered events on independent random timers, flags the
 * back key, and lets a new touch hit moving objects that still have energy. A tap loads the
 * current level. It also holds static helpers that load and save per-world high scores, preferring
 * a connected game service and otherwise local preferences. Those helpers use the static
 * mEditPreferences, which exists only after an instance's initBehavior has run. EVENT_TABLE is
 * likewise shared and rebuilt by each instance.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.EditPreferences;
import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.PreferencesFactory;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.level.HighScoreManager;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.utils.Log;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

public class RocketManiaCredit
extends TouchObject
{
	public static final int RANDOM_WAIT_INDEX = 0;
	public static final int MIN_WAIT_INDEX = 1;
	public static final int START_WAIT_INDEX = 2;
	public static final int OBJECT_COUNT_INDEX = 3;
	public static final int EVENT_INDEX = 4;

	protected static int[] EVENT_TABLE;
	
	protected static EditPreferences mEditPreferences;
	
	protected float[] mEventCountdown;
	protected Random mRandom;
	protected int mPrevTouchCount;
	
	protected GameInator mGameInator;

	public RocketManiaCredit()
	{
		super();
		mType = RocketManiaObjID.CREDIT_OBJ_ID;
	}
	
	protected static void populateHighscore(GameInator gameInator, HighScoreManager highscoreManger, int world)
	{
		// Check the cloud...
		GameService gs = gameInator.getGameService("AMAZON");
		Set<String> highscoreSet = null;
		String highscoreId = "highscore" + world;
		if(gs != null && gs.isConnected())
		{
			// Check if available
			highscoreSet = gs.getStringSet(highscoreId);
					
		}
		// A set returned by a connected service wins; otherwise scores come from local preferences
		// stored under the bare world number, such as "2", while the service key is "highscore2".
		if(highscoreSet != null)
		{
			highscoreManger.populate(highscoreSet);
		}else // local
		{
			highscoreManger.populate(mEditPreferences.getPreferences().getStringSet(Integer.toString(world)));
		}
	}
	
	protected static boolean updateHighscore(GameInator gameInator, HighScoreManager highscoreManger, HighScore highscore)
	{
		boolean highscoreAdded = false;
		
		int world = highscore.getWorld();
		 
		// Nothing is saved unless the manager accepts the score; the service save is attempted
		// whenever a service exists, and then the world is saved locally.
		if(highscoreManger.checkScore(world, highscore.getLevel(), highscore))
		{
		
			highscoreManger.putScore(highscore);
			Log.d("GAMEINATOR", "Added highscore for: " + world + ", " + highscore.getLevel() + " : "+ 
			highscore.getScore());
			highscoreAdded = true;
			
			// Save to cloud and locally
			// Cloud save first
			String highscoreId = "highscore" + world;
			GameService gs = gameInator.getGameService("AMAZON");
			if(gs != null)
			{
				gs.saveStringSet(highscoreId, highscoreManger.getStringSet(world));
			}

			// LOCAL SAVE
			highscoreManger.save(mEditPreferences, highscore.getWorld());

		}
		return highscoreAdded;
		
	}
	
	@Override
	public void initBehavior(GameInator gameInator)
	{
		super.initBehavior(gameInator);
		
		int length = (int)mData[OBJECT_COUNT_INDEX];
		int start = (int)mData[EVENT_INDEX];
		EVENT_TABLE = new int[length];
		for(int i=0; i<length; i++)
		{
			// Event ids are consecutive from mData[4]: a start of 20 and a count of 3 gives 20,
			// 21, 22.
			EVENT_TABLE[i] = start+i;
		}
		
		mEventCountdown = new float[length];
		
		if(mEditPreferences == null)
		{
			mEditPreferences = PreferencesFactory.createEditPreferences("highscore");
		}

		mRandom = new Random(System.currentTimeMillis());
		for(int i=0; i<mEventCountdown.length; i++)
		{
			// Adding i staggers the first firings: with a start wait of 2, event 0 fires within
			// [0, 2) and event 1 within [1, 3).
			mEventCountdown[i] = i + (mRandom.nextFloat() * mData[START_WAIT_INDEX]);
		}
		
	}

	public void doBehavior(GameInator gameInator, float timeSpan)
	{
		// The previous count is taken before refreshing, so the check below fires only on the
		// frame the first finger goes down.
		mPrevTouchCount = mTouchCount;
		mTouchCount = gameInator.getInputHandler().getTouchCount();
		
		if(gameInator.getInputHandler().isKeyDown(InputHandler.BACK_KEY))
		{
			// Back key
			gameInator.getInputHandler().clearKeyCodes();
			gameInator.setVariable("BACK", "TRUE");
		}

		super.doBehavior(gameInator, timeSpan);
		
		if(renderFlag)
		{
			gameInator.renderObject(this, mRenderPrio);
		}
		
		for(int i=0; i<mEventCountdown.length; i++)
		{
			mEventCountdown[i] -= timeSpan;
			if(mEventCountdown[i] < 0)
			{
				// Several timers can expire in one frame; each call overwrites EVENT, so the
				// highest index is written last.
				releaseEvent(gameInator, i);
			}
		}
		
		if(mTouchCount > 0 && mPrevTouchCount == 0)
		{
			checkHitObject(gameInator);
		}
	}
	
	private void checkHitObject(GameInator gameInator)
	{
		LinkedList<SpriteObject> objects = gameInator.getBehaviorController().getObjectsByType(GameInatorObjID.MOVING_OBJ_ID);
		int size = objects.size();
		// Only the first touch point is tested, and only against objects that have bounds and
		// energy above zero.
		float[] touch = gameInator.getInputHandler().getTouchPosition(0);
		for(int i=0; i<size; i++)
		{
			SpriteObject test = objects.get(i);
			if(test.mBounds != null)
			{
				if(test.mEnergy > 0 && test.mBounds.isPointInside(touch, 0))
				{
					test.collide(gameInator, 1);
				}
			}
		}
	}

	
	protected void releaseEvent(GameInator gameInator, int event)
	{
		gameInator.setVariable("EVENT", Integer.toString(EVENT_TABLE[event]));
		// The next wait lies between the minimum and the minimum plus the random range.
		mEventCountdown[event] = (mRandom.nextFloat()*mData[RANDOM_WAIT_INDEX]) + mData[MIN_WAIT_INDEX];
	}


	@Override
	protected void doAfterTap(GameInator gameInator, float deltaTime) {
		// Start game
		try {
			// Loads whichever level the level manager currently names; checked failures are
			// rethrown as IllegalArgumentException.
			gameInator.loadLevel(gameInator.getLevelManager().getLevelName(),null);
		} catch (OpenGLENException e) {
			throw new IllegalArgumentException(e);
		}catch (IOException ioe)
		{
			throw new IllegalArgumentException(ioe);
		}
	}
}
