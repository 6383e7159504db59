package com.mibelix.game;

import android.app.Activity;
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
    private BambooUnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new BambooUnityPlayer(this);
        setContentView(mUnityPlayer);
        BambooMicro.init(this, new OnInitCallback() {
            @Override
            public void onComplete() {
                BambooMicro.acceptAgreement(MainActivity.this, true, new WelneViaListener<Void>() {
                    @Override
                    public void onComplete(Void unused) {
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
