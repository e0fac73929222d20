package com.dramenix.dragonmap.ui.skin.screen;

import android.content.Context;

import com.badlogic.gdx.Screen;
import com.dramenix.dragonmap.util.CommonUtil;

public abstract class BaseScreen implements Screen {
    protected int maxWidth, maxHeight;

    /**
     * The size is read once at construction; these screens leave resize empty, so it is never
     * updated.
     */
    protected BaseScreen(Context context) {
        maxWidth = CommonUtil.getScreenWidth(context);
        maxHeight = CommonUtil.getRealHeight(context);
    }
}
