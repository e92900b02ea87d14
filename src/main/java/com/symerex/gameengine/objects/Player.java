/*
 * Holds per-player state: lives, running and level score, highscore, XP, name, and two integer
 * lists, collected type/count pairs and unlocked ids. Score changes are also forwarded to an
 * optional Score object. setFromPreferences loads the persistent fields, and writePreferences
 * saves them through the EditPreferences given by setEditPreferences, which must be called first
 * or writing throws. Lives, score and level score are never persisted.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.EditPreferences;
import com.symerex.gameengine.Preferences;
import com.symerex.openglen.utils.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds information that describes a player.
 */
public class Player {
	public final static int PLAYER_1=1;
	public final static int PLAYER_2=2;

	protected int mLives=0;
	protected int mScore=0;
	protected int mHighscore;
	protected int mXP;
	protected int mLevelScore;
	protected Score mScoreObject;
	protected String mName;
	EditPreferences mPlayerPrefs;
	/**
	 * Flat list alternating type and count, e.g. [type1, count1, type2, count2].
	 */
	protected List<Integer> mCollected=new ArrayList<Integer>();
	protected List<Integer> mUnlocked=new ArrayList<Integer>();

	public final static String NAME_KEY="name";
	public final static String XP_KEY="xp";
	public final static String HIGHSCORE_KEY="highscore";
	public final static String COLLECTED_KEY="collected";
	public final static String UNLOCKED_KEY="unlocked";

	public final static String PLAYER_ONE_NAME="1";
	public final static String PLAYER_TWO_NAME="2";

	public final static String PLAYER_SCORE_KEY="score";

	public void setName(String name) {
		this.mName=name;
	}

	public String getName() {
		return this.mName;
	}

	public void setScore(int score) {
		mScore=score;
	}

	public void setHighscore(int highscore) {
		mHighscore=highscore;
	}

	public int getHighscore() {
		return mHighscore;
	}

	/**
	 * Adds to both the total and the level score; addLevelScore touches only the level score and
	 * does not notify mScoreObject.
	 */
	public void addScore(int score) {
		mScore+=score;
		mLevelScore+=score;
		if (mScoreObject!=null) {
			mScoreObject.addScore(score);
		}
	}

	public void addLevelScore(int score) {
		mLevelScore+=score;
	}

	public void setXP(int xp) {
		mXP=xp;
	}

	public int getXP() {
		return mXP;
	}

	public int getLevelScore() {
		return mLevelScore;
	}

	/**
	 * Resets only per-game values; highscore, XP, name and both lists are kept.
	 */
	public void clear() {
		mScore=0;
		mLevelScore=0;
		mLives=0;
	}

	public void setScoreObject(Score score) {
		mScoreObject=score;
	}

	public void clearLevelScore() {
		mLevelScore=0;
	}

	public int getScore() {
		return mScore;
	}

	public int getLives() {
		return mLives;
	}

	public void setLives(int lives) {
		mLives=lives;
	}

	public void setEditPreferences(EditPreferences preferences) {
		if (preferences==null) {
			throw new IllegalArgumentException("Preferences is null.");
		}
		this.mPlayerPrefs=preferences;
	}

	public void setFromPreferences(Preferences preferences) {
		// A stored -1 is turned into 0 for XP and highscore.
		mXP=preferences.getInt(XP_KEY);
		if (mXP==-1) {
			mXP=0;
		}
		mHighscore=preferences.getInt(HIGHSCORE_KEY);
		if (mHighscore==-1) {
			mHighscore=0;
		}
		mName=preferences.getString(NAME_KEY);
		// Each read replaces the list contents, and an absent array leaves the list empty.
		readIntArray(preferences, COLLECTED_KEY, mCollected);
		readIntArray(preferences, UNLOCKED_KEY, mUnlocked);
	}

