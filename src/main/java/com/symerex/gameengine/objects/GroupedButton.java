/*
 * Radio-style buttons. Buttons sharing a group name form a group in which one name is selected at
 * a time. The selection is recorded as a scene property keyed by the group and mirrored as a level
 * property keyed by "%" plus the group. At init a button selects itself if the scene already
 * records its name, or if nothing is recorded and its default flag is "1". A tap deselects the
 * recorded name, selects this one and moves the marker object onto this button.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.openglen.utils.Log;

import java.util.StringTokenizer;

public class GroupedButton extends TouchObject {
	protected static String mCurrent;
	protected static final int MARKER_OBJECT_INDEX = 0;
	protected String mName;
	protected String mGroup;
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		String def = null;
		if (mUserVariable != null) {
			// The format is group,name[,default], so "level,hard,1" makes hard the group's
			// default. The variable is then cleared, so a second init keeps the parsed group and
			// name instead of parsing again.
			final StringTokenizer st = new StringTokenizer(mUserVariable, ",");
			mGroup = st.nextToken();
			mName = st.nextToken();
			if (st.hasMoreTokens()) {
				def = st.nextToken();
			}
			mUserVariable = null;
		}
		String set = SceneDirector.getSceneProperty(mGroup);
		if (set != null && set.equals(mName)) {
			selectButton(gameInator, mGroup, mName);
		} else if (set == null && def != null && def.equals("1")) {
			selectButton(gameInator, mGroup, mName);
		}
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.TouchObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		super.doBehavior(gameInator, frameTime);
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.TouchObject#doAfterTap(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doAfterTap(GameInator gameInator, float frameTime) {
		super.doAfterTap(gameInator, frameTime);
		if (mGroup != null && mName != null) {
			final String set = SceneDirector.getSceneProperty(mGroup);
			// A tap selects this button, after deselecting the group's selection if it has one.
			// Deselecting must come first, because it removes the scene property that
			// selectButton then sets again.
			if (set != null) {
				deSelectButton(gameInator, mGroup, set);
			}
			selectButton(gameInator, mGroup, mName);
		}
	}
	
	protected void selectButton(GameInator gameInator, String groupName, String objectName) {
		Log.d("GAMEINATOR", "Selected group: " + groupName + ", name: " +objectName);
		SceneDirector.setSceneProperty(groupName, objectName);
		gameInator.getLevelManager().setProperty("%" + groupName, objectName);
		if (mTypeData != null) {
			// Type data slot 0 is the id of a marker object. Selecting shows the marker at this
			// button's sprite position, and deselecting hides it.
			SpriteObject marker = gameInator.getBehaviorController().getObject((int)mTypeData[MARKER_OBJECT_INDEX]);
			if (marker != null) {
				marker.renderFlag = true;
				marker.setSpritePosition(spritePos, 0);
			}
		}
	} 
	
	/**
	 * Called on the newly tapped button with the previously selected name. It clears the level
	 * property to null, hides the marker named by this button's type data and removes the scene
	 * property. It also restores and resets this button's destroy animation, if there is one.
	 */
	protected void deSelectButton(GameInator gameInator, String groupName, String objectName) {
		Log.d("GAMEINATOR", "DE-Selected group: " + groupName + ", name: " +objectName);
		gameInator.getLevelManager().setProperty("%" + groupName, null);
		if (mTypeData != null) {
			SpriteObject marker = gameInator.getBehaviorController().getObject((int)mTypeData[MARKER_OBJECT_INDEX]);
			if (marker != null) {
				marker.renderFlag = false;
			}
		}
		SceneDirector.removeSceneProperty(groupName);
		if (mDestroyAnimation != null) {
			mDestroyAnimation.restoreTarget();
			mDestroyAnimation.resetAnimation();
		}
	}

}
