// Stand-in for the MSA OAID SDK's MdidSdkHelper: a device whose OAID, if any, comes from the system property msa.oaid.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

public class MdidSdkHelper {
    /** Result codes of InitSdk. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** Accepts any non-empty certificate text; the stand-in's InitSdk does not depend on it. */
    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.trim().isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMs) {
    }

    /**
     * Calls back at once and answers INIT_INFO_RESULT_OK, or answers INIT_ERROR_DEVICE_NOSUPPORT
     * without a callback when the device has no OAID.
     */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        IdSupplierImpl supplier = new IdSupplierImpl(oaid());
        if (!supplier.isSupported()) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.onSupport(supplier);
        return INIT_INFO_RESULT_OK;
    }

    /** The older form: always calls back, telling whether the device has an OAID. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        IdSupplierImpl supplier = new IdSupplierImpl(oaid());
        listener.OnSupport(supplier.isSupported(), supplier);
        return supplier.isSupported() ? INIT_INFO_RESULT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
    }

    private static String oaid() {
        return System.getProperty("msa.oaid", "");
    }
}
