// Stand-in for the Google Mobile Ads SDK class of the same name (play-services-ads does not link here): every load answers "no fill".
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
