package com.symerex.gameengine;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BaseEditPreferences implements EditPreferences {

    // Platform specific
    protected Preferences preferences;

    protected void setPreferences(Preferences preferences) {

        this.preferences = preferences;
    }

    /**
     * Stores the integer values as a set of strings.
     */
    public void putInt(String key, int[] values) {

        // LinkedHashSet keeps insertion order but drops repeated values, so {3, 3, 5} is stored as
        // "3" and "5" and reads back as an array of length 2.
        Set<String> strSet = new LinkedHashSet<String>();

        for (int i = 0; i < values.length; i++) {

            strSet.add(Integer.toString(values[i]));
        }

        // An empty array still stores an empty set under the key. It does not remove the key.
        putStringSet(key, strSet);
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
