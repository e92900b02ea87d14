package com.symerex.gameengine;

/**
 * Creates platform specific preferences objects.
 * 
 * 
 */
public class PreferencesFactory {

    public static final String ANDROID_PREFERENCES_CLASSNAME =
        "com.symerex.gameengine.android.AndroidPreferences";

    public static final String ANDROID_EDIT_PREFERENCES_CLASSNAME =
        "com.symerex.gameengine.android.AndroidEditPreferences";

    public static final String J2SE_PREFERENCES_CLASSNAME =
        "com.symerex.gameengine.j2se.J2SEPreferences";
    

    public static final String J2SE_EDIT_PREFERENCES_CLASSNAME =
        "com.symerex.gameengine.j2se.J2SEEditPreferences";

    /**
     * Platform independent factory. Returns an Android specific platform if the detected Vendor is
     * Android in system properties, if not, it will create a standard J2SE object. Note that user
     * need to manually handle any platform specfic dependencies.
     * 
     * @return
     */
    public static Preferences createPreferences(String name) {

        // Rejected before any class is loaded, so a null name never reaches
        // internalCreatePreferences.
        if (name == null) {

            throw new IllegalArgumentException("Name is null.");

        }
        Preferences preferences;

        try {

            // A vendor string of "The Android Project", in any case, selects the Android class.
            // Anything else selects J2SE. If "java.vendor" were unset, equalsIgnoreCase would
            // throw NullPointerException.
            if (System.getProperty("java.vendor").equalsIgnoreCase("The Android Project")) {

                // Loading by name keeps this class free of compile-time references to either
                // platform class.
                Class clazz = Class.forName(ANDROID_PREFERENCES_CLASSNAME);
                // The class needs an accessible no-argument constructor. If it does not implement
                // Preferences, the uncaught cast throws ClassCastException.
                preferences = (Preferences) clazz.newInstance();

            } else {

                Class clazz = Class.forName(J2SE_PREFERENCES_CLASSNAME);
                preferences = (Preferences) clazz.newInstance();
            }
        } catch (ClassNotFoundException cnfe) {

            // Checked reflection failures are rethrown unchecked, so the method declares no
            // exceptions.
            throw new RuntimeException(cnfe);

        } catch (IllegalAccessException iae) {

            throw new RuntimeException(iae);

        } catch (InstantiationException ie) {

            throw new RuntimeException(ie);
        }

        // newInstance cannot take arguments, so the name is applied after construction.
        preferences.internalCreatePreferences(name);

        return preferences;
    }

    /**
     * Platform independent factory. Returns an Android specific platform if the detected Vendor is
     * Android in system properties, if not, it will create a standard J2SE object. Note that user
     * need to manually handle any platform specfic dependencies.
     * 
     * @return
     */
    public static EditPreferences createEditPreferences(String name) {

        if (name == null) {

            throw new IllegalArgumentException("Name is null.");

        }
        EditPreferences preferences;

        try {

            if (System.getProperty("java.vendor").equalsIgnoreCase("The Android Project")) {

                Class clazz = Class.forName(ANDROID_EDIT_PREFERENCES_CLASSNAME);
                preferences = (EditPreferences) clazz.newInstance();

            } else {

                Class clazz = Class.forName(J2SE_EDIT_PREFERENCES_CLASSNAME);
                preferences = (EditPreferences) clazz.newInstance();
            }
        } catch (ClassNotFoundException cnfe) {

            throw new RuntimeException(cnfe);

        } catch (IllegalAccessException iae) {

            throw new RuntimeException(iae);

        } catch (InstantiationException ie) {

            throw new RuntimeException(ie);
        }

        // Same order as createPreferences: construct first, then pass the name.
        preferences.internalCreatePreferences(name);

        return preferences;
    }

}
