/*
 * Builds a scrolling level picker on top of HorizontalList, where each tile slot shows a level
 * number, a rounded score percentile and a reward badge, and is dimmed when the level before it
 * has no score. initBehavior fetches the high score manager before the level count, because the
 * first count also loads that world's stored scores. It fills the per-level nova limits before the
 * superclass initialisation runs. When the list scrolls, moveToLeft and moveToRight reuse a slot
 * for another level and refresh its number, score and lock state. A tap stores the level, and
 * doAfterTap either goes through billing or loads it; onResult loads only on success.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.gameengine.collision.Bounds;
import com.symerex.gameengine.level.HighScore;
import com.symerex.gameengine.level.HighScoreManager;
import com.symerex.gameengine.objects.ChildObject;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.Number;
import com.symerex.gameengine.objects.Score;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.gameengine.objects.TouchObjectListener;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.geometry.Material;
import com.symerex.openglen.texture.Texture2D;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

public class LevelSelect 
extends HorizontalList
implements TouchObjectListener,
		   InAppBilling.BillingResultListener
{

	/**
	 * When true, selected loads a tapped level even if it counts as locked.
	 */
	public static final boolean UNLOCK_ALL_LEVELS = false;
	public static final String LEVELSELECT_POSITION = "levelselectpos";
	public static final String SELECT_OBJECT_CLASSNAME = TouchObject.class.getName();


	// 
	// Data Table indexes
	//
	private static final int LEVELNUMBER_X_INDEX = 5;
	/**
	 * Entries 5 to 8 of mData are tile-relative positions for the level number and score digits,
	 * and entry 9 is an animation id; lockTile reads entry 9 only when mData has at least ten
	 * values.
	 */
	private static final int LEVELNUMBER_Y_INDEX = 6;
	private static final int HIGHSCORE_X_INDEX = 7;
	private static final int HIGHSCORE_Y_INDEX = 8;
	private static final int LEVEL_ANIM_INDEX = 9;

	public static final int LEVEL_DATA_COUNT = 5;

	protected static HighScoreManager mHighScoreManager;
	protected LevelInfo[] mLevelInfo;

	public static final int DEFAULT_HIGHSCORE = 0;
	public static final float[] LEVELNUMBER_DIGITS = new float[] { 2 };

	protected int mLevelCount;

	public static final int DEFAULT_WORLD = 1; 
	protected int mWorld;

	/**
	 * Highest level number lockTile has shown unlocked; it only grows, and selected uses it to
	 * refuse taps beyond it.
	 */
	protected int mHighestDoneLevel;
	protected Material mMaterial;
	protected float mPercentileFactor;
	/**
	 * Per slot, the touch bounds taken from the tile at creation, put back on the tile whenever
	 * lockTile finds it unlocked.
	 */
	protected Bounds[] mBounds;
	protected GameInator mGameInator;
	protected Random mRandom;

	protected int mSelectedLevel;
	protected Texture2D[] mSuperNovaTextures;
	protected ChildObject[] mSuperNova;
	protected Number[] mNumbers;
	protected Number[] mScores;
	/**
	 * Nova thresholds keyed by one-based level number; setHighscore leaves a slot untouched for a
	 * level without an entry.
	 */
	protected Hashtable<Integer,int[]> mNovaLimits;

	public LevelSelect() 
	{
		mNovaLimits = new Hashtable<Integer,int[]>();
		mRandom = new Random();


	}

	@Override
	public void initBehavior(GameInator gameInator)
	{
		gameInator.getFloatVariable(LEVELSELECT_POSITION);

        mSuperNovaTextures = LevelGoal.getRewardTextures(gameInator.getLevelManager());
		// Must be set before getItemCount, which passes it to populateHighscore on the first call.
		mHighScoreManager = gameInator.getHighScoreManager();
		mLevelInfo = new LevelInfo[getItemCount(gameInator)];

		mMaterial = new Material(material);
		mPercentileFactor = LevelGoal.checkPercentile(gameInator);

		// Pre-calculate the nova limits for each level.
		LevelManager lm = gameInator.getLevelManager();
		int levelcount = lm.getLevelCount();
		int level = 1;
		for(int i=0; i<levelcount; i++)
		{
			// Keys run from 1 to levelcount, matching the level numbers shown on tiles, and each
			// reads that level's property, e.g. nova3 for level 3.
			mNovaLimits.put(level, LevelGoal.createNovaLimits(lm.getProperty("nova"+level)));
			level++;
		}

		super.initBehavior(gameInator);

		mGameInator = gameInator;
	}

	protected void moveToLeft(GameInator gameInator, TouchObject parent, int modTile, int oldTile)
	{
		// The slot modTile now shows level oldTile, so its number, score and lock state are
		// refreshed after the superclass handling.
		super.moveToLeft(gameInator,parent,modTile,oldTile);
		mNumbers[modTile].setNumber(oldTile); 
		HighScore score = getHighScore(oldTile);
		setHighscore(gameInator,modTile,score, oldTile);
		lockTile(gameInator,modTile,oldTile,parent);
	}

	protected void moveToRight(GameInator gameInator, TouchObject parent, int modTile, int newTile)
	{
		// Same refresh as moveToLeft, for a slot that now shows level newTile.
		super.moveToRight(gameInator,parent,modTile,newTile);
		mNumbers[modTile].setNumber(newTile);
		HighScore score = getHighScore(newTile);
		setHighscore(gameInator,modTile,score, newTile);	
		lockTile(gameInator,modTile,newTile,parent);
	}

	protected int getItemCount(GameInator gameInator)
	{
		// World and count are read once; while the count is zero or less, each call repeats the
		// lookup and the high score load.
		if (mLevelCount <= 0)
		{
			LevelManager lm = gameInator.getLevelManager();
			mWorld = lm.getWorld();
			mLevelCount = lm.getLevelCount();
			RocketManiaCredit.populateHighscore(gameInator, mHighScoreManager, mWorld);
		}

		return mLevelCount;
	}


	protected void createTiles(GameInator gameInator) 
	{
		// Per-slot arrays are sized to the visible grid, not the level count, because slots are
		// reused while scrolling; they are allocated before super.createTiles runs.
		mNumbers = new Number[mRows * mColumns];
		mScores = new Number[mRows * mColumns];
		mSuperNova = new ChildObject[mRows * mColumns];
		mBounds = new Bounds[mRows * mColumns];
		super.createTiles(gameInator);
	}

	protected void createNumber(GameInator gameInator, TouchObject parent, int modTile, int tile, float[]data, float row, float column)throws OpenGLENException
	{
		Number number = (Number)gameInator.getLevelManager().getSpriteObject(gameInator, GameInatorObjID.NUMBER_OBJECT_ID, mScreenSize, null, data);
		number.setParent(parent);
		// Data values are fractions of the tile, measured from its centre: with a tile width of
		// 200 and a value of 0.75 the x offset is 150 - 100 = 50.
		number.setOffset((int)((row*mTileWidth)-(mTileWidth>>>1)), 
						 (int)((column*mTileHeight)-(mTileHeight>>>1)),0);
		number.initBehavior(gameInator);
		mNumbers[modTile] = number;
		number.setNumber(tile);
		mActiveObjects.add(number);
	}

	protected void createTile(GameInator gameInator, TouchObject parent, int modTile, int tile)throws OpenGLENException
	{
		// tile is zero-based here, so the level shown is tile + 1.
		HighScore score = getHighScore(tile+1);

		ChildObject levelresult = (ChildObject)gameInator.getLevelManager().getSpriteObject(gameInator, GameInatorObjID.CHILD_OBJECT_ID, mScreenSize, null, null);
		levelresult.mRenderPrio = 0;
		levelresult.setParent(parent);
		levelresult.initBehavior(gameInator);
		mActiveObjects.add(levelresult);
		mSuperNova[modTile] = levelresult;
		
		// Keep the parent's bounds so lockTile can put them back whenever this slot shows an
		// unlocked level.
		mBounds[modTile] = parent.mBounds;
		createNumber(gameInator,parent, modTile, tile+1,LEVELNUMBER_DIGITS, mData[LEVELNUMBER_X_INDEX], mData[LEVELNUMBER_Y_INDEX]);
		
		Number highscore = (Number)gameInator.getLevelManager().getSpriteObject(gameInator, GameInatorObjID.NUMBER_OBJECT_ID, mScreenSize, null,LevelGoal.SCORENUMBER_DIGITS);
		highscore.setParent(parent);
		highscore.setOffset((int)((mData[HIGHSCORE_X_INDEX]*mTileWidth)-(mTileWidth>>>1)), 
			 (int)((mData[HIGHSCORE_Y_INDEX]*mTileHeight)-(mTileHeight>>>1)),0);
		highscore.initBehavior(gameInator);

		mScores[modTile] = highscore;
		setHighscore(gameInator,modTile,score,tile+1);
		
		lockTile(gameInator,modTile, modTile+1, parent);

		mActiveObjects.add(highscore);
	}

	private HighScore getHighScore(int level)
	{
		HighScore score = mHighScoreManager.getScore(mWorld, level);
		if(score == null)
		{
			score = new HighScore(mWorld,level,0.0f,DEFAULT_HIGHSCORE);
			mHighScoreManager.putScore(score);
		}
		
		return score;
	}

	protected void setHighscore(GameInator gameInator, int modTile, HighScore score, int scoreLevel)
	{
		int[] limits = mNovaLimits.get(scoreLevel);

		if(limits != null)	
		{
			// The percentile against the supernova threshold is rounded by adding 0.5 before
			// truncating, so 72.6 shows as 73.
			mScores[modTile].setNumber((int)(Score.toPercentile(score.getScore(), LevelGoal.createNovaLimits(gameInator, scoreLevel)[LevelGoal.SUPERNOVA_INDEX], mPercentileFactor)+0.5));
			int result = LevelGoal.hasPassedLevel((int)score.getScore(),limits);
			// A positive result picks texture result - 1, so 2 selects index 1; zero or below
			// hides the badge.
			if(result > 0)
			{
				mSuperNova[modTile].material.texture[0] = mSuperNovaTextures[result-1];
				mSuperNova[modTile].renderFlag = true;
			}else
			{
				mSuperNova[modTile].renderFlag = false;
			}
			if(mSuperNova[modTile].anim[0] != null)
			{
				Animation3D ani = mSuperNova[modTile].anim[0];
				// A supernova result gets a loop count of -1 and a random start time within the
				// animation length; any other result gets a loop count of 0.
				if(result == LevelGoal.SUPERNOVA)
				{
					ani.setLoopCount(-1);
					ani.setTime(ani.getAnimationEnd()*mRandom.nextFloat());
				}else
				{
					ani.setLoopCount(0);
				}
			}
		}
	}

	protected void lockTile(GameInator gameInator, int modTile, int tile, SpriteObject child)
	{
		// Level 1 is never locked because the tile > 1 test fails; for level 3 the check reads
		// level 2's score, and zero or less locks it. prev is clamped so getHighScore is never
		// asked for level 0.
		int prev = tile-1;
		if(prev <= 0)
		{
			prev = 1;
		}
		HighScore prevscore = getHighScore(prev);		

		if(tile > 1 && prevscore.getScore() <= 0)
		{
			// Locked: the tile takes the reference material's ambient colour, its badge is hidden
			// and any attached animation is dropped.
			child.material.setDiffuseRGBA(mMaterial.ambient,0);
			mSuperNova[modTile].renderFlag = false;
			removeTileAnim(gameInator, child);
		}else
		{
			child.material.setDiffuseRGBA(mMaterial.diffuse, 0);
			child.mBounds = mBounds[modTile];
			// Check largest unlocked
			if(tile > mHighestDoneLevel)
			{
				mHighestDoneLevel = tile;
			}
			prevscore = getHighScore(tile);
			// A playable level with no score yet gets the animation whose id is in mData[9]; the
			// length check keeps that read in range, and id 0 means none.
			if(prevscore != null && prevscore.getScore() <= 0 && mData.length >= 10)
			{
				// Attach the animation for a playable, not yet done level
				int index = (int)mData[LEVEL_ANIM_INDEX];
				if(index != 0)
				{
					child.anim[0] = child.setAnimation(gameInator, index);
					// saveTarget records the animated state so removeTileAnim can restore it
					// before releasing.
					child.anim[0].saveTarget();
				}
			}else
			{
				removeTileAnim(gameInator, child);
			}
		}
	}

	@Override
	protected void updateTile(SpriteObject tile)
	{
	}
	
	private void removeTileAnim(GameInator gameInator, SpriteObject tile)
	{
		if(tile.anim[0] != null)
		{					
			// Restores what saveTarget stored, then hands the animation back to the engine and
			// clears the slot so it is not released twice.
			tile.anim[0].restoreTarget();
			gameInator.releaseAnimation(tile.anim[0]);
			tile.anim[0] = null;
		}
	}

	private class LevelInfo
	{
		protected int mLevelNumber;
		protected int mScore;
		protected int mReward;
	}

	protected void selected(GameInator gameInator, TouchObject selected)
	{
		gameInator.getLevelManager();
		// The level comes from the number shown on the tapped slot, found through the tile's
		// userId.
		int level = mNumbers[selected.userId].getNumber();
		HighScore score = gameInator.getHighScoreManager().getScore(mWorld, level);

		// Check if locked
		boolean locked = level > 1 && score.getScore() <= 0 && level > mHighestDoneLevel 
				&& mHighestDoneLevel > 0;

		if(!locked || UNLOCK_ALL_LEVELS)
		{
			// Load level
			mSelectedLevel = level;
			selected.mDestroyAnimRef = mDestroyAnimRef;		
			mState = STATE_SELECTED;
			selected.mRenderPrio = 0;
		}
	}

	@Override
	public void touch(GameInator gameInator, int finger, int action)
	{

	}

	@Override
	public void touch(GameInator gameInator, TouchObject selected, int finger, int action)
	{
		// Only taps matter; mSelected is set first so doAfterTap and onResult can reach the tapped
		// tile.
		if((action & TOUCH_TAP) != 0)
		{
			mSelected = selected;
			selected(gameInator, selected);
		}
	}

	@Override
	protected void doAfterTap(GameInator gameInator, float deltaTime) {
		// The scroll offset is stored as a one-element array under LEVELSELECT_POSITION before
		// leaving the screen.
		gameInator.setFloatVariable(LEVELSELECT_POSITION, new float[]{mOffset});
		mSelected.setState(STATE_INACTIVE);
		InAppBilling billing = gameInator.getBilling();
		// Without billing the level loads at once; with billing, loading waits for onResult.
		if(billing != null)
		{
			billing.purchaseEvent(mLevelManager.getWorld(), mSelectedLevel, 102, this);		
		}else
		{
			loadLevel(null, null);
		}
	}

	protected void loadLevel(String levelName, String levelFileVariable)
	{
		try {

			// pushLevel runs before setLevel; LEVEL_FILENAME then takes the newly chosen level's
			// name, prefixed by levelFileVariable when one is given.
			mLevelManager.pushLevel();		
			mLevelManager.setLevel(mSelectedLevel);

			if(levelFileVariable == null)
			{
				SceneDirector.setSceneProperty("LEVEL_FILENAME", mLevelManager.getLevelName());		
			}else
			{
				SceneDirector.setSceneProperty("LEVEL_FILENAME", levelFileVariable + mLevelManager.getLevelName());		
			}
			mGameInator.setGameState(1);
			mGameInator.loadLevel(levelName,null);


		} catch (OpenGLENException e) {
			// Checked load failures are rethrown unchecked as IllegalArgumentException.
			throw new IllegalArgumentException(e);

		}catch (IOException ioe)
		{
			throw new IllegalArgumentException(ioe);
		}
	}

	@Override
	public void onResult(int action, String SKU, int result, int payload) {
		switch(action)
		{
		// Action 4 with result 0 loads the level and breaks; any other result for action 4 falls
		// through to default and restores the tapped button, as does every other action.
		case 4:
			if(result == 0)
			{
				loadLevel(null, null);
				break;
			}
		default:
			mSelected.restoreButton(true);
		}
	}
}
