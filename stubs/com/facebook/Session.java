// Stand-in for Facebook SDK 3 Session: there is no Facebook login; opening ends in OPENED unless a test sets another outcome.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	private static volatile Session mActiveSession;
	private static volatile SessionState mLoginOutcome = SessionState.OPENED;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest
	{
		private StatusCallback mCallback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setCallback(StatusCallback statusCallback)
		{
			mCallback = statusCallback;
			return this;
		}
	}

	public Session(Context currentContext)
	{
		mState = SessionState.CREATED;
	}

	/**
	 * For tests only: the state every later login ends in (default OPENED).
	 */
	public static void setLoginOutcomeForTest(SessionState outcome)
	{
		mLoginOutcome = outcome;
	}

	public static Session getActiveSession()
	{
		return mActiveSession;
	}

	public static void setActiveSession(Session session)
	{
		mActiveSession = session;
	}

	/**
	 * No token is ever saved, so there is no session to restore.
	 */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
			StatusCallback callback, Bundle bundle)
	{
		return null;
	}

	/**
	 * Makes a new session the active one and, when login UI is allowed, opens it for reading.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI)
		{
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	/**
	 * Only a session that is not yet opening, open or closed can be opened. The request's callback
	 * is added, then the session goes to OPENING and on to the login outcome; every callback hears
	 * both.
	 */
	public void openForRead(OpenRequest openRequest)
	{
		synchronized (this)
		{
			if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED)
			{
				throw new UnsupportedOperationException("Session in state " + mState + " cannot be opened.");
			}
		}
		addCallback(openRequest.mCallback);
		setState(SessionState.OPENING, null);

		SessionState outcome = mLoginOutcome;
		setState(outcome, outcome == SessionState.CLOSED_LOGIN_FAILED
				? new FacebookException("Facebook login is not available.") : null);
	}

	public void closeAndClearTokenInformation()
	{
		setState(SessionState.CLOSED, null);
	}

	public synchronized SessionState getState()
	{
		return mState;
	}

	public synchronized boolean isOpened()
	{
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public synchronized boolean isClosed()
	{
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	/**
	 * A callback already added, or null, is ignored.
	 */
	public void addCallback(StatusCallback callback)
	{
		synchronized (mCallbacks)
		{
			if (callback != null && !mCallbacks.contains(callback))
			{
				mCallbacks.add(callback);
			}
		}
	}

	public void removeCallback(StatusCallback callback)
	{
		synchronized (mCallbacks)
		{
			mCallbacks.remove(callback);
		}
	}

	private void setState(SessionState state, Exception exception)
	{
		synchronized (this)
		{
			mState = state;
		}

		List<StatusCallback> callbacks;
		synchronized (mCallbacks)
		{
			callbacks = new ArrayList<StatusCallback>(mCallbacks);
		}
		for (StatusCallback callback : callbacks)
		{
			callback.call(this, state, exception);
		}
	}
}
