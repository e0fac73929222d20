package com.dramenix.dragonmap.model.common;

import E.j_2;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    /**
     * Whatever the banner supplies as path goes to Glide.load unchanged.
     */
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .g(j_2.b)
                .into(imageView);
    }
}
