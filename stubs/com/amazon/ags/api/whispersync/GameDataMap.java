// Stand-in for Amazon GameCircle Whispersync GameDataMap: named string sets, each made on first use and the same afterwards.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableStringSet;

import java.util.HashMap;
import java.util.Map;

public class GameDataMap
{
	private final Map<String, SyncableStringSet> mStringSets = new HashMap<String, SyncableStringSet>();

	GameDataMap()
	{
	}

	public synchronized SyncableStringSet getStringSet(String name)
	{
		SyncableStringSet set = mStringSets.get(name);
		if (set == null)
		{
			set = new SyncableStringSet();
			mStringSets.put(name, set);
		}
		return set;
	}
}
