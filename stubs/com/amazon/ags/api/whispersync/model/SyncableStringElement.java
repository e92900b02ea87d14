// Stand-in for Amazon GameCircle Whispersync SyncableStringElement: one value of a SyncableStringSet.
package com.amazon.ags.api.whispersync.model;

public class SyncableStringElement
{
	private final String mValue;

	SyncableStringElement(String value)
	{
		mValue = value;
	}

	public String getValue()
	{
		return mValue;
	}
}
