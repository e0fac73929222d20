// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served) class of the same name: this device is not supported, so no OAID is given.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();

    boolean isSupportRequestOAIDPermission();
}
