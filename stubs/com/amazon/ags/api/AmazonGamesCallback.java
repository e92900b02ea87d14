// Stand-in for Amazon GameCircle AmazonGamesCallback: tells whether the GameCircle service became ready.
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
	void onServiceNotReady(AmazonGamesStatus status);

	void onServiceReady(AmazonGamesClient amazonGamesClient);
}
