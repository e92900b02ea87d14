/*
 * Connects the game to Amazon's game services for leaderboards, achievements and Whispersync
 * string sets. connect() starts AmazonGamesClient initialization and marks the state OPENING. The
 * shared callback then either stores the client and reports connected, or reports disconnected
 * when the service is not ready. Score, achievement and leaderboard calls return silently unless
 * the client is set, isConnected() holds and the ID is non-null, while string-set reads and writes
 * use the Whispersync client fetched once the service is ready. Pause synchronizes and releases
 * the client, resume re-initializes it and destroy shuts it down.
 */
package com.symerex.gameengine.android;

import android.app.Activity;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.model.SyncableStringElement;
import com.amazon.ags.api.whispersync.model.SyncableStringSet;
import com.symerex.gameengine.gameservices.BaseGameService;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.openglen.utils.Log;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Amazon servicebinder
 */
public class AmazonGameService extends BaseGameService implements GameService
{	
	/**
	 * Set only by onServiceReady and cleared by disconnect(); the score, achievement and
	 * leaderboard methods treat null as not connected.
	 */
	AmazonGamesClient mAGSClient;
	WhispersyncClient mWhisperClient;
	/**
	 * Feature set requested on every initialize call, in both connect() and onResume().
	 */
	EnumSet<AmazonGamesFeature> mGameFeatures = EnumSet.of(
														AmazonGamesFeature.Leaderboards, 
														AmazonGamesFeature.Whispersync);
	
