/*
 * Application subclass that publishes the application context in a static field at startup, for
 * code such as MySharedPreference that holds no Context.
 */
package com.lanravik.app.utils;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static boolean wasInForeground;

    public static Context context;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }


}
