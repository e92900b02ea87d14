// Stand-in for Facebook SDK 3 Request: the Graph API cannot be reached from here, so every request is kept and logged, and completes with no data.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request
{
	private static final List<String> mExecuted = new ArrayList<String>();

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
	 * There is no user data here, so the callback gets null.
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

	/**
	 * The requests executed so far, oldest first, each as its toString().
	 */
	public static List<String> getExecutedRequests()
	{
		synchronized (mExecuted)
		{
			return new ArrayList<String>(mExecuted);
		}
	}

	public Response executeAndWait()
	{
		System.out.println("Facebook stand-in: " + this);
		synchronized (mExecuted)
		{
			mExecuted.add(toString());
		}
		Response response = new Response(this, null);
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
