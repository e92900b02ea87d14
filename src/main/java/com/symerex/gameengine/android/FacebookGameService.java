/*
 * Signs the player in to Facebook and maps the SDK session states onto the engine's game-service
 * states. The constructor finds or builds the active Facebook session, restoring it from the saved
 * bundle or opening it from a cached token, and then maps its state. Later state changes arrive at
 * call(), which remaps them, broadcasts the result and sets the session as active. Each time the
 * session reaches an opened state, the /me user is fetched asynchronously. Activity lifecycle
 * calls, activity results and save events go to a UiLifecycleHelper. Scores are posted as Graph
 * objects, while achievements, leaderboards and string sets are empty stubs.
 */
package com.symerex.gameengine.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.symerex.gameengine.gameservices.BaseGameService;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.openglen.utils.Log;

import java.util.Set;

public class FacebookGameService extends BaseGameService implements GameService, Request.GraphUserCallback,
		Session.StatusCallback, Request.Callback
{
	/**
	 * Static, so it holds the activity from the most recently built instance.
	 */
	protected static Activity mActivity;
    private WebDialog mDialog;
    protected GraphUser mFaceBookUser;
	private UiLifecycleHelper mUIHelper;
    
	public FacebookGameService(Activity activity, Bundle savedInstanceState) 
	{
		super("FACEBOOK");
		
		if(activity == null)
		{
			throw new IllegalArgumentException("Activity is null.");
		}
		
		mActivity = activity;
		// The helper ties the Facebook session to the activity lifecycle and must get onCreate
		// with the same bundle.
		mUIHelper = new UiLifecycleHelper(mActivity, this);
		mUIHelper.onCreate(savedInstanceState);
		
		Session session = Session.getActiveSession();
		
		// Default state in case the session's state matches no case in handleFacebookState.
		mState = GameService.CREATED;
	
		if(session == null)
		{	
			if(savedInstanceState != null) 
			{
				Log.d("GAMEINATOR", "Restoring Facebook session.");
				session = Session.restoreSession(mActivity, null, this, savedInstanceState);
			}
			if(session == null) 
			{
				Log.d("GAMEINATOR", "Creating new Facebook session.");
				session = new Session(mActivity);
			}
			
			Session.setActiveSession(session);
			// A cached token lets the session open for reading immediately without showing login
			// UI.
			if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
			{
				Log.d("GAMEINATOR", "Opening Facebook session from cached token." );
				session.openForRead(new Session.OpenRequest(mActivity).setCallback(this));
			}
		}
		else 
		{
			Log.d("GAMEINATOR", "Got Facebook active session, state: " + session.getState() );
		}
		
		handleFacebookState(session);
	}
	 
	@Override
	public boolean isConnected() 
	{
		final Session session = Session.getActiveSession();
        // Connection is judged from the live active session rather than mState.
        return session.isOpened();
	}

	@Override
	public void connect() 
	{
		final Session session = Session.getActiveSession();
		// A session neither opened nor closed, such as a freshly created one, is opened in place;
		// otherwise openActiveSession is called with true, which allows the login UI.
		if(!session.isOpened() && !session.isClosed())
		{
			Log.d("GAMEINATOR", "Facebook session not open, logging in.");
			session.openForRead(new Session.OpenRequest(mActivity).setCallback(this));
		}
		else
		{
			Log.d("GAMEINATOR", "Opening active Facebook session.");
			Session.openActiveSession(mActivity, true, this);
		}
	}
	
	@Override
	public void disconnect() 
	{
		final Session session = Session.getActiveSession();
		if(!session.isClosed()) 
		{
			Log.d("GAMEINATOR", "Closing Facebook session." );
			// Clearing the token means a later start finds no cached token and does not open the
			// session automatically.
			session.closeAndClearTokenInformation();
		}
		else
		{
			Log.d("GAMEINATOR", "Facebook session already closed." );
		}
	}
	
	protected void requestFacebookUser(Session pSession)
	{
		Session session = pSession;
		if(session == null)
		{
			session = Session.getActiveSession();
		}
		
		// The /me request runs asynchronously and delivers the user to onCompleted(GraphUser,
		// Response).
		if(session != null)
		{
			// make request to the /me API
			Request.newMeRequest(session, this).executeAsync();
		}
		else
		{
			Log.e("GAMEINATOR", "Could not execute request, session is null.");
		}
		
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) 
	{
		Log.d("GAMEINATOR", "Facebook sessionstate: " + state.toString());
		handleFacebookState(session);
		sendState(mState);
		// Keeps the session that reported the change as the active one for later
		// getActiveSession() calls.
		Session.setActiveSession(session);
	}
	
	private void handleFacebookState(Session session)
	{
		switch(session.getState())
		{
			case CREATED:
				mState = GameService.CREATED;
				break;
			case CREATED_TOKEN_LOADED:
				mState = GameService.CREATED;
				break;
			case OPENING:
				mState = GameService.OPENING;
				break;
			case OPENED:
			// Both opened states map to OPENED and each starts a fresh user request, so a token
			// refresh fetches the user again.
			case OPENED_TOKEN_UPDATED:
				mState = GameService.OPENED;
				requestFacebookUser(session);
				break;
			case CLOSED_LOGIN_FAILED:
				mState = GameService.CLOSED_LOGIN_FAILED;
				break;
			case CLOSED:
				mState = GameService.CLOSED;
				break;
			// Any other SDK state leaves mState unchanged.
			default:
				break;
			
		}
	}
	
	@Override
	public int getState() 
	{
		return mState;
	}
	
	@Override
	public void submitScore(final String leaderboardID, final int score, final String extra) 
	{
		String output = "I just got " + score + " on level " + leaderboardID + " - can you beat me?";

		Log.d("GAMEINATOR", "Posting to facebook: " + output);
		
        Bundle params = new Bundle();
        params.putString("title", leaderboardID);
        params.putString("description", output);

        Request request = Request.newPostRequest(Session.getActiveSession(), "me/objects/rocketnova:game", null, this);
        request.setParameters(params);
        
        // Blocks the calling thread until Facebook answers; the response also reaches
        // onCompleted(Response) through the callback.
        final Response response = request.executeAndWait();
        
        response.toString();
	}
	
	private void showDialogWithoutNotificationBar(String action, Bundle params) 
	{
		// The dialog needs a looper on this thread to create its handler
		Looper.prepare();

		mDialog = new WebDialog.Builder(mActivity,
					Session.getActiveSession(), action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() 
		{

		@Override
		public void onComplete(Bundle values, FacebookException error) 
		{
				if (error != null && !(error instanceof FacebookOperationCanceledException)) 
				{
					showError(mActivity.getResources().getString(R.string.network_error));
				}
				mDialog = null;
			}
		}).build();
		Window dialog_window = mDialog.getWindow();

		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.show();

	}
	
	void showError(String message)
	{
		Toast.makeText(mActivity, message,Toast.LENGTH_LONG).show();
	}

	@Override
	public void unlockAchievement(String identifier) {}

	@Override
	public void onCompleted(GraphUser user, Response response) 
	{
		   Log.d("GAMEINATOR", "onCompleted: " + (user != null ? user.getFirstName() : null));
		   // Null when the request failed; the user stays cached until the next completed request.
		   mFaceBookUser = user;
	}

	@Override
	public void onDestroy() 
	{
		if(mUIHelper != null)
		{
			mUIHelper.onDestroy();
		}
	}
	
	@Override
	public void onResume() 
	{
		if(mUIHelper != null)
		{
			mUIHelper.onResume();
		}
	}
	
	@Override
	public void onStart() 
	{
		// Session changes reach call() only between onStart and onStop.
		Session.getActiveSession().addCallback(this);
	}
	
	@Override
	public void onStop() 
	{
		Session session = Session.getActiveSession();
		session.removeCallback(this);
		
		if(mUIHelper != null)
			{
				mUIHelper.onStop();
			}
	}

	@Override
	public void onPause() 
	{
		if(mUIHelper != null)
		{
			mUIHelper.onPause();
		}
	}
	
	@Override
	public void onEvent(ApplicationEvent event)
	{
		switch (event.mEvent)
		{
			// activity result
			case ApplicationEvent.APPLICATION_RESULT:
				// mData must be the Intent returned to the activity, or the cast throws
				// ClassCastException.
				mUIHelper.onActivityResult(event.mRequest, event.mResult, (Intent) event.mData);
				break;
			// save instance state
			case ApplicationEvent.APPLICATION_SAVE:
				// mData must be the Bundle being saved, so the session can be restored in the
				// constructor.
				mUIHelper.onSaveInstanceState((Bundle) event.mData);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCompleted(Response response) 
	{
		// Receives the result of the score post made in submitScore.
		Log.d("GAMEINATOR", response.toString());
	}
	
	@Override
	public void displayLeaderboard(String leaderboardID) {}
	
	@Override
	public void setLoginAccount(Object account) {}
	
	@Override
	public String getAccount() 
	{
		return null; // Not present
	}

	@Override
	public Set<String> getStringSet(String name) 
	{
		// Returns null because Facebook provides no string-set storage here.
		return null;
	}

	@Override
	public void saveStringSet(String name, Set<String> stringSet) {}
	
	@Override
	public void loadPlayerLeaderboardScore(String leaderBoard) {
	}
}
