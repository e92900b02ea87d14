package com.symerex.gameengine.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.OnPlayerLeaderboardScoreLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.symerex.gameengine.gameservices.BaseGameService;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.openglen.utils.Log;

import java.util.Set;

/**
 * Game service backed by Google Play games. Activity results must be forwarded to onEvent, which
 * resumes the connect flow for each request code below.
 */
public class GooglePlayService extends BaseGameService implements GameService, 
	GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, OnScoreSubmittedListener,
	OnAchievementUpdatedListener, OnPlayerLeaderboardScoreLoadedListener
{
	public static final int MAX_CONNECT_RETRIES = 1;
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	public static final int REQUEST_CODE_PICK_ACCOUNT = 1002;
	public static final int REQUEST_CODE_CONNECTION_RESOLUTION = 1003;
	public static final int REQUEST_LEADERBOARD = 1004;
	public static final String PLAY_SERVICE_ERROR = "Make sure Google Play Services are suppoerted on your device.";
	
	/**
	 * Static, so every instance shares the activity passed to the most recent constructor.
	 */
	protected static Activity mActivity;
	protected GamesClient mGamesClient;
	protected int mConnectRetries = 0;
	protected View mPopupView;
	
	/**
	 * Both arguments are required; a null activity or popup view throws IllegalArgumentException.
	 */
	public GooglePlayService(Activity activity, View popupView)
	{
		super("GOOGLE_PLAY");
		
		if (activity == null)
		{
			throw new IllegalArgumentException("Activity is null.");		
		}

		if (popupView == null)
		{
			throw new IllegalArgumentException("Popupview is null.");		
		}
		mActivity = activity;
		mPopupView = popupView;
	}

	
	@Override
	public void connect()
	{
		mConnectRetries = 0;
		
		// Does nothing while mState is OPENED or OPENING.
		if (mState != OPENED && mState != OPENING)
		{
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getApplicationContext());
			
			if (result == ConnectionResult.SUCCESS)
			{
				// everything in order, connect to the game service.
				
				String account = AccountUtils.getAccountName(mActivity.getApplicationContext());
				
				// With no stored account name the picker is shown instead. The chosen name comes
				// back through onEvent, which stores it and calls connect again.
				if (account == null)
				{
					// need to fetch an account...
					
					showAccountPicker();
				}
				else
				{
					Log.d("GAMEINATOR", "Opened account for: " + account);
					// This service receives both the connection callbacks and the connection
					// failures.
					GamesClient.Builder gcb = new GamesClient.Builder(mActivity, this, this);
					gcb.setAccountName(account);
					mGamesClient = gcb.create();
					mGamesClient.setViewForPopups(mPopupView);
					mGamesClient.connect();
				}
			}
			else
			{
				// Non-success codes not listed here fall through without any dialog.
				switch (result)
				{
					
					case ConnectionResult.SERVICE_INVALID:
					{
						showOKDialog(PLAY_SERVICE_ERROR);
					}
					break;
					
					case ConnectionResult.SERVICE_MISSING:
					case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
					case ConnectionResult.SERVICE_DISABLED:
					{
						// Recoverable errors get the Play services dialog, whose result returns to
						// onEvent with REQUEST_CODE_RECOVER_PLAY_SERVICES.
						if (GooglePlayServicesUtil.isUserRecoverableError(result))
						{
							try
							{
								// The dialog needs a Looper on this thread; the UI thread
								// already has one, and a second prepare would throw.
								if (Looper.myLooper() == null)
								{
									Looper.prepare();
								}
								Dialog d = GooglePlayServicesUtil.getErrorDialog(result, mActivity, REQUEST_CODE_RECOVER_PLAY_SERVICES);
		                        if (d != null)
		                        {
		                        	d.show();
		                        }
		                        else
		                        {
		                        	// no error dialog available, fall back to a plain message.
		                        	showOKDialog(PLAY_SERVICE_ERROR);
		                        }
							}
							catch (RuntimeException er)
							{
								// error dialog could not be shown, fall back to a plain message.
								showOKDialog(PLAY_SERVICE_ERROR);
							}
						}
						else
						{
							showOKDialog(PLAY_SERVICE_ERROR);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Shows a cancelable message with one OK button. Any RuntimeException while building or
	 * showing it is logged, not thrown.
	 */
	private void showOKDialog(String message)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    	builder.setMessage(message);
	    	builder.setCancelable(true);
	    	builder.setPositiveButton("OK", null);
	    	
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
		}
		catch (RuntimeException e)
		{
			Log.e("GAMEINATOR", e.toString());
		}
	}
	
	/**
	 * Limited to "com.google" accounts, and the chooser appears even when only one such account
	 * exists.
	 */
	private void showAccountPicker()
	{
		Intent pickAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{ "com.google" }, true, null, null, null, null);
		mActivity.startActivityForResult(pickAccountIntent, REQUEST_CODE_PICK_ACCOUNT);
	}
	
	/**
	 * Only in state OPENED with a connected client does this sign out, disconnect and remove the stored
	 * account. Every path ends in state CLOSED.
	 */
	@Override
	public void disconnect()
	{
		switch (mState)
		{
			case OPENED:
			{
				if (mGamesClient != null && mGamesClient.isConnected())
				{
					mGamesClient.signOut();
					mGamesClient.disconnect();
					AccountUtils.removeAccount(mActivity);
				}
				else
				{
					// Reports the unchanged state before it is overwritten below, so listeners get
					// two state reports on this path.
					sendState(mState);
				}
			}
			break;
		}
		
		mState = CLOSED;
		sendState(mState);
	}

	/**
	 * Scores are dropped without notice unless the client is connected; results arrive in
	 * onScoreSubmitted.
	 */
	@Override
	public void submitScore(String leaderboardID, int value, String tag)
	{
		if (mGamesClient != null && mGamesClient.isConnected())
		{
			Log.d("GAMEINATOR", "Submitting score to google play: " + leaderboardID + ", " + value + ", " + tag);
			// submit highscore to google play...
			if (tag != null)
			{
				// A null tag uses the untagged overload.
				mGamesClient.submitScoreImmediate(this, leaderboardID, value, tag);
			}
			else
			{
				mGamesClient.submitScoreImmediate(this, leaderboardID, value);
			}
		}
	}
	
	@Override
	public void unlockAchievement(String ID)
	{
		if (mGamesClient != null && mGamesClient.isConnected())
		{	
			Log.d("GAMEINATOR", "Unlocking achievement: " + ID);
			// The result arrives in onAchievementUpdated.
			mGamesClient.unlockAchievementImmediate(this, ID);
		}
	}

	/**
	 * Only SIGN_IN_REQUIRED gets a resolution attempt. Every other failure, or a resolution intent
	 * that cannot be sent, moves to state CLOSED_LOGIN_FAILED.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d("GAMEINATOR", "Could not connect to Google Play: " + result);
		 
		if(result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
		{
			// Attempt to resolve the failure. This will usually be to display
            // a dialog to allow the user to sign in.
			try
			{
				// The user's answer returns through onEvent with
				// REQUEST_CODE_CONNECTION_RESOLUTION.
				result.startResolutionForResult(mActivity, REQUEST_CODE_CONNECTION_RESOLUTION);
		    } 
			catch (IntentSender.SendIntentException e)
			{
		    	// Problem with the pending intent.
		    	Log.e("GAMEINATOR", "Could not send intent for SIGN_IN resolution: " + e);
		    	
		    	mState = CLOSED_LOGIN_FAILED;
				sendState(mState);
		    }
		}
		else
		{
			// report the error state.
			
			mState = CLOSED_LOGIN_FAILED;
			sendState(mState);;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// we are connected.
		connected();
	}

	@Override
	public void onDisconnected()
	{
		mGamesClient.disconnect();
		disconnected();
	}
	
	@Override
	public void onEvent(ApplicationEvent event)
	{
		Log.d("GAMEINATOR", "Google Play onEvent: " + event.mEvent + ", " + event.mRequest + ", " + event.mResult);
		// Only APPLICATION_RESULT is handled. Request codes must match those passed to startActivityForResult
		// in this class.
		switch (event.mEvent)
		{
			case ApplicationEvent.APPLICATION_RESULT:
			{
				switch (event.mRequest)
				{
					case REQUEST_CODE_RECOVER_PLAY_SERVICES:
					{
						// Any result other than RESULT_CANCELED retries the connect.
						if (event.mResult != Activity.RESULT_CANCELED)
						{
							connect();
						}
					}
					break;
					
					case REQUEST_CODE_PICK_ACCOUNT:
					{
						if (event.mResult == Activity.RESULT_OK)
						{
							// The picked name is stored before connect so the next attempt finds
							// it.
							String account = ((Intent) event.mData).getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
							AccountUtils.setAccountName(mActivity.getApplicationContext(), account);
							connect();
						}
					}
					break;
					
					case REQUEST_CODE_CONNECTION_RESOLUTION:
					{
						if (event.mResult == Activity.RESULT_OK)
						{
							 connect();
						}
						else if (event.mResult == Activity.RESULT_CANCELED)
						{
							AccountUtils.removeAccount(mActivity);
						}
						else if ((event.mResult == 10002 ||
								event.mResult == 10006)
								&& mConnectRetries < MAX_CONNECT_RETRIES)
						{
							// connect() starts the count again, so the retry is counted after it.
							connect();
							mConnectRetries++;
						}
					}
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * STATUS_OK and 5 are logged at debug level, all others as errors.
	 */
	@Override
	public void onScoreSubmitted(int statusCode, SubmitScoreResult result)
	{
		switch (statusCode)
		{
			case GamesClient.STATUS_OK:
			case 5:
			{
				Log.d("GAMEINATOR", "onScoreSubmitted() statusCode: " + statusCode);
			}
			break;
			
			default:
			{
				Log.e("GAMEINATOR", "onScoreSubmitted() statusCode: " + statusCode);
			}
			break;
		}		
	}

	@Override
	public void displayLeaderboard(String leaderboardID)
	{
		if (mActivity != null && mGamesClient != null && mGamesClient.isConnected())
		{
			mActivity.startActivityForResult(mGamesClient.getLeaderboardIntent(leaderboardID), REQUEST_LEADERBOARD);
		}
	}

	@Override
	public void setLoginAccount(Object parameter)
	{
		if (parameter != null && mActivity != null)
		{
			AccountUtils.setAccountName(mActivity.getApplicationContext(), (String) parameter);
		}
	}

	@Override
	public String getAccount()
	{
		// Returns null unless an activity is set and mState is OPENED.
		return mActivity != null && mState == OPENED ? AccountUtils.getAccountName(mActivity.getApplicationContext()) : null;
	}

	@Override
	public void onAchievementUpdated(int statusCode, String ID)
	{
		switch (statusCode)
		{
			case GamesClient.STATUS_OK:
			case 5:
			{
				Log.d("GAMEINATOR", "onAchievementUpdated() statusCode: " + statusCode);
			}
			break;
			
			default:
			{
				Log.e("GAMEINATOR", "onAchievementUpdated() statusCode: " + statusCode);
			}
			break;
		}		
	}

	/**
	 * Every key yields null.
	 */
	@Override
	public Set<String> getStringSet(String stringSetKey)
	{
		// not supported
		return null;
	}

	@Override
	public void saveStringSet(String stringSetKey, Set<String> set)
	{
		// not supported
		
	}


	@Override
	public void onPlayerLeaderboardScoreLoaded(int statusCode, LeaderboardScore score)
	{
		// nothing yet...
		
	}


	@Override
	public void loadPlayerLeaderboardScore(String leaderboardID)
	{
		// not supported yet...
		
	}
}
