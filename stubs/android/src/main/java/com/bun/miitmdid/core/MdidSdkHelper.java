// Stand-in for the MSA OAID SDK's MdidSdkHelper: a device whose OAID, if any, comes from the system property msa.oaid; with no licence certificate, only the older InitSdk form gives it.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

public class MdidSdkHelper {
    /** Result codes of InitSdk. */
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    /**
     * Accepts no certificate: the SDK's certificate is its licence, and the stand-in has nothing to
     * check one against.
     */
    public static boolean InitCert(Context context, String cert) {
        return false;
    }

    public static void setGlobalTimeout(long timeoutMs) {
    }

    /** The certificate form: as no certificate was accepted, answers INIT_ERROR_CERT_ERROR without a callback. */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return INIT_ERROR_CERT_ERROR;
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
