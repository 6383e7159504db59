/*
 * Application entry point that logs a debug line, then runs the parent WelneViaApplication
 * startup.
 */
package com.lorritix.leaf;

import android.util.Log;

import com.welnevia.WelneViaApplication;

public class GameApplication extends WelneViaApplication {
    @Override
    public void onCreate() {
        Log.d("sea_demo", "GameApplication");
        super.onCreate();
    }
}
