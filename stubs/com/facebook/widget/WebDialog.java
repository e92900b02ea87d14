// Stand-in for Facebook SDK 3 WebDialog: an empty dialog (no Facebook page can be loaded); cancelling it reports FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, final OnCompleteListener listener)
	{
		super(context);
		if (listener != null)
		{
			setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
				}
			});
		}
	}

	public static class Builder
	{
		private final Context mContext;
		private OnCompleteListener mListener;

		/**
		 * This stub ignores the session, action and parameters and its dialog stays empty, unlike
		 * the SDK, which loads that action's Facebook page.
		 */
		public Builder(Context context, Session session, String action, Bundle parameters)
		{
			mContext = context;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mListener);
		}
	}
}
