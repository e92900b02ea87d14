/*
 * Writes game preferences to Android SharedPreferences through an editor opened by name, and hands
 * the base class a matching AndroidPreferences reader for the same name. internalCreatePreferences
 * must run first, since every other write uses the editor it creates. String sets are flattened
 * into one delimited string that AndroidPreferences.getStringSet splits again. Puts and removes
 * are staged until commit() writes them.
 */
package com.symerex.gameengine.android;

import android.content.SharedPreferences;

import com.symerex.gameengine.BaseEditPreferences;
import com.symerex.gameengine.EditPreferences;
import com.symerex.gameengine.Preferences;

import java.util.Iterator;
import java.util.Set;

public class AndroidEditPreferences extends BaseEditPreferences implements EditPreferences
{
	/**
	 * Joins string-set values when stored and splits them when read, so stored values must not
	 * contain it.
	 */
	public static final String SET_DELIMETER = "\u00A4";
	
	protected SharedPreferences.Editor mEditPreferences;

	/**
	 * Reader for the same preference name, given to the base class in internalCreatePreferences.
	 */
	Preferences preferences = new AndroidPreferences();
	
	@Override
	public void internalCreatePreferences(String name) 
	{
		mEditPreferences = GameInatorActivity.getPreferences(name).edit();
		preferences.internalCreatePreferences(name);
		setPreferences(preferences);
	}
	
	@Override
	public boolean commit() 
	{
		// Returns false if SharedPreferences could not write the staged changes.
		return mEditPreferences.commit();
	}

	@Override
	public void clear() 
	{
		mEditPreferences.clear();
	}

	@Override
	public void remove(String key) 
	{
		mEditPreferences.remove(key);	
	}

	@Override
	public void putInt(String key, int value) 
	{
		mEditPreferences.putInt(key, value);
	}

	@Override
	public void putString(String key, String value) 
	{
		mEditPreferences.putString(key, value);
	}

	/**
	 * Stores the set as one string, the values separated by SET_DELIMETER.
	 */
	@Override
	public void putStringSet(String key, Set<String> value) 
	{
		final Iterator<String> iterator = value.iterator();
		int count  = 0;
        final StringBuffer builder = new StringBuffer();
        
        while(iterator.hasNext())
		{
        	// The first value is written bare and each later one is prefixed with the delimiter,
        	// so {"a", "b"} becomes "a", the delimiter, then "b", and an empty set is stored as an
        	// empty string.
        	if(count++ == 0)
        	{
        		builder.append(iterator.next());
        	}
        	else
        	{
        		builder.append(SET_DELIMETER + iterator.next());
        	}
		}

        mEditPreferences.putString(key, builder.toString());
	}

	@Override
	public void internalPut(String key, Object value) 
	{
		
	}

	@Override
	public void internalRemoveString(String key) 
	{
		
	}

}
