// Stand-in for Facebook SDK 3 Response: the outcome of a Request, with its error or null.
package com.facebook;

public class Response
{
	private final Request mRequest;
	private final String mError;

	Response(Request request, String error)
	{
		mRequest = request;
		mError = error;
	}

	@Override
	public String toString()
	{
		return "{Response: request: " + mRequest + ", error: " + mError + "}";
	}
}
