/*
 * Forwards the application's attach, configuration-change and create stages to the Sdk singleton,
 * each after the platform's own super call. attachBaseContext runs before onCreate, so Sdk
 * receives the base context before the create stage.
 */
package com.welnevia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏的Application继承此类，各阶段转给Sdk
 */
public class WelneViaApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Sdk.getInstance().onApplicationAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Sdk.getInstance().onApplicationConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Sdk.getInstance().onApplicationCreate(this);
    }
}
