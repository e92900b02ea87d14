package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.UserAnalytics;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.openglen.texture.Texture2D;
import com.symerex.openglen.utils.Log;

import java.util.StringTokenizer;

/**
 * This class represents a button that can be tapped to buy a IAB item.
 * The user variable contains the SKU, optionally followed by a comma and the app page, e.g.:
 * <Property name="userdata"
 * value="p1.levelpack.level1" />
 */
public class SKUButton extends TouchObject implements InAppBilling.BillingResultListener {
	/**
	 * Indices into mTypeData for the two textures. Without type data the button is hidden.
	 */
	public int PURCHASED_TEXTURE_INDEX = 0;
	public int NOT_PURCHASED_TEXTURE_INDEX = 1;

	public static final int STATE_NOT_PURCHASED = 1;
	public static final int STATE_PURCHASED = 2;

	protected UserAnalytics mAnalytics;
	protected String mSKU;
	protected String mAppPage;
	protected Texture2D mSKUPurchased, mSKUNotPurchased;
	protected int mPurchaseState;

	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
		mAnalytics = gameInator.getUserAnalytics();
		if (mTypeData != null) {
			mSKUPurchased = gameInator.getLevelManager().getTexture(
					(int) mTypeData[PURCHASED_TEXTURE_INDEX]);
			mSKUNotPurchased = gameInator.getLevelManager().getTexture(
					(int) mTypeData[NOT_PURCHASED_TEXTURE_INDEX]);
		} else {
			renderFlag = false;
		}

		// Starts as not purchased. hasPurchase reports back through onResult.
		mPurchaseState = STATE_NOT_PURCHASED;
		String userData = mUserVariable;
		if (userData != null) {
			StringTokenizer st = new StringTokenizer(userData, ",");
			// An empty user variable, or one made only of commas, makes nextToken throw
			// NoSuchElementException.
			mSKU = st.nextToken();
			if (st.hasMoreTokens()) {
				mAppPage = st.nextToken();
			}
			InAppBilling inAppBilling = gameInator.getBilling();
			if (inAppBilling != null) {
				inAppBilling.hasPurchase(mSKU, this);
			} else {
				setNotPurchased();
			}

		} else {
			setNotPurchased();
		}

	}

	@Override
	protected void doAfterTap(GameInator gameInator, float elapsedTime) {
		super.doAfterTap(gameInator, elapsedTime);
		// A tap in the purchased state does nothing beyond the super call.
		switch (mPurchaseState) {
		case STATE_NOT_PURCHASED:
			InAppBilling inAppBilling = gameInator.getBilling();
			if (inAppBilling != null && mSKU != null) {
				if (mAnalytics != null) {
					mAnalytics.sendEvent("PURCHASE",
							"START", mSKU, null);
				}
				inAppBilling.startPurchase(mSKU, this);
			} else {
				if (mAnalytics != null)
					mAnalytics.sendEvent("PURCHASE",
							"NO SERVICE", mSKU, null);
			}
			break;
		case STATE_PURCHASED:
			break;
		}
	}

	/**
	 * Call type 2 is a purchase result and 1 is a restore result. A purchase result other than 0
	 * or 7 (already owned) reverts to not purchased.
	 */
	public void onResult(int callType, String sku, int result, int payload) {
		Log.d("GAMEINATOR", "onResult: " + callType + ", "
				+ sku + ", " + result);
		switch (callType) {
		case 2:
			// Purchase result, 0 is OK, 7 is item already owned (nothing paid)
			switch (result) {
			case 7:
				setPurchased();
				break;
			case 0:
				if (mAnalytics != null) {
					mAnalytics.sendEvent("PURCHASE",
							"PAID", sku, null);
				}
				setPurchased();
				break;
			default:
				if (mAnalytics != null) {
					mAnalytics.sendEvent("PURCHASE",
							"CANCELLED", sku, null);
				}
				setNotPurchased();
				Log.e("GAMEINATOR", "Iab server error: "
						+ result);
				break;
			}
			break;
		case 1:
			// Restore result, 0 (hasPurchase) or 7 is item owned, 8 is item not owned
			switch (result) {
			case 0:
			case 7:
				setPurchased();
				break;
			case 8:
				setNotPurchased();
				break;
			default:
				setNotPurchased();
				Log.e("GAMEINATOR", "Iab server error: "
						+ result);
				break;
			}
		}
	}

	/**
	 * When purchased, the user variable becomes the app page. State and texture only change when
	 * the material has textures.
	 */
	protected void setPurchased() {
		if (material != null && material.texture != null) {
			mPurchaseState = STATE_PURCHASED;
			mUserVariable = mAppPage;
			material.texture[0] = mSKUPurchased;
		}
	}

	/**
	 * The user variable goes back to the SKU.
	 */
	protected void setNotPurchased() {
		if (material != null && material.texture != null) {
			mPurchaseState = STATE_NOT_PURCHASED;
			material.texture[0] = mSKUNotPurchased;
			mUserVariable = mSKU;
		}
	}
}