	/**
	 * Single callback instance passed to every initialize call, so a re-initialization from
	 * onResume() reports through the same path as connect().
	 */
	AmazonGamesCallback callback = new AmazonGamesCallback() 
    {
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) 
        {
        	disconnected();
        }
        	
        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient) 
        {
        	mAGSClient = amazonGamesClient;
        	connected();

	        // Fetched after connected() is reported; getStringSet and saveStringSet rely on it
	        // once isConnected() is true.
	        mWhisperClient = AmazonGamesClient.getWhispersyncClient();
	    }
	};
	
	Activity mActivity;
	
	public AmazonGameService(Activity activity)
	{
		super("AMAZON");
		mActivity = activity;
	}

	/**
	 * Returns early while connecting or connected. The state is set to OPENING before the asynchronous
	 * initialize call, so a second connect() before the callback arrives does nothing.
	 */
	@Override
	public void connect() 
	{
		// connected or connecting
		if(mState == OPENED || mState == OPENING)
		{
			Log.d("GAMEINATOR", "Not connecting, state is: " + mState );
			return;
		}
		
		// Set before the asynchronous initialize so the guard above rejects repeated calls until
		// the callback changes the state.
		mState = OPENING;
		
		Log.d("GAMEINATOR", "Initializing Amazon" );
		AmazonGamesClient.initialize(mActivity, callback, mGameFeatures);
	}
	
	@Override
	public void setLoginAccount(Object account) {}
		
	@Override
	public String getAccount() 
	{
		return null;
	}

	@Override
	public void disconnect() 
	{
		if(mAGSClient != null)
		{
			mAGSClient = null;
		}
		
		// CLOSED is reported even when no connection was ever made.
		mState = CLOSED;
		sendState(mState);
		
		// Release and shutdown run whether or not a client was ever obtained.
		AmazonGamesClient.release();
		AmazonGamesClient.shutdown();
	}

	/**
	 * @param leaderboardID in amazon format: leaderboard.mountainjump.highscore
	 */
	@Override
	public void submitScore(String leaderboardID, int score, String extra) 
	{
		
		if(mAGSClient == null || !isConnected() || leaderboardID == null)
		{
			return;
		}
		
		final LeaderboardsClient lbClient = mAGSClient.getLeaderboardsClient();
		
		// The score is passed on as is; the extra argument is not used for Amazon.
		lbClient.submitScore(leaderboardID, score);
	}
	
	@Override
	public void unlockAchievement(String ID) 
	{
		if(mAGSClient == null || !isConnected() || ID == null)
		{
			return;
		}

		final AchievementsClient aClient= mAGSClient.getAchievementsClient();
		// Progress 100.0 marks the achievement fully complete in one call rather than
		// incrementally.
		aClient.updateProgress(ID, 100.0F);
		
	}

	@Override
	public void onResume()
    {
		// Re-initializes only when the logical state is still OPENED but the Amazon client reports
		// it is not initialized; a service that was never connected or was disconnected stays
		// idle.
		if(mState == OPENED && !AmazonGamesClient.isInitialized())
		{
			AmazonGamesClient.initialize(mActivity, callback, mGameFeatures);
		}
    }

    @Override
    public void onPause() 
    {
	   // Both steps are skipped when the service never became ready.
	   if(mAGSClient != null)
	   {
		   if(mWhisperClient != null)
		   {
			   // Pending Whispersync changes are synchronized before the client is released.
			   mWhisperClient.synchronize();
		   } 
		   AmazonGamesClient.release();
	   }
    }
    
    @Override
    public void onDestroy()
    {
    	Log.d("GAMEINATOR", "onDestroy() for service " + mName + ", state: " + mState);
    	AmazonGamesClient.shutdown();
    }
    
    @Override
    public void onEvent(ApplicationEvent event)
    {
    }

	/**
	 *  @param leaderboardID in amazon format: leaderboard.mountainjump.highscore
	 */	
	@Override
	public void displayLeaderboard(String leaderboardID) 
	{
		if(mAGSClient == null || !isConnected() || leaderboardID == null)
		{
			return;
		}

		final LeaderboardsClient lbClient = mAGSClient.getLeaderboardsClient();
		lbClient.showLeaderboardOverlay(leaderboardID);
	}
    
    @Override
	public Set<String> getStringSet(String name) 
	{
    	Log.d("GAMEINATOR", "getStringSet(" +name +"), service: " + mName );
    	
    	Set<String> set = null;
    	
    	// Returns null both when not connected and when name is null, so callers cannot tell these
    	// apart from a missing set.
    	if(!isConnected() || name == null)
		{
			Log.d("GAMEINATOR", "Cannot get from whispersync, not connected:" + mState );
		}
		else
		{
	    	// Reads the named set from Whispersync game data and converts it into plain strings.
	    	final SyncableStringSet syncable = mWhisperClient.getGameData().getStringSet(name);
	    	set = toStringSet(syncable);
		}

		return set;
	}
	
	/**
	 * Returns null for a null syncable, otherwise a sorted TreeSet in which duplicates collapse;
	 * elements "b", "a", "b" give {"a", "b"}.
	 */
	public static final Set<String> toStringSet(SyncableStringSet syncable)
	{
		Set<String> strSet = null;
		
		if(syncable != null)
		{
			strSet = new TreeSet<String>();
			//Elements can not be converted to Strings by calling their toString() method 
			//so I iterate to extract the value from each element
			final Iterator<SyncableStringElement> iterator = syncable.iterator();
			while(iterator.hasNext())
			{
				String value = iterator.next().getValue();
				Log.v("GAMEINATOR", "Whispersync: " + value);
				strSet.add(value);
			}
		}
		
		return strSet;
	}
	
	/**
	 * Adds every string of the set to the syncable set.
	 */
	public static final void updateSyncable(Set<String> stringSet, SyncableStringSet syncable)
	{
		final Iterator<String> iterator = stringSet.iterator();
		while(iterator.hasNext())
		{
			syncable.add(iterator.next());
		}
	}

	@Override
	public void saveStringSet(String name, Set<String> stringSet) 
	{
		Log.d("GAMEINATOR", "saveStringSet(" +name +"), service: " + mName );
		// Nothing is written unless connected and both arguments are non-null.
		if(!isConnected() || name == null || stringSet == null)
		{
			Log.d("GAMEINATOR", "Cannot save to whispersync, not connected:" + mState );
			return;
		}
		
		final SyncableStringSet syncable = mWhisperClient.getGameData().getStringSet(name);
		AmazonGameService.updateSyncable(stringSet, syncable);
	}

	@Override
	public void loadPlayerLeaderboardScore(String leaderBoard) {
	}
}
