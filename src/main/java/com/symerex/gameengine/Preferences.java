package com.symerex.gameengine;

import java.util.Set;

/**
 * SymeRex Gameengine Properties
 * 
 * This class is used to load/save data from a platform-independent basis.
 * 
 * IMPLEMENTS: - loading and saving of data.
 * 
 * 
 */
public interface Preferences {

    /**
     * Plain int constants. Nothing in this interface reads them.
     */
    public static final int MODE_PRIVATE = 1;
    public static final int UNDEFINED = -1;
    
    /**
     * Used internally in order to create platform specfic objects. (Setting name etc)
     * 
     * @param name
     */
    public void internalCreatePreferences(String name);

    /**
     * Returns integer value of key.
     * 
     * @param key Key value.
     */
    public int getInt(String key);

    /**
     * Returns string value of key.
     * 
     * @param key Key value.
     */
    public String getString(String key);

    /**
     * Returns integer array value of key.
     * 
     * @param key Key value.
     * @return
     */
    public int[] getIntArray(String key);
    
    /**
     * Checks if key is stored.
     * 
     * @param key
     * @return True if contains data.
     */
    public boolean contains(String key);

    /**
     * BasePreferences.getIntArray treats a null result as a missing key. An implementation
     * returning an empty set instead yields an empty array.
     */
    public Set<String> getStringSet(String key);

}
