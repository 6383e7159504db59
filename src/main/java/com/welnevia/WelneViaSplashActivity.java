/*
 * Shows a full-screen layout tinted with the subclass's colour and calls onSplashStop on the main
 * thread 1500 ms after creation.
 */
package com.welnevia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 闪屏：显示固定时长后调用onSplashStop
 */
public abstract class WelneViaSplashActivity extends Activity {
    private static final long SPLASH_TIME = 1500;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bamboo_core_splash);
        findViewById(R.id.bamboo_core_splash_base).setBackgroundColor(getBackgroundColor());
        mHandler.postDelayed(this::onSplashStop, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending message keeps onSplashStop from running after the activity is
        // destroyed, for example when it is closed before 1500 ms pass.
        mHandler.removeCallbacksAndMessages(null);
    }

    public abstract void onSplashStop();

    public abstract int getBackgroundColor();
}
