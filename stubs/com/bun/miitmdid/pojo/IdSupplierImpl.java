// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served) class of the same name: this device is not supported, so no OAID is given.
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/** The empty supplier the SDK hands over when it has no ids. */
public class IdSupplierImpl implements IdSupplier {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getVAID() {
        return "";
    }

    @Override
    public String getAAID() {
        return "";
    }

    @Override
    public boolean isSupportRequestOAIDPermission() {
        return false;
    }
}
