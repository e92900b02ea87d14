package com.symerex.gameengine;

import com.symerex.gameengine.gameservices.GameService;
import com.symerex.openglen.utils.Log;

/**
 * GameSettings supports saving/loading default preferences.
 * 
 * The preferences can be retrieved from other classes through GameInators getUserPreferences.
 * 
 * 
 */
public class GameSettings {

    public static final String GOOGLE_ACCOUNT = "google_account";

    public static final String AMAZON_ACCOUNT = "ags";

    // Properties.
    protected EditPreferences mSettings;

    /**
     * The factory throws IllegalArgumentException on a null filename.
     */
    public GameSettings(String filename) {

        mSettings = PreferencesFactory.createEditPreferences(filename);
    }

    /**
     * Apply default settings.
     * 
     * @param gameInator
     */
    public void applySettings(GameInator gameInator) {

        // A missing music or sound setting defaults to "TRUE", so a fresh install starts with both
        // on.
        String value = mSettings.getPreferences().getString(GameInator.MUSIC_VARIBLE);

        if (value == null) {

            value = "TRUE";
        }

        // TOGGLE Music ON/OFF
        gameInator.setVariable(GameInator.MUSIC_VARIBLE, value);

        value = mSettings.getPreferences().getString(GameInator.SOUNDFX_VARIABLE);

        if (value == null) {

            value = "TRUE";
        }

        // TOGGLE SOUNDFX ON/OFF
        gameInator.setVariable(GameInator.SOUNDFX_VARIABLE, value);

        value = mSettings.getPreferences().getString(GOOGLE_ACCOUNT);

        // Google Play connects only when the service is registered and an account has been stored.
        GameService service = gameInator.getGameService("GOOGLE_PLAY");

        // If defines account, connect.
        if (service != null && value != null) {

            service.setLoginAccount(value);
            service.connect();
        }

        value = mSettings.getPreferences().getString(AMAZON_ACCOUNT);

        // The comparison ignores case, so a stored "true" also connects Amazon.
        if (value != null && value.equalsIgnoreCase("TRUE")) {

            // Connect to amazon service if requested.
            service = gameInator.getGameService("AMAZON");

            if (service != null) {

                service.connect();
            }
        }

        // Done applying settings.
    }

    /**
     * Save current default settings.
     */
    public void saveSettings(GameInator gameInator) {

        // Save preferences.

        String value = gameInator.getVariable(GameInator.MUSIC_VARIBLE);

        // Toggle Music ON/OFF
        mSettings.putString(GameInator.MUSIC_VARIBLE, value);

        // If the variable is unset, null is passed. With BaseEditPreferences that removes the key,
        // so the next applySettings falls back to "TRUE".
        value = gameInator.getVariable(GameInator.SOUNDFX_VARIABLE);

        // Toggle SOUNDFX ON/OFF
        mSettings.putString(GameInator.SOUNDFX_VARIABLE, value);

        GameService service = gameInator.getGameService("GOOGLE_PLAY");

        // Save account if current login. Else clear property to remove login data.
        if (service != null) {

            // A null account removes the stored login, the same as the branch below.
            mSettings.putString(GOOGLE_ACCOUNT, service.getAccount());
        } else {

            mSettings.putString(GOOGLE_ACCOUNT, null);
        }

        // Save amazon game services if connected.
        service = gameInator.getGameService("AMAZON");

        // Save account if current login. Else clear property to remove login data.
        if (service != null && service.isConnected()) {

            // The "TRUE" written here is the value applySettings checks before connecting.
            mSettings.putString(AMAZON_ACCOUNT, "TRUE");
        } else {

            mSettings.putString(AMAZON_ACCOUNT, null);
        }

        // Try to commit saved data.
        if (!mSettings.commit()) {

            // A failed commit is only logged, so callers cannot tell whether the settings were
            // saved.
            Log.e(GameInator.GAMEINATOR_TAG, "Could not commit preferences.");
        }

    }

}
