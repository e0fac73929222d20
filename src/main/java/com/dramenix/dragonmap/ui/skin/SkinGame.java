/*
 * Keeps the libGDX game's screen in step with the selected skin, swapping in its animation screen
 * only when the skin name has changed and disposing the old screen first.
 */
package com.dramenix.dragonmap.ui.skin;

import android.content.Context;

import com.badlogic.gdx.Game;
import com.dramenix.dragonmap.model.skin.Skin;
import com.dramenix.dragonmap.model.skin.SkinManager;

public class SkinGame extends Game {

    private Context context;
    private String skinName;

    public SkinGame(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void create() {
        String currentSkin = SkinManager.getCurrentSkin(context);
        if (!currentSkin.equals(skinName)) {
            // 替换皮肤
            Skin skin = SkinManager.getCurrentSkinAnimation(context);

            if (getScreen() != null) {
                getScreen().dispose();
            }

            setScreen(skin.getSkinAnimation());

            // skinName starts null, so the first create installs a screen.
            skinName = currentSkin;
        }
    }

}
