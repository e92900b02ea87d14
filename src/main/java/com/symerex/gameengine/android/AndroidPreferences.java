/*
 * Reads game preferences from Android SharedPreferences opened by name. internalCreatePreferences
 * must run before the getters, which otherwise throw IllegalArgumentException through validate().
 * Missing keys return -1 for ints and null for strings and sets. String sets are rebuilt by
 * splitting the delimited string that AndroidEditPreferences writes.
 */
package com.symerex.gameengine.android;

import android.content.SharedPreferences;

import com.symerex.gameengine.BasePreferences;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class AndroidPreferences extends BasePreferences
{
	protected SharedPreferences mPreferences;
	
	public AndroidPreferences()
	{
		
	}
	
	private void validate()
	{
		if(mPreferences == null)
			throw new IllegalArgumentException("Must call internalCreatePreferences(), preferences is null.");
	}
	
	@Override
	public int getInt(String key) 
	{
		validate();
		// A missing key yields -1, so a stored -1 looks like a missing key; contains() tells them
		// apart.
		return mPreferences.getInt(key, -1);
	}

	@Override
	public String getString(String key) 
	{
		validate();
		return mPreferences.getString(key, null);
	}

	@Override
	public boolean contains(String key) 
	{
		validate();
		return mPreferences.contains(key);
	}
	
	@Override
	public void internalCreatePreferences(String name) 
	{
		mPreferences = GameInatorActivity.getPreferences(name);
	}
	
	@Override
	public Set<String> getStringSet(String key) 
	{
		final String value = mPreferences.getString(key, null);
		Set<String> retVal = null;
		if(value != null)
		{
			// LinkedHashSet keeps the values in their stored order; an empty stored string gives
			// an empty set.
			retVal = new LinkedHashSet<String>();
			// StringTokenizer skips empty tokens, so empty strings in the saved set do not come
			// back.
			final StringTokenizer tok = new StringTokenizer(value, AndroidEditPreferences.SET_DELIMETER);
			while(tok.hasMoreTokens())
			{
				retVal.add(tok.nextToken());
			}
		}
		return retVal;
	}
}
