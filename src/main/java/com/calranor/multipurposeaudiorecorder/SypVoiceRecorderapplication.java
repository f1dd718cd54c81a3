package com.calranor.multipurposeaudiorecorder;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for classes built before they get one of their own, and the
 * running Navigator, which Navigator publishes in its onCreate and clears in its onDestroy.
 */
public class SypVoiceRecorderapplication extends Application {

    public static Context applicationContext;
    public static Navigator navigatorInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
