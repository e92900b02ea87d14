// Stand-in for Amazon GameCircle AmazonGamesStatus: why the service is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus
{
	SERVICE_NOT_AVAILABLE
}
