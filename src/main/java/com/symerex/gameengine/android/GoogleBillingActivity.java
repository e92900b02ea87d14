/*
 * Connects the game to Google Play in-app billing through IabHelper when the target resource is
 * GOOGLE. Setup runs asynchronously: on success the activity registers itself with the game as its
 * billing handler, and on failure mHelper is dropped so later calls take the no-billing path.
 * Ownership checks query the inventory directly. A purchase launches the store's buy intent and
 * keeps a single BillingCommand in mPurchaseCommand until onActivityResult reports the outcome and
 * clears it.
 */
package com.symerex.gameengine.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.symerex.gameengine.billing.BillingCommand;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.openglen.utils.Log;

import java.util.LinkedList;

public abstract class GoogleBillingActivity extends GameInatorActivity implements InAppBilling, IabHelper.OnIabSetupFinishedListener {


    /**
     * Holds the one purchase waiting for a store result; while it is non-null, doPurchase refuses
     * new purchases.
     */
    protected BillingCommand mPurchaseCommand;
    protected LinkedList<String> mPurchaseQueries;
    protected IabHelper mHelper;
    protected Inventory mPurchaseInventory;
    /**
     * Read in onCreate when the helper is built, so it must be assigned before then.
     */
    protected String mKey;


    /**
     * Request code that ties the buy intent's result back to onActivityResult.
     */
    public static final int REQUEST_CODE_BUY_INTENT = 493825;

    public GoogleBillingActivity() {

        super();

        mPurchaseInventory = null;
        mPurchaseQueries = new LinkedList<String>();

    }

    /***
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //do base class work, then setup our IAB
        super.onCreate(savedInstanceState);

        String target = getString(R.string.target);

        if (target.equalsIgnoreCase("GOOGLE")) {

            // Only the GOOGLE target gets a helper. Other targets leave mHelper null, so
            // hasPurchase answers 3 and doPurchase does nothing.
            mHelper = new IabHelper(this.getApplicationContext(), mKey );

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(this);


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if ( mHelper != null) {

            mHelper.dispose();
            // Dropping the reference sends any later billing call down the no-helper path.
            mHelper = null;
        }

    }

    @Override
    public void onIabSetupFinished(IabResult result) {

        Log.d("GAMEINATOR", "IabSetupFinished: " + result );

        result.getResponse();

        if (!result.isSuccess()) {

            /* Problem setting up in-app billing: */
            sendEvent( "BILLING", "CONNECT_FAILED",  null, null );
            // With mHelper null, billing calls take the no-helper path, and the game is never
            // given this activity as its billing handler.
            mHelper = null;

        } else {

            mGameInator.setBilling(this);

        }

    }

    @Override
    public void hasPurchase(String SKU, InAppBilling.BillingResultListener listener) {

        Log.d("GAMEINATOR", "Iab hasPurchase(" + SKU + ")" );

        int result;

        if (mHelper == null) {

            Log.e("GAMEINATOR", "No IAB Helper, billing not supported");
            // Action code 1 identifies a hasPurchase answer and -1 means no payload. Result 3 is
            // sent when billing never connected.
            result = 3;

            sendResult(1, SKU, result, -1, listener);

        } else {

            Inventory myInventory;

            try {

                // Queries owned purchases on the calling thread without product details. An owned
                // SKU gives 0, an unowned one gives 8, and a query failure gives 6.
                myInventory = mHelper.queryInventory(false, null);

                if ( myInventory.hasPurchase(SKU)) {

                    result = 0;

                } else {

                    result = 8;
                }

                sendResult(1, SKU, result, -1, listener);

            } catch( IabException ie){

                Log.e("GAMEINATOR", "Iab Exception: " + ie);

                sendResult(1, SKU, 6, -1, listener);
            }

        }

    }
    @Override
    public void startPurchase(String SKU, InAppBilling.BillingResultListener listener) {

        Log.d("GAMEINATOR", "Iab startPurchase(" + SKU + ")" );

       // Action code 2 marks a direct purchase.
       doPurchase( SKU, listener, 2 );
    }

    protected void doPurchase(String SKU, InAppBilling.BillingResultListener listener, int purchaseAction) {

        if (mHelper != null) {

            // Only one purchase can be outstanding; a second call while mPurchaseCommand is set
            // only logs.
            if (mPurchaseCommand == null) {

                IInAppBillingService mService = mHelper.getBillingService();

                if (mService != null) {

                    Bundle buyIntentBundle = null;

                    // The command is stored before the buy intent is requested, so
                    // onActivityResult can find the SKU, action and listener. A non-zero response
                    // and both exceptions clear it again.
                    mPurchaseCommand = new BillingCommand(SKU, purchaseAction, -1, listener);

                    try {

                        // The first argument is the billing API version, and inapp selects
                        // one-time products. The reply bundle carries a response code and the buy
                        // intent.
                        buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), SKU, "inapp", null);

                        if (buyIntentBundle != null) {

                            int response = buyIntentBundle.getInt("RESPONSE_CODE");

                            // Handle failed response code
                            if (response != 0 /*BillingResponse.OK*/) {

                                // Only an already-owned response reaches the listener; other
                                // errors just log and drop the command.
                                Log.e("GAMEINATOR", "Iab Unable to buy item, Error response: "  + response);
                                // If product already purchased, do not display anything
                                if (response == 7 /*BillingResponse.ITEM_ALREADY_OWNED*/) {
                                    sendResult(purchaseAction, SKU, response, -1, listener);
                                }
                                mPurchaseCommand = null;
                                return;
                            }

                            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");

                            // The result of the store screen arrives in onActivityResult under
                            // REQUEST_CODE_BUY_INTENT.
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    REQUEST_CODE_BUY_INTENT, new Intent(),
                                    Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                                    Integer.valueOf(0).intValue());
                        }

                    } catch (IntentSender.SendIntentException e) {

                        Log.e("GAMEINATOR", "SendIntentException while launching purchase flow for sku " + SKU);
                        mPurchaseCommand = null;
                    }
                    catch (RemoteException e) {

                        Log.e("GAMEINATOR", "RemoteException while launching purchase flow for sku " + SKU);
                        mPurchaseCommand = null;
                    }

                }

            } else {

                Log.d("GAMEINATOR", "Iab SKU already set: " + mPurchaseCommand.getSKU());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("GAMEINATOR", "Iab onActivityResult: " + requestCode + ", " + resultCode );

        // The base class runs first so the game services still receive their own request codes.
        super.onActivityResult(requestCode, resultCode, data);

        switch( requestCode ) {

            case REQUEST_CODE_BUY_INTENT:

                try {

                    // A cancelled flow is reported as result 6, with the stored action, SKU and
                    // payload.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        //Error
                        sendResult(mPurchaseCommand.getAction(), mPurchaseCommand.getSKU(), 6, mPurchaseCommand.getPayload(), mPurchaseCommand.getListener() );

                        return;
                    }

                    // Otherwise the store's RESPONSE_CODE extra is passed through, defaulting to 0
                    // when it is absent.
                    int response = data.getIntExtra("RESPONSE_CODE", 0);
                    sendResult(mPurchaseCommand.getAction(), mPurchaseCommand.getSKU(), response, mPurchaseCommand.getPayload(), mPurchaseCommand.getListener() );

                } finally {

                    // Runs on every path, including the early return and a listener that throws,
                    // so the next purchase can start.
                    mPurchaseCommand = null;
                }

                break;

        }

    }
}
