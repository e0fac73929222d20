/*
 * Transcoder that turns a Bitmap resource into a BitmapDrawable resource. It hands the resource
 * and the Resources given at construction to BitmapDrawables.wrap.
 */
package app.transcode;

import app.options.Options;

import app.engine.Resource;

import app.common.Validators;

import app.image.BitmapDrawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        // The Resources are passed through Validators.check before they are stored.
        this.resources = Validators.check(resources);
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        return BitmapDrawables.wrap(this.resources, toTranscode);
    }
}
