package login;

import android.os.Looper;

import com.dramenix.dragonmap.model.user.UserProxy;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.ServerTimeSync;
import server.DragonServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the me/account tests: the server replacement, a fresh user, waiting for the app's requests. */
public final class Accounts {

    private Accounts() {
    }

    /** The app's server replacement (call from @BeforeClass, before the app's classes load). */
    public static DragonServer server() throws Exception {
        return DragonServer.startShared();
    }

    /** Each Robolectric test has a new app: drop the user singleton of the last one and get the server time. */
    public static void freshStart() throws Exception {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        clear(UserProxy.class, "instance");
        clear(com.dramenix.dragonmap.util.base.PrefsUtils.class, "prefs");
        // Subscribers of the last test's screens are dropped with its bus.
        clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        // Ads loaded in the last test are dropped with its ad SDK.
        clear(com.dramenix.ads.core.DramenixAdSDK.class, "inst");
        server().setClockOffset(0);
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Moves the server's clock and lets the app read it again. */
    public static void moveServerClock(long millis) throws Exception {
        server().setClockOffset(millis);
        ServerTimeSync.getInstance().reset();
        ServerTimeSync.getInstance().requestServerTime(null);
        waitFor(() -> ServerTimeSync.getInstance().getOffset() != null);
    }

    /** Logs in through the app's phone flow (AuthPayHelper) with the code the server made. */
    public static void logInByPhone(android.app.Activity activity, String phone) throws Exception {
        DragonServer server = server();
        AuthPayHelper.sendSmsCode(activity, phone, null);
        waitFor(() -> server.getLastSmsCode(phone) != null);
        AuthPayHelper.loginByPhone(activity, phone, server.getLastSmsCode(phone), null);
        waitFor(() -> UserProxy.getInstance().isLogin());
    }

    /** Runs the main looper until the condition holds (the app's requests run on Rx's io threads). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