	public void writePreferences() {
		if (mPlayerPrefs==null) {
			throw new IllegalArgumentException("Preferences is null.");
		}
		mPlayerPrefs.putInt(XP_KEY, mXP);
		mPlayerPrefs.putInt(HIGHSCORE_KEY, mHighscore);
		// writeIntArray skips empty lists, so emptying a list leaves the previously stored array
		// unchanged.
		writeIntArray(mCollected, COLLECTED_KEY);
		writeIntArray(mUnlocked, UNLOCKED_KEY);
		if (mName!=null) {
			mPlayerPrefs.putString(NAME_KEY, mName);
		}
		// A failed commit is only logged, not reported to the caller.
		if (!mPlayerPrefs.commit()) {
			Log.d("GAMEINATOR", "Could not commit preferences.");
		}
	}

	public void addToCollected(Hashtable<Integer, Integer> collected) {
		Enumeration<Integer> keys=collected.keys();
		while (keys.hasMoreElements()) {
			Integer type=keys.nextElement();
			Integer number=collected.get(type);
			addToCollected(type, number);
		}
	}

	public void addToUnlocked(int type) {
		if (!mUnlocked.contains(type)) {
			mUnlocked.add(type);
		}
	}

	public boolean isUnlocked(int type) {
		return mUnlocked.contains(type);
	}

	public void addToCollected(Integer type, Integer number) {
		int index=getCollectedIndex(type);
		// A new type appends a pair; an existing type adds to its count, e.g. [3,5] plus (3,2)
		// gives [3,7].
		if (index==-1) {
			mCollected.add(type);
			mCollected.add(number);
		} else if (index<mCollected.size()) {
			int num=number;
			number=mCollected.get(index+1);
			number=number+num;
			mCollected.set(index+1, number);
		} else {
			Log.e("GAMEINATOR", "Invalid index for collected: "+index);
		}
	}

	public String getCollectedAsString() {
		return getAsString(mCollected);
	}

	/**
	 * Joins values with commas, e.g. [3,7,5,1] gives "3,7,5,1"; an empty list gives an empty
	 * string.
	 */
	private String getAsString(List<Integer> data) {
		StringBuffer result=new StringBuffer();
		int index=0;
		for (Integer integer : data) {
			if (index++>0) {
				result.append(","+Integer.toString(integer));
			} else {
				result.append(Integer.toString(integer));
			}
		}

		return result.toString();
	}

	/**
	 * A type not yet present is stored with a negative count, e.g. decreasing type 9 by 2 on an
	 * empty list gives [9,-2].
	 */
	public void decreaseCollectedCount(int type, int count) {
		int index=getCollectedIndex(type);
		if (index>-1) {
			int number=mCollected.get(index+1);
			number=number-count;
			mCollected.set(index+1, number);
		} else {
			mCollected.add(type);
			mCollected.add(-count);
		}
	}

	/**
	 * Collected items are stored as type/count pairs, returns the index of the type or -1.
	 */
	private int getCollectedIndex(int type) {
		// Stepping by 2 checks only type positions, so a count equal to the type is never matched.
		for (int i = 0; i<mCollected.size(); i=i+2) {
			if (mCollected.get(i)==type) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the list two at a time, type then count, and returns 0 when the type is absent.
	 */
	public int getCollectedCount(int weaponId) {
		Iterator<Integer> it=mCollected.iterator();
		while (it.hasNext()) {
			Integer object=it.next();
			if (object==weaponId) {
				return it.next();
			} else {
				it.next();
			}
		}

		return 0;
	}

	private void writeIntArray(List<Integer> data, String key) {
		int[] storeArray;
		if (data.size()>0) {
			storeArray=new int[data.size()];
			int index=0;
			for (Integer integer : data) {
				storeArray[index++]=integer;
			}
			mPlayerPrefs.putInt(key, storeArray);
		}

	}

	private void readIntArray(Preferences preferences, String key, List<Integer> list) {
		int[] storeArray=preferences.getIntArray(key);
		list.clear();
		if (storeArray!=null) {
			int size=storeArray.length;
			for (int i = 0; i<size; i++) {
				list.add(storeArray[i]);
			}
		}
	}

}
