/*
 * Collects a context, a base bitmap, an optional watermark, an optional sticker and a tiling flag,
 * then hands them to ImageComposer, which renders everything when build is called. The watermark
 * and sticker lists start empty and this class only passes them on, so by default they add no
 * layers.
 */
package app.watermark;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.watermark.model.Sticker;
import app.watermark.model.Watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑者构建者
 */

public final class ImageComposerBuilder {

    /**
     * 基本Bitmap
     */
    private Bitmap bitmap;
    /**
     * Context
     */
    private Context context;
    /**
     * 水印
     */
    private Watermark watermark;
    /**
     * 多个水印
     */
    private List<Watermark> watermarkList = new ArrayList<>();
    /**
     * 贴纸
     */
    private Sticker sticker;
    /**
     * 多个贴纸
     */
    private List<Sticker> stickerList = new ArrayList<>();
    /**
     * 是否平铺
     */
    private boolean tiled = false;

    //私有化构造方法
    private ImageComposerBuilder(@NonNull Context context, @NonNull Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * 创建ImageComposerBuilder
     *
     * @param context Context
     * @param bitmap  Bitmap
     */
    public static ImageComposerBuilder create(Context context, Bitmap bitmap) {
        return new ImageComposerBuilder(context, bitmap);
    }

    /**
     * 构建ImageComposer
     */
    public ImageComposer build() {
        // Each call creates a new composer and draws every layer again; the same list objects are
        // passed each time.
        return new ImageComposer(context, bitmap, watermark, watermarkList,
                sticker, stickerList, tiled);
    }

    /**
     * 设置贴纸
     *
     * @param sticker 贴纸
     */
    public ImageComposerBuilder setSticker(@NonNull Sticker sticker) {
        this.sticker = sticker;
        return this;
    }

    /**
     * 设置是否平铺
     *
     * @param tiled 是否平铺
     */
    public ImageComposerBuilder setTiled(boolean tiled) {
        // Applies to every watermark and sticker alike; tiled items ignore their own position.
        this.tiled = tiled;
        return this;
    }
}
