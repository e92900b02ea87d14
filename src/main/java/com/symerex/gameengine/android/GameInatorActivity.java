/*
 * Builds the game from the packaged scene, runs its analytics and game services through the
 * Android lifecycle, and holds the shared purchase logic for levels and events. Startup settings
 * come from string resources: the target picks the analytics tracker id, and flags choose which
 * game services are registered. Lifecycle callbacks are sent as ApplicationEvents to every
 * registered game service, and the sensor manager is paused and resumed with the activity.
 * Purchase calls keep one pending request in mBillingResult and mSKU, pass the store flow to the
 * subclass through performBilling, and record owned SKUs in the game's user preferences.
 */
package com.symerex.gameengine.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.symerex.gameengine.EditPreferences;
import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.UserAnalytics;
import com.symerex.gameengine.billing.InAppBilling;
import com.symerex.gameengine.gameservices.GameService;
import com.symerex.gameengine.sensor.AndroidSensorManager;
import com.symerex.nibbler.android.AndroidStreamResolver;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.android.OpenGLENActivity;
import com.symerex.openglen.android.OpenGLENThread;
import com.symerex.openglen.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class GameInatorActivity extends OpenGLENActivity implements
        UserAnalytics, ExceptionParser, InAppBilling {

    protected static final String ITEM = "item";

    public static final String LEVEL_LABEL = "Level:";
    public static final String WORLD_LABEL = "World:";

    /**
     * Caps how many stack frames getDescription copies into a crash description.
     */
    public static final int MAX_TRACE_ELEMENTS = 20;

    public static final int CONTINUE_INDEX = 0;
    public static final int RESTART_INDEX = 1;
    public static final int START_INDEX = 2;
    public static final int BUILD_VERSION_INDEX = 3;

    public static final String VERSION_DELIMITER =  ".";

    public static final int MAJOR_VERSION_INDEX = 0;
    public static final int MINOR_VERSION_INDEX = 1;

    // Gets a handle to the application context, from anywhere
    protected static Context mContext;

    protected GameInator mGameInator;
    Tracker mTracker;
    protected AndroidSensorManager mSensorManager;
    protected LinkedList< GameService > mGameServices = new LinkedList< GameService >();

    /**
     * A non-null mBillingResult marks a purchase in progress; purchaseLevel and purchaseEvent only
     * log while it is set, and deliverBillingResult clears it.
     */
    protected InAppBilling.BillingResultListener mBillingResult, mQueryResult;
    protected String mSKU;
    protected String mQuerySKU;
    /**
     * mSKUInfo is indexed by world minus one, so world 1 reads entry 0; mEventSKUInfo is read by
     * getEventSKU.
     */
    protected String[] mSKUInfo, mEventSKUInfo;
    /**
     * Action code handed back to the listener: purchaseLevel sets 3 and purchaseEvent sets 4.
     * mPayload carries the event number, or -1 for a level purchase.
     */
    protected int mPurchaseAction;
    protected int mPayload;
    /**
     * Per-world level thresholds read by isLevelCharge, indexed by world minus one.
     */
    protected int[] mPayInfo;

    /***
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The default tracker id is replaced by a store-specific one when the target resource
        // matches one of the listed stores, ignoring case; any other target keeps the default.
        String trackingResourceId = getString(R.string.tracker_id);
        String subTarget = getString(R.string.target);

        if (subTarget.equalsIgnoreCase("amazon")) {
            trackingResourceId = getString(R.string.amazon_tracker_id);
        } else if (subTarget.equalsIgnoreCase("samsung")) {
            trackingResourceId = getString(R.string.samsung_tracker_id);
        } else if (subTarget.equalsIgnoreCase("idmedia")) {
            trackingResourceId = getString(R.string.idmedia_tracker_id);
        } else if (subTarget.equalsIgnoreCase("viva")) {
            trackingResourceId = getString(R.string.viva_tracker_id);
        }

        String inputType = getString(R.string.input);
        SceneDirector.setSceneProperty("input", inputType);

        //set up the analytics tracker if a tracker id is configured
        if (trackingResourceId.trim().length() > 0) {

            // Set before super.onCreate because setOpenGLENView installs the crash reporter only
            // when mTracker is non-null. With a blank id the tracker stays null and hitAppPage
            // sends nothing.
            mTracker = GoogleAnalytics.getInstance(this).getTracker(trackingResourceId);
            Log.d("GAMEINATOR", "TrackerID: "  + trackingResourceId);

        }

        Log.d("GAMEINATOR", "Orientation:" +  getWindowManager().getDefaultDisplay().getRotation());

        // Created before super.onCreate because setOpenGLENView passes mSensorManager to
        // mGameInator.initialize; the current display rotation is handed over with it.
        mSensorManager = new AndroidSensorManager((SensorManager) getSystemService(SENSOR_SERVICE), getWindowManager().getDefaultDisplay().getRotation());

        //do base class work, then setup our stuff
        super.onCreate(savedInstanceState);

        //Setup google play
        String target = getString(R.string.googleplayservice);

        // The services below use mGameInator and mOpenGLENThread, both assigned in
        // setOpenGLENView. The flag must read TRUE, ignoring case; any other value skips the
        // service.
        if ( target != null && target.equalsIgnoreCase("TRUE") ) {

            GameService gs = new GooglePlayService(this,  mOpenGLENThread);
            mGameInator.registerGameService( "GOOGLE_PLAY",  gs );
            mGameServices.add( gs );
        }

        //setup amazon game circle
        target = getString(R.string.amazongamecircle);

        if ( target != null && target.equalsIgnoreCase("TRUE") ) {

            GameService gs = new AmazonGameService(this );
            mGameInator.registerGameService( "AMAZON",  gs );
            mGameServices.add(gs);
        }

        //setup facebook, where a finished level's score is shared
        GameService facebook = new FacebookGameService(this, savedInstanceState);
        // Facebook is registered without a flag, unlike the two services above, so mGameServices
        // always holds at least this entry.
        mGameInator.registerGameService( "FACEBOOK",  facebook );
        mGameServices.add(facebook);

        // Services receive APPLICATION_CREATE in registration order, and only after all of them
        // are registered.
        GameService.ApplicationEvent ae = new GameService.ApplicationEvent(GameService.ApplicationEvent.APPLICATION_CREATE, null );
        for (int i=0;i < mGameServices.size(); i++) {

            mGameServices.get(i).onEvent( ae );
        }
    }

    /**
     * Static so code outside the activity can open a private SharedPreferences file; it throws
     * until setOpenGLENView has stored the application context in mContext.
     */
    public static SharedPreferences getPreferences(String fileName) {

        if (mContext == null) throw new IllegalArgumentException("Context is null, mainclass must extend " + GameInatorActivity.class.getSimpleName());

        return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    @Override
    protected void setOpenGLENView() {

        // The context is stored first so that getPreferences works from here on.
        mContext = getApplicationContext();
        // Falls back to version 0 if the package lookup fails.
        String version = "0";

        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch( PackageManager.NameNotFoundException nnf) {
            //should never happen must be here
        }

        // Loads scene.dat from the app assets into the GameInator and then builds the OpenGL
        // thread around it. Load failures are rethrown as IllegalArgumentException, so the
        // activity cannot start without a scene.
        try {

            //Get information from the scene collateral
            // Load stream resovler
            AndroidStreamResolver asr = new AndroidStreamResolver( getAssets() );

            // initialize scene Director
            SceneDirector.initialize();

            // Load the scene
            mGameInator = SceneDirector.loadScene(asr, "scene.dat");

            //Set storage path property
            File sdDir = Environment.getExternalStorageDirectory();

            // StoragePath names a folder called after the game on external storage. It is set only
            // while the media is mounted; otherwise the property is left as it was.
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {

                System.setProperty("StoragePath", sdDir.getAbsolutePath() + File.separator + mGameInator.getName());

            }  else {

                Log.d("GAMEINATOR", "Can not use external storage, not mounted.");
            }

            // The version is applied before initialize and is also published as the APP_VERSION
            // scene property.
            mGameInator.setVersion(version);

            //initialize game
            mGameInator.initialize(this, mSensorManager);
            SceneDirector.setSceneProperty("APP_VERSION", version);
            String rendererClassName = getApplicationContext().getString(R.string.renderer);
            // The renderer class is named by a string resource and passed to the thread by name.
            mOpenGLENThread = new OpenGLENThread( this, mRenderSetting, mSurfaceConfig, mWindowFormat, rendererClassName, mGameInator );
            setContentView(mOpenGLENThread);
            mOpenGLENThread.setOrientation(1);

            // The reporter wraps the current default handler, so exceptions still reach that
            // handler after being reported. It is installed only on the render thread, and this
            // activity formats the description through getDescription.
            if ( mTracker != null) {

                // Reports uncaught exceptions to the tracker
                ExceptionReporter myHandler = new ExceptionReporter(mTracker,     // Tracker
                        GAServiceManager.getInstance(),         // GAServiceManager
                        Thread.getDefaultUncaughtExceptionHandler(), this);

                // Set the parser
                myHandler.setExceptionParser(this);

                // Use it as the uncaught exception handler of the render thread.
                mOpenGLENThread.setUncaughtExceptionHandler( myHandler );
            }

        } catch( OpenGLENException oe ) {

            throw new IllegalArgumentException(oe);

        } catch(IOException ie) {
            throw new IllegalArgumentException(ie);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Sends a screen view hit through mTracker, with &t as the hit type and &cd as the screen
     * name. Does nothing when no tracker id was configured.
     */
    public void hitAppPage(String appPage) {

        if (mTracker != null) {

            Map<String, String> variables = new HashMap<String, String>();

            variables.put("&t", "appview");
            variables.put("&cd", appPage);

            mTracker.send(variables);
        }
    }

    /**
     * Goes through EasyTracker rather than mTracker, so events are sent even when mTracker is
     * null. value may be null for events that carry no number.
     */
    public void sendEvent( final String category, final String action, final String label, final Long value) {

        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder.createEvent(category,     // Event category (required)
                action,  // Event action (required)
                label,   // Event label
                value)            // Event value
                .build());


    }

    @Override
    public void onResume() {

        super.onResume();

        // Paired with pause in onPause, so sensor use follows the time the activity is in the
        // foreground.
        mSensorManager.resume();

    }

    @Override
    public void onStart() {

        super.onStart();

        // EasyTracker start and stop calls are paired across onStart and onStop.
        EasyTracker.getInstance(this).activityStart(this);

    }

    @Override
    public void onStop() {

        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);

    }

    @Override
    public void onPause() {

        super.onPause();

        mSensorManager.pause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        GameService.ApplicationEvent ae;

        // Only the Google Play request codes are forwarded, as APPLICATION_RESULT with the request
        // code, result code and intent. Other codes are ignored here.
        switch( requestCode ) {

            case GooglePlayService.REQUEST_CODE_RECOVER_PLAY_SERVICES:
            case GooglePlayService.REQUEST_CODE_PICK_ACCOUNT:
            case GooglePlayService.REQUEST_CODE_CONNECTION_RESOLUTION:
            case GooglePlayService.REQUEST_LEADERBOARD:

                 ae  = new GameService.ApplicationEvent(GameService.ApplicationEvent.APPLICATION_RESULT, requestCode, resultCode, data  );

                for (int i=0;i < mGameServices.size(); i++) {

                    mGameServices.get(i).onEvent( ae );
                }

                break;

        }



    }

    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        // Every service gets the same bundle, so each can write its own state into the saved
        // instance state.
        GameService.ApplicationEvent ae = new GameService.ApplicationEvent(GameService.ApplicationEvent.APPLICATION_SAVE, bundle );

        for (int i=0;i < mGameServices.size(); i++) {

            mGameServices.get(i).onEvent( ae );
        }
    }

    @Override
    public void gameOver(int world, int level) {

        // Each gameplay callback becomes an analytics event whose action and label carry the world
        // and level. For example, world 2 level 5 gives World:2 and Level:5; only finishLevel
        // sends the score as the value.
        sendEvent("gameover", WORLD_LABEL + world, LEVEL_LABEL + level, null );
    }

    @Override
    public void finishLevel(int world, int level, int score) {

        sendEvent("finish_level", WORLD_LABEL + world, LEVEL_LABEL + level, Long.valueOf(score) );
    }

    @Override
    public void highscore(int world, int level) {

        sendEvent("highscore", WORLD_LABEL + world, LEVEL_LABEL + level, null );
    }

    @Override
    public void restartLevel(int world, int level) {

        sendEvent("restart_level", WORLD_LABEL + world, LEVEL_LABEL + level, null );
    }

    @Override
    public void cancelLevel(int world, int level) {

        sendEvent("cancel_level", WORLD_LABEL + world, LEVEL_LABEL + level, null );
    }

    /**
     * Builds the crash text from the message, the cause, then at most MAX_TRACE_ELEMENTS stack
     * frames, each ended by \n\r. A 35-frame trace keeps only its first 20 frames.
     */
    @Override
    public  String getDescription(String threadName, Throwable throwable) {

        StringBuffer sb = new StringBuffer();

        sb.append(throwable.getMessage() + "\n\r");
        sb.append("Cause: " + throwable.getCause() + "\n\r");

        StackTraceElement[] traces = throwable.getStackTrace();
        int size = traces.length;

        if (size > MAX_TRACE_ELEMENTS) {

            size = MAX_TRACE_ELEMENTS;
        }

        for (int i=0; i<size;i++) {

            sb.append(traces[i].toString() + "\n\r");
        }

        return sb.toString();
    }

    /**
     * Implemented by subclasses to run the store flow for the SKU held in mSKU, with
     * mBillingResult as the waiting listener.
     */
    abstract  protected void performBilling();

    protected void deliverBillingResult( InAppBilling.BillingResultListener listener, String SKU, int result ) {

        // Pending state is cleared before the listener runs, so the listener can start another
        // purchase without being refused as an unprocessed event.
        mBillingResult = null;
        mSKU = null;

        // The action and payload come from the most recent purchaseLevel or purchaseEvent call.
        listener.onResult( mPurchaseAction, SKU, result, mPayload);
    }


    public void purchaseLevel(int world, int level, InAppBilling.BillingResultListener listener) {

        // Action 3 and payload -1 mark a level purchase for the listener.
        mPurchaseAction = 3;
        mPayload = -1;

        // Billing starts only when the level is charged and the world's SKU is not owned;
        // otherwise the listener is answered at once with result 0. While another purchase is
        // pending, the call only logs and the listener is not called.
        if ( isLevelCharge(world, level) && ( !hasSKU( getWorldSKU(world) ) ) ) {

            if (mBillingResult != null) {

                Log.e("GAMEINATOR", "Called purchaseLevel with unprocessed event." );

            } else {

                Log.d("GAMEINATOR", "Start purchaseLevel: " + world + ", " + level );

                mBillingResult = listener;
                mSKU = getWorldSKU(world);

                performBilling();
            }


        } else {

            deliverBillingResult(listener, mSKU, 0);
        }

    }

    public void purchaseEvent(int world, int level, int event, InAppBilling.BillingResultListener listener) {

        mPurchaseAction = 4;
        // The event number travels back to the listener as the payload.
        mPayload = event;

        // determine level
        if ( isLevelCharge(world, level) && hasSKU( getWorldSKU(world) )) {

            // Reached for a charged level whose world SKU is already owned. Event 101 goes to
            // billing regardless of the level, and every other case is answered at once with
            // result 0.
            if (mBillingResult != null) {

                Log.e("GAMEINATOR", "Called purchaseEvent with unprocessed event." );

            } else {

                internalBilling(world, level, event, listener);
            }

        } else if ( event == 101) {

            internalBilling(world, level, event, listener);

        } else {

            deliverBillingResult( listener , mSKU, 0);
        }


    }

    private void internalBilling( int world, int level, int event, InAppBilling.BillingResultListener listener) {

        Log.d("GAMEINATOR", "Start purchaseEvent: " + world + ", " + level + ", " + event );

        // The event decides the SKU. With no SKU configured, the listener gets result 0 and a null
        // SKU.
        mSKU = getEventSKU(event);

        if (mSKU != null) {

            mBillingResult = listener;
            performBilling();

        } else {

            deliverBillingResult( listener , mSKU, 0);

        }

    }

    /**
     * A level is charged when mPayInfo has an entry for the world and the level exceeds it. With
     * mPayInfo {5, 3}, world 1 level 6 is charged, world 1 level 5 is not, and world 3 is never
     * charged.
     */
    protected boolean isLevelCharge(int world, int level ) {

        return ( ( mPayInfo != null ) && (mPayInfo.length >= world ) && (level > mPayInfo[world-1]));

    }

    public void hasPurchase(String SKU, InAppBilling.BillingResultListener listener) {

    }

    public void startPurchase(String SKU, InAppBilling.BillingResultListener listener) {

    }

    /**
     * World 1 maps to entry 0, so mSKUInfo must be set and hold an entry for the world.
     */
    protected String getWorldSKU( int world ) {

        return mSKUInfo[world - 1];
    }

    /**
     * Returns null until mEventSKUInfo is set. Event 101 takes entry 1 when there are two or more
     * entries; every other path, including 101 with a single entry falling through, ends on entry
     * 0.
     */
    protected String getEventSKU( int event ) {

        if (mEventSKUInfo == null ) {

            return null;
        }

        switch( event ) {

            case 100:

                return mEventSKUInfo[0];

            case 101:

                if (mEventSKUInfo.length > 1) {

                    return mEventSKUInfo[1];
                }

            case 102:

                if (mEventSKUInfo.length >= 2) {

                    return mEventSKUInfo[0];
                }

        }

        return mEventSKUInfo[0];

    }

    /**
     * Returns the game's user preferences, or null with an error log when the game or its
     * preferences are missing; callers treat null as nothing stored.
     */
    protected EditPreferences getUserPreferences() {

        EditPreferences result = null;

        if (mGameInator != null) {

            result = mGameInator.getUserPreferences();

            if (result == null) {

                Log.e("GAMEINATOR", "Preferences is null." );
            }

        } else {

            Log.e("GAMEINATOR", "GameInator is null." );

        }

        return result;
    }

    protected void sendResult( int action, String SKU, int result, int payload, InAppBilling.BillingResultListener listener) {

        listener.onResult(action, SKU, result, payload);
    }

    /**
     * An SKU counts as owned only if its stored value reads TRUE, ignoring case. A missing value
     * or missing preferences give false.
     */
    public boolean hasSKU( String SKU ) {

        EditPreferences userPreferences;

        userPreferences = getUserPreferences();

        String tempValue;
        boolean result = false;

        if (userPreferences != null) {

            tempValue = userPreferences.getPreferences().getString(SKU);

            if ((tempValue != null) && (tempValue.equalsIgnoreCase("TRUE"))) {

                result = true;
            }
        }

        Log.d("GAMEINATOR", "hasSKU " + SKU + result);

        return result;

    }

    /**
     * Stores the value under the SKU and commits it; hasSKU treats the SKU as owned only when the
     * value is TRUE, in any case.
     */
    public void saveSKU(String SKU, String hasPurchase )  {

        EditPreferences e = getUserPreferences();

        if (e != null) {

            e.putString(SKU, hasPurchase);
            e.commit();

            Log.d("GAMEINATOR", "Saved item: " + SKU );

        } else {

            Log.e("GAMEINATOR", "EditPrefs is null." );
        }
    }

    /**
     * Action and event are ignored: the answer depends on world and level alone, through
     * isLevelCharge.
     */
    public boolean isCharge(int world, int level, int action, int event) {

        return isLevelCharge(world, level);

    }
}
