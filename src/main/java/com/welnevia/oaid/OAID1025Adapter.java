/*
 * Asks the identifier SDK for the device's OAID and reports the outcome to a Listener. InitSdk is
 * handed a callback, and the id delivered to OnSupport decides between onSuccess with the id and
 * onError.
 */
package com.welnevia.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAID1025Adapter {
    private static final String TAG = "OAID1025Adapter";

    public interface Listener {
        void onSuccess(String oaid);

        void onError();
    }

    public static void getOAID(Context context, Listener listener) {
        try {
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    String oaid = idSupplier.getOAID();
                    // An empty value, the literal unsupport, or the zero UUID counts as no usable
                    // id and goes to onError.
                    if (TextUtils.isEmpty(oaid)
                            || TextUtils.equals(oaid, "unsupport")
                            || "00000000-0000-0000-0000-000000000000".equals(oaid)) {
                        listener.onError();
                    } else {
                        listener.onSuccess(oaid);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure thrown by InitSdk itself is reported the same way as an unusable id.
            listener.onError();
        }
    }
}
