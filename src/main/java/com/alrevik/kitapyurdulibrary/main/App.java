/*
 * Holds app-wide constants, shared typefaces and one process-wide static Context.
 * InitiliazeVariables must run before anything reads the typeface fields or getAppContext. Until
 * then the MUSEO_* and SAN_FRANCISCO fields stay null, and SplashActivity reads App.MUSEO_300. The
 * first call stores the given context and loads all four fonts from the assets "fonts" folder.
 * Every later call does nothing.
 */
package com.alrevik.kitapyurdulibrary.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

public class App extends Application {


    public static final String KY_IMAGE_FOLDER_NAME = "small_images";
    public static final String KY_APP_ID = "39";
    /**
     * Unlike its neighbours this field is not final, so any code can reassign it at runtime.
     */
    public static String KY_APP_PACKAGE_NAME = "com.alrevik.kitapyurdulibrary";

    public static final int CAPTURE_IMAGE = 79;
    public static final int SELECT_PHOTO = 78;
    public static final int LOGIN_SMS_OTP_ERROR_CODE = 12;
    public static final int LOGIN_PHONE_ERROR_CODE = 13;
    public static final int IMAGE_WIDTH_RATIO = 9;
    public static final int IMAGE_HEIGHT_RATIO = 16;
    public static final int PRODUCT_LIST_ITEM_COUNT = 20;
    public static final int REVIEW_LIST_ITEM_COUNT = 20;
    public static final int REVIEW_MAX_LINE_COUNT = 5;
    public static final int MAX_IMAGE_WIDTH = 500;
    public static Typeface MUSEO_100;
    public static Typeface MUSEO_300;
    public static Typeface MUSEO_700;
    public static Typeface SAN_FRANCISCO;
    public static boolean MS_DEBUG = false;
    public static boolean DEBUG = false;
    public static final String APP_PREFERENCES = "AlrevikPrefs";
    public static final String LOGIN_PREFERENCES = "AlrevikLoginPrefs";
    public static final String MAIL = "mailPref";
    public static final String PASS = "passwordPref";
    public static final int SCROLL_STATE_SETTLING = 2;
    private static Context context;

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static void InitiliazeVariables(Context context) {
        // A second call with a different Context is ignored, so the first caller's context is the
        // one kept for the whole process.
        if (App.context==null) {
            // The context is stored before the fonts load because each load reads assets through
            // getAppContext, which would still return null otherwise.
            App.context = context;

            MUSEO_100 = Typeface.createFromAsset(App.getAppContext().getAssets(),"fonts/Museo100-Regular.otf");
            MUSEO_300 = Typeface.createFromAsset(App.getAppContext().getAssets(),"fonts/Museo300-Regular.otf");
            MUSEO_700 = Typeface.createFromAsset(App.getAppContext().getAssets(),"fonts/Museo700-Regular.otf");
            SAN_FRANCISCO = Typeface.createFromAsset(App.getAppContext().getAssets(),"fonts/SanFranciscoText-Regular.otf");

        }
    }

    /**
     * Returns null if InitiliazeVariables has not run yet.
     */
    public static Context getAppContext() {
        return App.context;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

}
