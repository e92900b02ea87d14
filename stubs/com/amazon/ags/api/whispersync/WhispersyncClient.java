// Stand-in for Amazon GameCircle WhispersyncClient: holds the game data in memory; there is no cloud to synchronize with.
package com.amazon.ags.api.whispersync;

public class WhispersyncClient
{
	private final GameDataMap mGameData = new GameDataMap();

	public WhispersyncClient()
	{
	}

	public GameDataMap getGameData()
	{
		return mGameData;
	}

	/**
	 * No cloud copy exists, so there is nothing to push or pull.
	 */
	public void synchronize()
	{
	}
}
