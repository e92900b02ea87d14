// Stand-in for Facebook SDK 3 Request: the Graph API cannot be reached from here, so every request completes with an error response and no data.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request
{
	private final String mGraphPath;
	private final String mHttpMethod;
	private final Callback mCallback;
	private Bundle mParameters = new Bundle();

	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private Request(String graphPath, String httpMethod, Callback callback)
	{
		mGraphPath = graphPath;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	/**
	 * The error response carries no user, so the callback gets null.
	 */
	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request("me", "GET", callback == null ? null : new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				callback.onCompleted(null, response);
			}
		});
	}

	public static Request newPostRequest(Session session, String graphPath, GraphObject graphObject, Callback callback)
	{
		return new Request(graphPath, "POST", callback);
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	/**
	 * Completes at once, on the calling thread.
	 */
	public void executeAsync()
	{
		executeAndWait();
	}

	public Response executeAndWait()
	{
		Response response = new Response(this, "Graph API not reachable: no network to Facebook.");
		if (mCallback != null)
		{
			mCallback.onCompleted(response);
		}
		return response;
	}

	@Override
	public String toString()
	{
		return "{Request: method: " + mHttpMethod + ", graphPath: " + mGraphPath + ", parameters: " + mParameters + "}";
	}
}
