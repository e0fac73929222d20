/*
 * A no-op default that receivers of named SDK events override.
 */
package com.dramenix.ads.core.model.listener;

import android.os.Bundle;

public class AdEventListener {
    public void onSendEvent(String key, Bundle bundle) {

    }
}
