/*
 * Receives either parsed OnlineParams or an error message.
 */
package app.online;

import com.dramenix.bi.params.OnlineParams;

public interface ParamsCallback {
    void onParams(OnlineParams params);

    void onParamsError(String msg);
}
