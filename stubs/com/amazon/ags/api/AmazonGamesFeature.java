// Stand-in for Amazon GameCircle AmazonGamesFeature: the features a game asks for at initialize.
package com.amazon.ags.api;

public enum AmazonGamesFeature
{
	Leaderboards,
	Whispersync
}
