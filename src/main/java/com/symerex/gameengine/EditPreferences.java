package com.symerex.gameengine;

import java.util.Set;

/**
 * SymeRex Gameengine EditProperties
 * 
 * This class is used to load/save data from a platform-independent basis.
 * This class is an extension of BaseProperties to support methods for editing/removing properties.
 * 
 * IMPLEMENTS: - BaseProperties capability. - editing functionality.
 * 
 * 
 */
public interface EditPreferences {

    /**
     * Get preferences handler for platform specific settings usage.
     * 
     * @return Platform specific preferences handler.
     */
    public Preferences getPreferences();

    /**
     * @see Preferences.internalCreatePreferences
     */
    public void internalCreatePreferences(String name);

    /**
     * Queues an update request.
     * 
     * @param key The name of the preference to modify. Cannot be null.
     * @param value An array of integer values to queue.
     */
    public void putInt(String key, int value[]);

    /**
     * Queues an update request.
     * 
     * @param key The name of the preference to modify. Cannot be null.
     * @param value An integer value to queue.
     */
    public void putInt(String key, int value);

    /**
     * Queues an update request.
     * 
     * @param key The name of the preference to modify. Cannot be null.
     * @param value A string to queue.
     */
    public void putString(String key, String value);

    /**
     * Queues an update request.
     * 
     * @param key The name of the preference to modify. Cannot be null.
     * @param value A set of string values to queue.
     */
    public void putStringSet(String key, Set<String> value);
    
    /**
     * Remove queued value.
     * @param key The name of the preference to remove. Cannot be null.
     */
    public void remove(String key);
    
    /**
     * Clears existing preferences.
     */
    public void clear();

    /**
     * Commit queued updates.
     * 
     * @return If successfull, returns true.
     */
    public boolean commit();
}
