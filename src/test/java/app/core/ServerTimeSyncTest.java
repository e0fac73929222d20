/*
 * Tests ServerTimeSync's server-time offset and OnlineParamsLoader's fetch limit against the
 * shared DragonServer. A test shifts the server's clock with setClockOffset and then fetches with
 * LaterRun.syncServerTime, and the server's request log shows whether a call went to the network.
 * tearDown zeroes the skew, syncs again so the cached offset no longer holds it, and restores
 * interAdGapTime before ending LaterRun.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.LaterRun;
import com.dramenix.dragonmap.common.abtest.OPManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsStore;
import server.DragonServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Server time (the signed /time request) and the online params, from the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerTimeSyncTest {
    /**
     * Sixty LaterRun minutes, used as the server's skew; the assertions accept up to 60 * 1000
     * either side of it.
     */
    private static final long HOUR = 60 * LaterRun.MINUTE;

    @BeforeClass
    public static void startServer() throws Exception {
        DragonServer.startShared();
    }

    @After
    public void tearDown() throws Exception {
        DragonServer.startShared().setClockOffset(0);
        DragonServer.startShared().putParam(DragonServer.APP_PACKAGE, "interAdGapTime", 60 * 1000);
        // Syncs after zeroing the skew; otherwise the cached hour offset would carry into the next
        // test.
        LaterRun.syncServerTime();
        LaterRun.end();
    }

    private static long serverOffset() {
        return ServerTimeSync.getInstance().getOffset();
    }

    @Test
    public void signedRequestGivesTheServerOffsetAndItIsKept() throws Exception {
        DragonServer.startShared().setClockOffset(HOUR);
        LaterRun.syncServerTime();
        // The one-minute tolerance absorbs the time the signed request took.
        assertEquals(HOUR, serverOffset(), 60 * 1000);
        int asked = DragonServer.startShared().getRequests().size();
        long now = ServerTimeSync.getInstance().requestServerTime(null);
        assertEquals(System.currentTimeMillis() + HOUR, now, 60 * 1000);
        // The request count is unchanged, so requestServerTime answered from the cached offset
        // (device time plus one hour) without asking the server.
        assertEquals(asked, DragonServer.startShared().getRequests().size());
    }

    @Test
    public void timeChangeSyncsAgain() throws Exception {
        DragonServer.startShared().setClockOffset(HOUR);
        LaterRun.syncServerTime();
        DragonServer.startShared().setClockOffset(0);
        // Sending the time-changed broadcast should make the app sync again and pick up the zeroed
        // skew.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The null check comes first because serverOffset unboxes getOffset's value into a long,
        // which would throw while no offset is held.
        LaterRun.waitFor(() -> ServerTimeSync.getInstance().getOffset() != null
                && Math.abs(serverOffset()) < 60 * 1000);
    }

    @Test
    public void onlineParamsAreFetchedAtMostOnceInThreeDays() throws Exception {
        LaterRun.appParamsLoaded();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragonServer.startShared().putParam(DragonServer.APP_PACKAGE, "interAdGapTime", 1234);
        OnlineParamsLoader.getInstance().refreshOnlineParams(activity);
        // The first refresh fetches the params (interAdGapTime becomes 1234) and records a
        // last-check time, which gates the next fetch.
        LaterRun.waitFor(() -> OPManager.getInstance().getInterAdGapTime() == 1234);
        LaterRun.waitFor(() -> SettingsStore.getLastCheckVersionTime(App.getInstance()) > 0);

        // The request log holds entries in the form "GET json/<package>.json"; only these are
        // counted.
        String paramsRequest = "GET json/" + DragonServer.APP_PACKAGE + ".json";
        long asked = DragonServer.startShared().getRequests().stream().filter(paramsRequest::equals).count();
        DragonServer.startShared().putParam(DragonServer.APP_PACKAGE, "interAdGapTime", 4321);
        OnlineParamsLoader.getInstance().refreshOnlineParams(activity);
        // The same count before and after the second refresh shows that no new fetch was made. The
        // stored gap stays 1234 although the server now has 4321.
        assertEquals(asked, DragonServer.startShared().getRequests().stream().filter(paramsRequest::equals).count());
        assertEquals(1234, OPManager.getInstance().getInterAdGapTime());
    }
}
