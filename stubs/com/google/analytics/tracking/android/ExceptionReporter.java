// Stand-in for Google Analytics v3 ExceptionReporter: sends an exception hit for an uncaught exception, then hands it to the previous handler.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler
{
	private final Tracker mTracker;
	private final Thread.UncaughtExceptionHandler mOriginalHandler;
	private ExceptionParser mExceptionParser;

	/**
	 * The service manager is not used: the stand-in tracker records each hit as it is sent.
	 */
	public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
			Thread.UncaughtExceptionHandler originalHandler, Context context)
	{
		mTracker = tracker;
		mOriginalHandler = originalHandler;
	}

	public void setExceptionParser(ExceptionParser parser)
	{
		mExceptionParser = parser;
	}

	/**
	 * Without a parser the description is the exception's toString().
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		String description = mExceptionParser != null
				? mExceptionParser.getDescription(thread != null ? thread.getName() : null, throwable)
				: String.valueOf(throwable);

		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "exception");
		hit.put("&exd", description);
		hit.put("&exf", "1");
		mTracker.send(hit);

		if (mOriginalHandler != null)
		{
			mOriginalHandler.uncaughtException(thread, throwable);
		}
	}
}
