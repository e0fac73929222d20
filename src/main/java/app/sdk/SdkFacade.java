/*
 * Static entry points that forward lookup, initialization and removal by tag to q0_2. All three
 * are synchronized on the SdkFacade class, so they never run concurrently with one another.
 */
package app.sdk;

import android.content.Context;

import ms.bz.bd.c.Pgl.p0_2;
import ms.bz.bd.c.Pgl.q0_2;

public final class SdkFacade {
    public static synchronized SdkDelegate find(String tag) {
        p0_2 delegate = q0_2.e(tag);
        // Returns null when q0_2 has nothing for the tag; otherwise it returns a new wrapper on
        // each call.
        return (delegate == null) ? null :
                new SdkDelegate(delegate);
    }

    public static synchronized boolean initialize(Context context, SdkConfig config) {
        return q0_2.d(context, config.getConfig());
    }

    public static synchronized void remove(String tag) {
        q0_2.c(tag);
    }
}
