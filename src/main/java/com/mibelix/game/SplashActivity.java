/*
 * Splash screen with a white background that opens MainActivity and finishes itself when the
 * splash ends.
 */
package com.mibelix.game;

import android.content.Intent;
import android.graphics.Color;

import com.welnevia.WelneViaSplashActivity;

public class SplashActivity extends WelneViaSplashActivity {


    @Override
    public void onSplashStop() {
        //启动完成后，调用你自己的游戏启动Activity
        startActivity(new Intent(this, MainActivity.class));
        // Takes the splash off the back stack, so Back does not return to it.
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;

    }
}
