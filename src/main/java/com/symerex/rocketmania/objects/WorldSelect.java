package com.symerex.rocketmania.objects;

import com.symerex.gameengine.EditPreferences;
import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.objects.GameInatorObjID;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.utils.Log;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The WorldSelect handles control selection events in the world select scene.
 * 
 * 
 */
public class WorldSelect extends MovingObject implements GameInator.EventListener {

	/**
	 * Object id of the selection outline, looked up in fetchControlButtons.
	 */
	public final static int OUTLINE_ID = 1103;

	protected EditPreferences mPlayerPrefs;
	
	protected String mSelectedRocket;
	protected String mSelectedControl;
	
	protected Hashtable<String, TouchObject> mControlButtons = new Hashtable<String, TouchObject>();
	protected SpriteObject mOutline;
	protected GameInator mGameInator;

	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		// Kept so destroy can unregister this listener.
		mGameInator = gameInator;
		// The control buttons and the outline are those already in the scene.
		gameInator.addEventListener(this);
		fetchControlButtons(gameInator, mControlButtons);
	}
	
	public void doBehavior(GameInator gameInator, float elapsedTime) {
		super.doBehavior(gameInator, elapsedTime);
	}

	@Override
	public void event(GameInator gameInator, GameInator.Event e) {
		String eventName = e.getName();
		// Event names have the form "control<key>", e.g. "control2" gives key "2", passed to both
		// selections.
		if (eventName.startsWith("control")) {
			Log.d("GAMEINATOR", "Event: " + eventName + ", " + e.getValue());
			// Select the chosen control and rocket
			selectControl(gameInator, eventName.substring("control".length()));
			selectRocket(gameInator, eventName.substring("control".length()));
		}
	}

	private void selectControl(GameInator gameInator, String key) {
		mSelectedControl = key;
		SceneDirector.setSceneProperty("control", key);
		// Buttons are keyed by the full user variable, including the "control" prefix.
		TouchObject current = mControlButtons.get("control" + key);
		// Fall back to the first available control button
		if ((current == null) && (mControlButtons.size() > 0)) {
			// Hashtable enumeration order is unspecified, so the fallback button can be any of
			// them; the scene property keeps the requested key.
			current = mControlButtons.elements().nextElement();
			mSelectedControl = "3";
		}
		if ((current != null) && (mOutline != null)) {
			mOutline.setSpritePosition(current.spritePos, 0);
		} else if (mOutline != null) {
			// With no button found, the outline is removed and released; mOutline is then null and
			// later calls skip it.
			gameInator.getBehaviorController().removeBehaviorObject(mOutline);
			// remove the object
			gameInator.releaseSpriteObject(mOutline);
			mOutline = null;
		}
	}

	private void selectRocket(GameInator gameInator, String key) {	
		mSelectedRocket = key;
		// The rocket property comes from "rocket<key>", e.g. "rocket2" for key "2".
		String rocket = gameInator.getLevelManager().getProperty("rocket" + key);	
		SceneDirector.setSceneProperty("rocket", rocket);
		SceneDirector.setSceneProperty("rocketname", key);
		// set global rocket
		gameInator.getLevelManager().setGlobalProperty("%rocket", "&rocket0.png");	
	}
	
	public void destroy() {
		// A second call does nothing.
		if (mGameInator != null) {
			mGameInator.removeEventListener(this);
			mGameInator = null;
		}
	}
		
	protected void fetchControlButtons(GameInator gameInator, Hashtable<String, TouchObject> list) {
		LinkedList<SpriteObject> objectList = gameInator.getBehaviorController().getObjects();
		// find the control buttons from the game engine behavior object list.
		for (int i = 0; i < objectList.size(); i++) {
			SpriteObject object = objectList.get(i);
			if (object.getType() == GameInatorObjID.SELECTABLE_OBJECT_ID) {
				// Objects of type SELECTABLE_OBJECT_ID whose user variable starts with "control" are cast to
				// TouchObject; a later one with the same user variable replaces the earlier entry.
				if ((object.getUserVariable() != null) && (object.getUserVariable().startsWith("control"))) {
					TouchObject tObject = (TouchObject) object;
					list.put(tObject.getUserVariable(), tObject);
				}
			}
		}
		mOutline = gameInator.getBehaviorController().getObject(OUTLINE_ID);				
	}
}
