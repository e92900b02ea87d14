/*
 * Reads an event animation: an object key, a target name, then every remaining token on the line
 * as one event name.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;

import java.util.StringTokenizer;

public class LoadedEventAnimation extends LoadedAnimation {
	
	protected String[] mEvents;
	protected String mAnimTarget;

	public LoadedEventAnimation(LevelManager levelManager) {
		super(levelManager);
		mType=GameInatorAnimationID.EVENT_ID;
	}
	
	@Override
	protected void loadFromTokenizer(StringTokenizer st) {
		// LoadedAnimation's own parsing is not called here, so only these fields are set from the
		// line.
		mObjectKey=st.nextToken();
		mAnimTarget=st.nextToken();
		int eventCount=st.countTokens();
		mEvents=new String[eventCount];
		for(int i=0;i<eventCount;i++)
			mEvents[i]=st.nextToken();
	}
}
