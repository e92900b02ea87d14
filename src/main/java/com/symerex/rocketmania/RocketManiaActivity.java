/*
 * Prepares the game's Android activity for in-app billing and handles the answer to a purchase
 * check. onCreate fills in the key, fullscreen flag, orientation and two SKUs before the base
 * onCreate reads them, then registers this activity as the game's billing. setOpenGLENView
 * registers it again after the view is rebuilt. performBilling asks whether mSKU is already
 * bought; onResult passes code 0 through, starts a purchase on 8 and reports 6 for any other code.
 */
package com.symerex.rocketmania;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.symerex.gameengine.android.GoogleBillingActivity;
import com.symerex.gameengine.billing.InAppBilling;

public class RocketManiaActivity extends GoogleBillingActivity implements InAppBilling,InAppBilling.BillingResultListener
{



	private final String licenseKey = "YOUR_LICENSE_KEY_PREFIX";

	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	mKey=licenseKey+getString(R.string.license);
    	mFullscreen=true;
    	mOrientation=0;
        mSKUInfo = new String[] {
        	    "world1_levels",
        	    "world2"
        	};
        

        super.onCreate(savedInstanceState);
        mGameInator.setBilling(this);

    }
	
	@Override
	protected void setOpenGLENView()
	{
		super.setOpenGLENView();
		mGameInator.setBilling(this);
	}
	
	@Override
	protected void sendResult(int action, String SKU, int result,int payload,InAppBilling.BillingResultListener listener)
	{
		super.sendResult(action, SKU, result, payload, listener);
		// The pending result and SKU are reset only after the base class has sent them on, so the
		// next request starts from null.
		mBillingResult=null;
		mSKU=null;
	}
	
	
	@Override
	protected void performBilling() {
		
			hasPurchase(mSKU,this);
	}
	
	@Override
	public void onResult(int action, String SKU, int result,int event) {
		
		if(result==0)		
		{
			deliverBillingResult(mBillingResult,SKU,result);			
		}
		else if(result==8)
		{
			doPurchase(mSKU,mBillingResult,3);
		}
		else
		deliverBillingResult(mBillingResult,SKU,6);
		
	}


 
}
