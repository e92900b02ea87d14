package com.symerex.gameengine;

/**
 * Supplies game with triggering ability.
 * 
 * Registers eventlisteners. If any are fired, mapped levelTriggers will be executed. Then the
 * event listener will be discarded until another level will need it. LevelTriggers will be used
 * when needing to replace an existing Animation. NOT USED WHEN USING DYNAMIC TEXTURE ANIMATION.
 * 
 * 
 */
public abstract class EventTrigger implements GameInator.EventListener {

    protected String[] mEventNames;

    public EventTrigger(String[] names) {

        if (names == null) {

            throw new IllegalArgumentException("Invalid parameter, null");
        }

        int len = names.length;
        // The names are copied into a new array, so the caller's array can be reused without
        // changing this trigger. Null entries are allowed and never match.
        mEventNames = new String[len];

        for (int i = 0; i < len; i++) {

            mEventNames[i] = names[i];
        }
    }

    /**
     * @see EventListener.event
     */
    public void event(GameInator gameInator, GameInator.Event event) {

        if (mEventNames == null) {

            return;
        }

        int len = mEventNames.length;
        // A null event name would throw at the equals call below.
        String name = event.getName();

        // Each name fires at most once. A name listed twice needs two matching events, because
        // break stops after the first match.
        for (int i = 0; i < len; i++) {

            if (mEventNames[i] != null) {

                if (name.equals(mEventNames[i])) {

                    trigger(gameInator, mEventNames[i]);

                    // Clearing the slot after trigger makes the listener one-shot for that name.
                    mEventNames[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * Trigger
     */
    public abstract void trigger(GameInator gameInator, String name);
}
