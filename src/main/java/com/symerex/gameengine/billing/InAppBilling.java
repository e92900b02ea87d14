package com.symerex.gameengine.billing;

/**
 * Interface for InApp purchase billing.
 *
 */
public interface InAppBilling {

    /**
     * Result value for success.
     */
    public static final int RESULT_OK = 0;

    /**
     * Result value for user canceled purchase.
     */
    public static final int RESULT_USER_CANCELED = 1;

    /**
     * Result value for billing service is unavailable.
     */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Result value for item is unavailable.
     */
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /**
     * Result value for result has invalid argument.
     */
    public static final int RESULT_INVALID_ARGUMENT = 5;

    /**
     * Result value for some kind of error.
     */
    public static final int RESULT_ERROR = 6;

    /**
     * Result value for item has already been purchased.
     */
    public static final int RESULT_ITEM_OWNED = 7;

    /**
     * Result value for purchase-result that item is not owned.
     */
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Result value for purchase has failed, but no errorcode.
     */
    public static final int RESULT_BILLING_FAILED = 9;

    /**
     * The string used to set and get category for purchases.
     */
    public static final String PURCHASE_CATEGORY = "PURCHASE";

    /**
     * The string used to set action for user clicked store, but had no service set up.
     */
    public static final String PURCHASE_NO_SERVICE_ACTION = "NO SERVICE";

    /**
     * The string used to set action for user started purchase, but has not said yes/no yet.
     */
    public static final String PURCHASE_STARTED_ACTION = "START";

    /**
     * The string used to set action for user paid for item.
     */
    public static final String PURCHASE_PAID = "PAID";

    /**
     * The string used to set action for user cancelled purchase.
     */
    public static final String PURCHASE_USER_CANCELLED = "CANCELLED";

    /**
     * The String used to set action for error on purchase.
     */
    public static final String PURCHASE_ERROR = "ERROR";

    /**
     * Just querying if user has bought item.
     */
    public static final int ACTION_QUERY_PURCHASE = 1;

    /**
     * Purchase item set in BillingCommand.
     */
    public static final int ACTION_PURCHASE = 2;

    /**
     * Purchase by event.
     */
    public static final int ACTION_PURCHASE_EVENT = 4;

    /**
     * Event values 100 to 102 do not overlap the ACTION_* values 1 to 4. ACTION_PURCHASE_LEVEL,
     * declared below these, is 3, so the actions stay contiguous.
     */
    public static final int EVENT_CONTINUE = 100;
    public static final int EVENT_RESTART = 101;
    public static final int EVENT_START_LEVEL = 102;
    /**
     * Purchase a level.
     */
    public static final int ACTION_PURCHASE_LEVEL = 3;

    /**
     * Interface for the listener to receive purchasing results.
     */
    interface BillingResultListener {

        /**
         * Called when recieve result for purchase started.
         *
         * @param result	One of the RESULT_* variables in InAppBilling.
         * @param sku   The SKU purchased.
         */
        void onResult(int result, String sku, int payload, int command);
    }

    /**
     * Check if the given SKU is known.
     *
     * @return  True if the SKU is known, otherwise false.
     */
    public boolean hasSKU(String sku);

    /**
     * Save a SKU for later use.
     * @param name Identifer for the SKU
     */
    public void saveSKU(String sku, String name);

    /**
     * Return if purchase for $level should be charged or not.
     *
     * @param behaviorId Id of the purchase-event to check.
     * @param queryValue Query value to check for.
     * @param intervalTime How many hours to check.
     * @param maxBuy How many purchases to check
     */
    public boolean isCharge(int behaviorId, int queryValue, int intervalTime, int maxBuy);

    /**
     * Purchase an application, using sku stored.
     *
     * @param name How to identify this sku in user-data
     * @param listener Listener which will recieve result.
     */
    public void startPurchase(String name, BillingResultListener listener);

    /**
     * Check if user has already bought this product.
     *
     * @param name Name of product, as stored in startPurchase.
     * @param listener Listener which will recieve result.
     */
    public void hasPurchase(String name, BillingResultListener listener);

    /**
     * Purchase a level.
     */
    public void purchaseLevel(int behaviourId, int queryValue, BillingResultListener listener);

    /**
     * Results go to the listener through onResult, whose result argument is one of the RESULT_*
     * values.
     */
    public void purchaseEvent(int eventId, int behaviourId, int queryValue, BillingResultListener listener);

}
