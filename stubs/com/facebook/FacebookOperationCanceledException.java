// Stand-in for Facebook SDK 3 FacebookOperationCanceledException: the user cancelled the operation.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
