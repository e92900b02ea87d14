/*
 * Holds one billing request: a SKU, an action code, an int payload and the listener that receives
 * the result. The constructor rejects a null SKU or listener and any action outside the four
 * InAppBilling ACTION_ constants, and the getters return the stored values.
 */
package com.symerex.gameengine.billing;

public class BillingCommand{

    String mSKU;

    int mAction;

    InAppBilling.BillingResultListener mListener;

    /**
     * Any int is accepted as the payload; it is stored as given.
     */
    int mPayload;

    public BillingCommand(String sku, int action,
                          int payload,
                          InAppBilling.BillingResultListener listener) {

        if(sku == null || listener == null) {
            throw new IllegalArgumentException("Illegal parameter: "+sku+", "+listener);
        }

        // Only ACTION_QUERY_PURCHASE, ACTION_PURCHASE, ACTION_PURCHASE_LEVEL and
        // ACTION_PURCHASE_EVENT pass; for example, action 5 throws.
        switch (action) {
            case InAppBilling.ACTION_QUERY_PURCHASE:
            case InAppBilling.ACTION_PURCHASE:
            case InAppBilling.ACTION_PURCHASE_LEVEL:
            case InAppBilling.ACTION_PURCHASE_EVENT:
                break;
            default:
                throw new IllegalArgumentException("Illegal action: "+action);
        }

        mSKU = sku;
        mAction = action;
        mListener = listener;
        mPayload = payload;
    }

    public int getAction() {
        return mAction;
    }

    public int getPayload() { return mPayload; }

    public String getSKU() {
        return mSKU;
    }

    public InAppBilling.BillingResultListener getListener() {
        return mListener;
    }
}
