/*
 * Energy capsules that appear in a chain: each registers as an event listener named "EC" plus its
 * ID, starts hidden when the ID is above 1, and becomes visible when that named event arrives.
 * Once destroyed, it sends the event for the next ID and unregisters, so destroying capsule n
 * reveals capsule n+1.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;

public class EventCapsule extends EnergyCapsule implements GameInator.EventListener {

	public static final String EVENT_NAME = "EC";
	public static final int EVENT_ID_INDEX = 3;

	protected int mEventID;
	protected GameInator mGameInator;
	protected String mEventName;
	protected GameInator.EventListener mEventListener;

	public EventCapsule() {
		mType = RocketManiaObjID.EVENT_CAPSULE_OBJ_ID;
	}

	public void setEventID(int id) {
		mEventID = id;
	}

	@Override
	public void initBehavior(GameInator behaviors) {
		super.initBehavior(behaviors);

		mGameInator = behaviors;

		if (mData != null) {
			// The ID comes from slot 3 of the object data; for example 2 gives the name "EC2" and
			// the capsule starts hidden.
			setEventID((int) mData[EVENT_ID_INDEX]);
			mEventName = EVENT_NAME + Integer.toString(mEventID);

			addEventListener(behaviors, this);
			mEventListener = this;

			/* Render only if no event is send */
			if (mEventID > 1) {
				renderFlag = false;
			} else {
				renderFlag = true;
			}

		}
	}

	@Override
	public void doBehavior(GameInator behaviors, float timeElapsed) {
		/*
		 * Remove the event listener if we are destroyed!
		 */
		if (mDestroyFlag) {
			/* Event not sent to us again, but next one */
			behaviors.sendEvent(EVENT_NAME + Integer.toString(mEventID + 1),
					null);

			removeEventListener(behaviors);
		}

		super.doBehavior(behaviors, timeElapsed);
	}

	private void removeEventListener(GameInator behaviors) {
		if (behaviors != null) {
			if (mEventListener != null) {
				behaviors.removeEventListener(mEventListener);
				mEventListener = null;
			}
		}
	}

	private void addEventListener(GameInator behaviors,
			GameInator.EventListener listener) {
		if (behaviors != null) {
			if (listener != null) {
				behaviors.addEventListener(listener);
				mEventListener = listener;
				mGameInator = behaviors;
			}
		}
	}

	@Override
	public void event(GameInator behaviors, GameInator.Event event) {
		// Names are matched ignoring case.
		if (event.getName().equalsIgnoreCase(mEventName)) {
			renderFlag = true;
		}
	}

	@Override
	protected String getObjectData(boolean extraData) {
		// Saved data is the parent's data, always built with extra data, followed by a comma and
		// the event ID.
		return new StringBuilder(String.valueOf(super.getObjectData(true))).append(",")
				.append(Integer.toString(mEventID)).toString();
	}

	@Override
	public void releaseObject() {
		// Unregisters through the GameInator saved at init, since no behaviors argument is passed
		// here.
		removeEventListener(mGameInator);
	}
}
