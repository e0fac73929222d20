/*
 * Turns a Drawable resource into bytes by its concrete type. BitmapDrawables go through the bitmap
 * transcoder, GifDrawables through the GIF transcoder, and any other drawable gives null.
 */
package app.transcode;

import app.options.Options;

import app.engine.Resource;

import app.pool.BitmapPool;

import app.image.BitmapConverter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool, @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder, @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        // BitmapDrawable is tested first. Its bitmap is wrapped into a Resource through
        // BitmapConverter with the shared pool before it is passed on.
        if (drawable instanceof BitmapDrawable) {
            return this.bitmapTranscoder.transcode(BitmapConverter.convert(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        } else if (!(drawable instanceof GifDrawable)) {
            return null;
        } else {
            // Reached only after the instanceof check has proved the drawable is a GifDrawable, so
            // the unchecked cast holds.
            return this.gifTranscoder.transcode(castToGif(toTranscode), options);
        }
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private static Resource<GifDrawable> castToGif(@NonNull Resource<Drawable> toCast) {
        // Java generics are invariant, so the cast goes through the raw Resource type. It does not
        // check the contents.
        return (Resource<GifDrawable>) (Resource) toCast;
    }
}
