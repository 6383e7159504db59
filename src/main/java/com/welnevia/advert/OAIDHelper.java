/*
 * Obtains the device OAID through the mdid SDK and reports it to the AppIdsUpdater given to the
 * constructor, which starts the lookup immediately. getDeviceIds loads a certificate from assets,
 * sets a timeout and initialises the SDK with this object as listener. For failure result codes it
 * calls onSupport itself with a fresh supplier. For the delay, ok and unknown codes it leaves any
 * report to the SDK's callback. An Error at any SDK step reports an empty string instead.
 */
package com.welnevia.advert;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.PackageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OAIDHelper implements IIdentifierListener {
    public static final String TAG = "OAIDHelper";
    private final AppIdsUpdater appIdsListener;
    /**
     * Holds InitCert's result, so a failed certificate check leaves it false and the next
     * getDeviceIds call tries again.
     */
    private boolean isCertInit = false;

    public OAIDHelper(Context context, AppIdsUpdater appIdsUpdater) {
        this.appIdsListener = appIdsUpdater;
        getDeviceIds(context);
    }

    public void getDeviceIds(Context cxt) {
        Log.w(TAG, "getDeviceIds");
        if (!isCertInit) {
            try {
                isCertInit = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt));
            } catch (Error e) {
                e.printStackTrace();
                appIdsListener.onIdsValid("");
                return;
            }
        }
        try {
            // Limits the SDK lookup to five seconds.
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
            appIdsListener.onIdsValid("");
            return;
        }

        int ret = 0;
        try {
            // Registers this object as the listener; the returned code decides whether onSupport
            // is called below or later by the SDK.
            ret = MdidSdkHelper.InitSdk(cxt, AppConfig.getInstance().getIsDev(), true, false, false, this);
        } catch (Error e) {
            e.printStackTrace();
            appIdsListener.onIdsValid("");
            return;
        }
        // On the failure codes this supplier goes to onSupport, so the updater still gets a result
        // based on its values.
        IdSupplierImpl mSupplier = new IdSupplierImpl();
        if (ret == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(mSupplier);
        } else if (ret == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(mSupplier);
        } else if (ret == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(mSupplier);
        } else if (ret == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(mSupplier);
        } else if (ret == 1008614) {
            // No report is made here for the delayed or synchronous success codes; the result
            // arrives through the listener registered in InitSdk.
            Log.i(TAG, "result delay (async)");
        } else if (ret == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(mSupplier);
        } else if (ret == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            // Unknown codes are only logged, so this method sends the updater nothing.
            Log.w(TAG, "getDeviceIds: unknown code: " + ret);
        }
    }

    /**
     * 回调 OAID，全零的 OAID 视为无效
     */
    @Override
    public void onSupport(IdSupplier _supplier) {
        // Apart from a null updater, which only logs, each path ends in one onIdsValid call: an
        // empty string for a null or unsupported supplier, otherwise the OAID.
        if (appIdsListener == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        if (_supplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            appIdsListener.onIdsValid("");
            return;
        }
        boolean isSupport = _supplier.isSupported();
        Log.w(TAG, "onSupport: isSupported " + isSupport);
        if (!isSupport) {
            appIdsListener.onIdsValid("");
            return;
        }
        String oaid = _supplier.getOAID();
        Log.d(TAG, "oaid:" + oaid);
        if (oaid.equals("00000000-0000-0000-0000-000000000000")) {
            oaid = "";
        }
        appIdsListener.onIdsValid(oaid);
    }

    /**
     * Reads "<package name>.cert.pem" from assets line by line, adding a newline after each line.
     * A missing file or read error returns an empty string, and the reader is closed in finally on
     * every path.
     */
    public static String loadPemFromAssetFile(Context context) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream is = context.getAssets().open(PackageHelper.getPackageName() + ".cert.pem");
            reader = new BufferedReader(new InputStreamReader(is));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the OAID, or an empty string when none could be obtained.
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
