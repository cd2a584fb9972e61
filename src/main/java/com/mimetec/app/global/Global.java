package com.mimetec.app.global;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; holds the application context for the rest of the app.
 */
public class Global extends Application {
    private static Context globalContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getGlobalContext returns null before the Application is created.
        globalContext = this;
    }

    public static Context getGlobalContext() {
        return globalContext;
    }
}
