package com.symerex.gameengine;

import java.util.Set;

public abstract class BaseEditPreferences implements EditPreferences {

    // Platform specific
    protected Preferences preferences;

    protected void setPreferences(Preferences preferences) {

        this.preferences = preferences;
    }

    /**
     * Stores the integer values, in order and with repeats, as one string separated by
     * BasePreferences.SET_DELIMETER; BasePreferences.getIntArray reads them back.
     */
    public void putInt(String key, int[] values) {

        StringBuffer str = new StringBuffer();

        for (int i = 0; i < values.length; i++) {

            if (i > 0) {
                str.append(BasePreferences.SET_DELIMETER);
            }
            str.append(values[i]);
        }

        // An empty array still stores an empty string under the key. It does not remove the key.
        putString(key, str.toString());
    }

    public void putInt(String key, int value) {

        internalPut(key, value);
    }

    public void putString(String key, String value) {

        // A null value removes the key instead of storing null.
        if (value == null) {

            internalRemoveString(key);
        } else {

            internalPut(key, value);
        }
    }

    public void putStringSet(String key, Set<String> value) {

        internalPut(key, value);
    }

    public Preferences getPreferences() {

        return preferences;
    }

    /** IMPLEMENT REMOVESTRING IN extending classes */
    public abstract void internalRemoveString(String key);

    /** IMPLEMENT THIS */
    public abstract void internalPut(String key, Object value);
}
