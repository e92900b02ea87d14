// Stand-in for the in-app billing v3 helper IabHelper: no Play store here; nothing is owned and nothing can be bought: a purchase only gets a buy screen that no one can pay on. Only a test's own call may mark an item owned.
package com.android.vending.billing.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";
	/**
	 * The buy screen that a purchase opens; the SKU is its extra "sku".
	 */
	public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

	private static final Set<String> mOwnedForTest = new HashSet<String>();
	private static int mSetupResponse = BILLING_RESPONSE_RESULT_OK;
	private static int mQueryResponse = BILLING_RESPONSE_RESULT_OK;

	private final Context mContext;
	private IInAppBillingService mService;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * The key would verify purchase signatures; no purchase is ever made here, so it is not kept.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
		mContext = context;
	}

	/**
	 * For tests only: marks a SKU as owned, or not owned again. Nothing else makes an item owned.
	 */
	public static synchronized void setOwnedForTest(String sku, boolean owned)
	{
		if (owned)
		{
			mOwnedForTest.add(sku);
		}
		else
		{
			mOwnedForTest.remove(sku);
		}
	}

	/**
	 * For tests only: the response later setups finish with (default OK).
	 */
	public static synchronized void setSetupResponseForTest(int response)
	{
		mSetupResponse = response;
	}

	/**
	 * For tests only: a response other than OK makes later inventory queries throw IabException.
	 */
	public static synchronized void setQueryResponseForTest(int response)
	{
		mQueryResponse = response;
	}

	private static synchronized boolean isOwned(String sku)
	{
		return mOwnedForTest.contains(sku);
	}

	/**
	 * Finishes at once, on the calling thread. On success the billing service is bound.
	 */
	public void startSetup(OnIabSetupFinishedListener listener)
	{
		int response;
		synchronized (IabHelper.class)
		{
			response = mSetupResponse;
		}

		if (response == BILLING_RESPONSE_RESULT_OK)
		{
			mService = IInAppBillingService.Stub.asInterface(new StandInBillingService(mContext));
			listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
		}
		else
		{
			listener.onIabSetupFinished(new IabResult(response, "Billing service unavailable."));
		}
	}

	public void dispose()
	{
		mService = null;
	}

	/**
	 * Null until setup has succeeded, and after dispose.
	 */
	public IInAppBillingService getBillingService()
	{
		return mService;
	}

	/**
	 * The SKU details and extra SKUs are not looked at: only ownership is answered.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		synchronized (IabHelper.class)
		{
			if (mQueryResponse != BILLING_RESPONSE_RESULT_OK)
			{
				throw new IabException(new IabResult(mQueryResponse, "Error refreshing inventory."));
			}
			return new Inventory(new HashSet<String>(mOwnedForTest));
		}
	}

	/**
	 * Sells nothing: an owned SKU answers ITEM_ALREADY_OWNED; any other gets a buy screen, whose
	 * only answer here is the user's cancel.
	 */
	private static class StandInBillingService extends IInAppBillingService.Stub
	{
		private final Context mContext;

		StandInBillingService(Context context)
		{
			mContext = context;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			System.out.println("Billing stand-in: getBuyIntent " + sku + (isOwned(sku) ? ", owned" : ", not owned"));
			Bundle bundle = new Bundle();
			if (isOwned(sku))
			{
				bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			}
			else
			{
				bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
				bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(mContext, 0,
						new Intent(ACTION_BUY).putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
			}
			return bundle;
		}
	}
}
