/*
 * Application entry point that logs a debug line, then runs the parent WelneViaApplication
 * startup.
 */
package com.mibelix.game;

import android.util.Log;

import com.welnevia.WelneViaApplication;

public class GameApplication extends WelneViaApplication {
    @Override
    public void onCreate() {
        Log.d("bamboounity", "GameApplication");
        super.onCreate();
    }
}
