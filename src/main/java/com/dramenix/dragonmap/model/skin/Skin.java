/*
 * Identifies a skin by package key and exposes its price, preview drawables, purchase state and
 * animation screen. SkinStore builds the default list of these, and SkinManager persists and
 * caches that list. SkinManager also records which key is the current skin. getSkinPreview picks
 * the unlocked or locked drawable from purchase and VIP state.
 */
package com.dramenix.dragonmap.model.skin;

import android.content.Context;

import com.badlogic.gdx.Screen;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.skin.screen.BeijingScreen;
import com.dramenix.dragonmap.ui.skin.screen.DragonScreen;

public class Skin {

    public static final String SKIN_KEY_BEIJING = "com.dramenix.dragonmap.dragon";
    public static final String SKIN_KEY_DRAGON = "com.dramenix.dragonmap.beijing";

    private String packageName;
    private boolean isBuy;

    /**
     * Only the SKIN_KEY_BEIJING skin starts out bought; any other key starts unbought until setBuy
     * is called.
     */
    public Skin(String packageName) {
        this.packageName = packageName;
        if (SKIN_KEY_BEIJING.equals(packageName)) {
            this.isBuy = true;
        }
    }

    public int getPrice() {
        return 200;
    }

    /**
     * Drawable shown while the skin is locked; an unknown package key yields 0, meaning no
     * resource.
     */
    public int getSkinPreviewLock() {
        switch (packageName) {
            case SKIN_KEY_BEIJING:
                return R.drawable.ic_skin_bj;
            case SKIN_KEY_DRAGON:
                return R.drawable.ic_skin_dragon_lock;
            default:
                return 0;
        }
    }

    public int getSkinPreviewBuy() {
        switch (packageName) {
            case SKIN_KEY_BEIJING:
                return R.drawable.ic_skin_bj;
            case SKIN_KEY_DRAGON:
                return R.drawable.ic_skin_dragon;
            default:
                return 0;
        }
    }

    public void setBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public boolean isBuy() {
        return this.isBuy;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Shows the unlocked preview if the skin is bought or the user is VIP. Otherwise it shows the
     * locked one, so VIP unlocks every skin's preview without changing isBuy.
     */
    public int getSkinPreview() {
        if (this.isBuy || UserProxy.getInstance().isVip()) {
            return getSkinPreviewBuy();
        } else {
            return getSkinPreviewLock();
        }
    }

    /**
     * Builds a new Screen on each call using the App instance; unknown keys give null, so callers
     * must check before showing it.
     */
    public Screen getSkinAnimation() {
        switch (packageName) {
            case SKIN_KEY_BEIJING:
                return new BeijingScreen(App.getInstance());
            case SKIN_KEY_DRAGON:
                return new DragonScreen(App.getInstance());
            default:
                return null;
        }
    }

    public boolean isCurrentSkin(Context ctx) {
        // Compares against the key stored by SkinManager; with nothing stored, that key is
        // SKIN_KEY_BEIJING, so that skin reports current by default.
        return SkinManager.getCurrentSkin(ctx).equals(this.packageName);
    }
}
