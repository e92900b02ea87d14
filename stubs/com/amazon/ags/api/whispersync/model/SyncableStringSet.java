// Stand-in for Amazon GameCircle Whispersync SyncableStringSet: a grow-only set of strings (values are added, never removed); each new value is logged.
package com.amazon.ags.api.whispersync.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncableStringSet implements Iterable<SyncableStringElement>
{
	private final List<SyncableStringElement> mElements = new ArrayList<SyncableStringElement>();

	public SyncableStringSet()
	{
	}

	/**
	 * A value already in the set is not added again.
	 */
	public synchronized void add(String value)
	{
		for (SyncableStringElement element : mElements)
		{
			if (value == null ? element.getValue() == null : value.equals(element.getValue()))
			{
				return;
			}
		}
		System.out.println("Amazon stand-in: Whispersync add " + value);
		mElements.add(new SyncableStringElement(value));
	}

	/**
	 * Iterates over a copy, in the order the values were added.
	 */
	@Override
	public synchronized Iterator<SyncableStringElement> iterator()
	{
		return new ArrayList<SyncableStringElement>(mElements).iterator();
	}
}
