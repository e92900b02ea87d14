package com.symerex.gameengine.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the name of the account the game services sign in with, in the application's
 * preferences, so that the next connect finds it without asking again.
 */
public class AccountUtils {

    public static final String PREFERENCES_NAME = "account";
    public static final String ACCOUNT_NAME_KEY = "account_name";

    /**
     * @return the stored account name, or null when none is stored.
     */
    public static String getAccountName(Context context) {

        return getPreferences(context).getString(ACCOUNT_NAME_KEY, null);
    }

    public static void setAccountName(Context context, String accountName) {

        getPreferences(context).edit().putString(ACCOUNT_NAME_KEY, accountName).commit();
    }

    /**
     * Forgets the stored account name, so the next connect asks for an account again.
     */
    public static void removeAccount(Context context) {

        getPreferences(context).edit().remove(ACCOUNT_NAME_KEY).commit();
    }

    private static SharedPreferences getPreferences(Context context) {

        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
