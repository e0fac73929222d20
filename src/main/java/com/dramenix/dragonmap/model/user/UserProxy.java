/*
 * Keeps the one in-memory User for the app, loads it from a JSON file in app storage on first use
 * and writes it back after each change made through the proxy. getUser hands out clones, so
 * changes must go through the proxy's methods. Gold, profile and VIP changes also post an EventBus
 * event so that screens can refresh. The instance is created lazily with double-checked locking on
 * a volatile field.
 */
package com.dramenix.dragonmap.model.user;

import android.text.TextUtils;

import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;
import com.dramenix.dragonmap.common.eventbus.VIPChangedEvent;

import app.util.file.StreamUtils;

import com.dramenix.dragonmap.App;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

public class UserProxy {
    public final static int GOLD_QUESTION = 2;//提问
    private static volatile UserProxy instance;
    private File localCacheFile;
    private User real;

    private UserProxy() {
        // The file lives in the app's private files directory under a fixed name, so building the
        // proxy needs App's instance to exist.
        localCacheFile = new File(App.getInstance().getFilesDir(), "user.txt");
        User user = null;
        // 优先加载缓存数据
        if (localCacheFile.isFile()) {
            try {
                // A missing file skips this step, and a read or parse failure is printed and
                // leaves user null. In both cases the anonymous fallback below is used.
                user = new Gson().fromJson(StreamUtils.readString(new FileInputStream(localCacheFile), "UTF-8"), User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (user != null) {
            real = user;
        } else {
            // 用匿名身份加载一次
            real = new User();
            writeUserToLocalCache();
        }
    }

    public static UserProxy getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (null == instance) {
            synchronized (UserProxy.class) {
                if (null == instance) {
                    instance = new UserProxy();
                }
            }
        }
        return instance;
    }

    private void writeUserToLocalCache() {
        if (real != null) {
            // Only FileNotFoundException is caught here. If the file cannot be opened, the
            // in-memory user still holds the change.
            try {
                String data = new Gson().toJson(real);
                StreamUtils.writeString(data, new FileOutputStream(localCacheFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean decrementGold(int cost) {
        if (null != real) {
            boolean result = real.decrementGold(cost);
            // The save and the GoldChangedEvent happen only when User accepted the deduction, so a
            // refused one leaves both the file and the listeners untouched.
            if (result) {
                writeUserToLocalCache();
                EventBus.getDefault().post(new GoldChangedEvent());
            }
            return result;
        }
        return false;
    }

    public User getUser() {
        try {
            // Object.clone copies the fields one by one, so changing the returned copy does not
            // change the stored user unless it is passed back through setUser.
            return real.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int incrementGold(int acquire) {
        int getGold = 0;
        if (null != real) {
            getGold = real.incrementGold(acquire);
            // Only a positive amount triggers the save and the event. For example,
            // incrementGold(5) saves the file, posts a GoldChangedEvent and returns 5, while
            // incrementGold(0) returns 0 with nothing saved.
            if (getGold > 0) {
                writeUserToLocalCache();
                EventBus.getDefault().post(new GoldChangedEvent());
            }
        }
        return getGold;
    }

    public boolean isLogin() {
        return null != real && real.isLogin();
    }

    public boolean isVip() {
        boolean vip;
        if (null != real) {
            vip = real.isVip();
        } else {
            vip = false;
        }
        return vip;
    }

    public void setUser(User user) {
        // A null user is ignored. Unlike the other changes, replacing the user posts no event.
        if (null != user) {
            real = user;
            writeUserToLocalCache();
        }
    }

    /**
     * An empty head icon keeps the old image, while name and signature are always overwritten.
     * UserLoginStateChangedEvent is posted so listeners can refresh what depends on the user.
     */
    public void setUserInfo(String userName, String headIcon, String signature) {
        if (null != real) {
            real.setName(userName);
            if (!TextUtils.isEmpty(headIcon)) {
                real.setImg(headIcon);
            }
            real.setSignature(signature);
            writeUserToLocalCache();
            // DiscoverFragment subscribes to this event and rebuilds its banner images on it.
            EventBus.getDefault().post(new UserLoginStateChangedEvent());
        }
    }

    /**
     * isBugEvent is only passed on inside VIPChangedEvent.
     */
    public void setVip(boolean vip, boolean isBugEvent) {
        if (null != real) {
            real.setVip(vip);
            writeUserToLocalCache();
            // VIP changes are saved before the event is posted, so a subscriber that reads the
            // proxy already sees the new flag.
            EventBus.getDefault().post(new VIPChangedEvent(isBugEvent));
        }
    }
}
