// Stand-in for Facebook SDK 3 FacebookException: an unchecked error from the SDK.
package com.facebook;

public class FacebookException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookException(String message)
	{
		super(message);
	}
}
