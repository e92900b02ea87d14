package com.symerex.gameengine;

import java.util.Set;

/**
 * SymeRex Gameengine BaseProperties
 * 
 * This term is used to load/save data from an compatibility independent basis.
 * 
 * IMPLEMENTS: - loading and saving of data.
 * 
 * 
 */
public abstract class BasePreferences implements Preferences {

    // Constants
    public static final String INT_PREFERENCE = "int=";
    public static final String STRING_PREFERENCE = "str=";
    public static final String STRINGSET_PREFERENCE = "strset=";
    public static final String SET_DELIMETER = "\u00a4";
    public static final String DELIMETER = "=";

    /**
     * Returns the string set stored under key parsed as integers, or null if not found.
     */
    public int[] getIntArray(String key) {

        int[] intValues;
        // A null set means the key is missing, and that is the only case that returns null.
        Set<String> intStrs = getStringSet(key);

        if (intStrs == null) {

            intValues = null;
        } else {

            // The array is as long as the set, and its order follows the set's iteration order.
            intValues = new int[intStrs.size()];

            int i = 0;
            for (String str : intStrs) {

                // A stored entry that is not a decimal integer makes parseInt throw
                // NumberFormatException.
                intValues[i++] = Integer.parseInt(str);
            }
        }

        return intValues;
    }
}
