/*
 * Base for skin animation screens; it records the screen width and real height from AppUtils so
 * subclasses can size their drawing.
 */
package com.dramenix.dragonmap.ui.skin.screen;

import android.content.Context;

import com.badlogic.gdx.Screen;
import app.support.AppUtils;

public abstract class BaseScreen implements Screen {
    protected int maxWidth, maxHeight;

    protected BaseScreen(Context context) {
        maxWidth = AppUtils.getScreenWidth(context);
        maxHeight = AppUtils.getRealHeight(context);
    }
}
