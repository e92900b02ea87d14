package com.symerex.gameengine;

import java.util.StringTokenizer;

/**
 * SymeRex Gameengine BaseProperties
 * 
 * This class is used to load/save data from a platform-independent basis.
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
     * Returns the integers stored under key by EditPreferences.putInt(String, int[]), or null if
     * not found.
     */
    public int[] getIntArray(String key) {

        int[] intValues;

        // A null string means the key is missing, and that is the only case that returns null.
        String intStrs = getString(key);

        if (intStrs == null) {

            intValues = null;
        } else {

            // The tokenizer skips empty tokens, so "" gives an empty array.
            StringTokenizer tok = new StringTokenizer(intStrs, SET_DELIMETER);
            intValues = new int[tok.countTokens()];

            int i = 0;

            while (tok.hasMoreTokens()) {

                // A stored entry that is not a decimal integer makes parseInt throw
                // NumberFormatException.
                intValues[i++] = Integer.parseInt(tok.nextToken());
            }
        }

        return intValues;
    }
}
