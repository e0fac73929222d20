/*
 * Holds the user's profile, gold balance and VIP flag. A user counts as logged in when either id
 * or uid is set, and the VIP flag only counts while logged in. UserProxy keeps one instance and
 * hands out copies made by clone.
 */
package com.dramenix.dragonmap.model.user;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.base.StringUtils;

/**
 * 用户信息
 */
public final class User implements Cloneable {
    public static int COIN_BUG_VIP = 2000;
    private String id;
    private String uid;
    private String name;
    private String img;
    private int gold;
    private String signature;
    private boolean vip;

    /**
     * Refuses negative amounts and amounts above the balance, leaving gold unchanged. For example,
     * gold 30 with toDeduct 50 returns false; with toDeduct 30 it returns true and leaves 0.
     */
    public boolean decrementGold(int toDeduct) {
        if (toDeduct >= 0 && gold >= toDeduct) {
            gold -= toDeduct;
            return true;
        }
        return false;
    }

    public int getGold() {
        return gold;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        // A null or empty stored signature is replaced by the app's default_signature string; the
        // field itself keeps its value.
        return StringUtils.isEmptyOrNull(signature) ? App.getInstance().getString(R.string.default_signature) : signature;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return name;
    }

    /**
     * Returns the amount passed in, not the new balance; UserProxy treats a positive return as a
     * change worth saving.
     */
    public int incrementGold(int added) {
        gold += added;
        return added;
    }

    public boolean isLogin() {
        return (uid != null || id != null);
    }

    public boolean isVip() {
        if (!isLogin()) {
            return false;
        }
        return vip;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignature(String newSignature) {
        this.signature = newSignature;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }
}
