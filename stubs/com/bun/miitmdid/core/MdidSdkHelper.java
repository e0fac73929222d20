// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served) class of the same name: this device is not supported, so no OAID is given.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20025;

    /** InfoCode.INIT_ERROR_DEVICE_NOSUPPORT */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private static String cert;
    private static long timeout;

    /** Keeps the certificate; an empty one is refused as the SDK does. */
    public static boolean InitCert(Context context, String certPem) {
        cert = certPem;
        return certPem != null && !certPem.isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMillis) {
        timeout = timeoutMillis;
    }

    /** This device is not supported: the code says so and the listener is not called. */
    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
