package com.mibelix.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selteto.common.Common;
import com.selteto.common.OnInitCallback;
import com.selteto.common.SDKLog;
import com.selteto.common.WelneViaListener;
import com.welnevia.cloud.BambooMicro;

/**
 * 游戏主界面：显示Unity画面，初始化SDK后请求同意协议
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /** The game's own record that the player has accepted the agreement. */
    private static final String AGREEMENT_ACCEPTED = "agreement_accepted";
    private BambooUnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game's view keeps no state, so the SDK's screens are not restored either.
        super.onCreate(null);
        mUnityPlayer = new BambooUnityPlayer(this);
        setContentView(mUnityPlayer);
        BambooMicro.init(this, new OnInitCallback() {
            @Override
            public void onComplete() {
                SharedPreferences sp = getSharedPreferences("game", MODE_PRIVATE);
                // The agreement shows only until the player has accepted it.
                BambooMicro.acceptAgreement(MainActivity.this, !sp.getBoolean(AGREEMENT_ACCEPTED, false), new WelneViaListener<Void>() {
                    @Override
                    public void onComplete(Void unused) {
                        sp.edit().putBoolean(AGREEMENT_ACCEPTED, true).apply();
                        mUnityPlayer.acceptAgreement();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        SDKLog.e(TAG, "acceptAgreement " + errorCode + " " + errorMsg);
                    }
                });
            }

            @Override
            public void onSplashEnd() {
            }

            @Override
            public void onFail(int state, String msg) {
                SDKLog.e(TAG, "init " + state + " " + msg);
            }
        });
    }

    /**
     * Lets the next MainActivity in this process start the SDK again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BambooMicro.exit();
    }

    /**
     * The SDK's screens may hold the key (the agreement screen holds back).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return Common.get().onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Common.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
