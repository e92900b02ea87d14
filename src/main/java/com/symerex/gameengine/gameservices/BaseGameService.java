/*
 * Holds the connection state shared by game-service implementations, which report changes by
 * calling connected() or disconnected(). Each call sets mState, notifies every connection listener
 * in insertion order, then passes the new state to the single service listener through sendState.
 * The lifecycle hooks are empty, so subclasses override only those they need.
 */
package com.symerex.gameengine.gameservices;

import com.symerex.openglen.utils.Log;

import java.util.LinkedList;

/**
 * 
 * Connect to games services like
 * <ul>
 * <li>Google Services</li>
 * <li>Amazon</li> 
 * </ul>
 */
abstract public class BaseGameService implements GameService {
	/**
	 * -1 matches none of the GameService state constants, so isConnected stays false until
	 * connected() first runs.
	 */
	protected int mState = -1;
	protected LinkedList<ConnectionListener> mConnectionListeners = new LinkedList<ConnectionListener>();
	protected GameServiceListener mServiceListener;
	protected String mName;
			
	public BaseGameService(String name) {
		mName = name;
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	
	@Override
	public void onPause() {
		
	}
		
	
	@Override
	public void onDestroy() {
		
	}
	
	@Override
	public String getName() {
		return mName;
	}
	
	@Override
	public void setGameServiceListener(GameServiceListener pListener) {
		mServiceListener = pListener;
	}
	
	@Override
	public boolean isConnected() {
		return mState == OPENED;
	}
	
	@Override
	public int getState() {
		return mState;
	}
	
	@Override
	public void addConnectionListener(ConnectionListener pListener) {
		// Null is ignored, so the notify loops never meet a null; a listener added twice is kept
		// twice and called twice.
		if(pListener != null)
			mConnectionListeners.add(pListener);
	}
	
	@Override
	public void removeConnectionListener(ConnectionListener pListener) {
		// Removes only the first matching entry, so a listener added twice needs two removals.
		if(pListener != null)
			mConnectionListeners.remove(pListener);
	}
		
	protected void sendState(int pState) {
		if(mServiceListener != null) {
			Log.d("GAMEINATOR", "Calling session state listener with state update: " + pState);
			mServiceListener.onEvent(pState);
		} else {
			// With no service listener the state is only logged and otherwise dropped.
			Log.d("GAMEINATOR", "sendState() called but no listener: " + pState);
		}
	}
	
	protected void connected() {
		Log.d("GAMEINATOR", "Connected to " + mName);
		// The state is set before any callback, so listeners that call isConnected or getState
		// already see OPENED.
		mState = OPENED;
		
		for(int i = 0; i < mConnectionListeners.size(); i++) {
			mConnectionListeners.get(i).onConnected(this);
		}
		
		// The service listener is told last, after all connection listeners have run.
		sendState(mState);
	}
	
	protected void disconnected() {
		Log.d("GAMEINATOR", "Disconnected from " + mName + " state: " + mState);
		// Any earlier state, including OPENING or -1, becomes CLOSED.
		mState = CLOSED;
		
		for(int i = 0; i < mConnectionListeners.size(); i++) {
			mConnectionListeners.get(i).onDisconnected(this);
		}
		
		sendState(mState);
	}
}
