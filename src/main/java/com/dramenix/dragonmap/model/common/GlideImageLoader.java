/*
 * Banner adapter that binds each item to the holder's image view through Glide.
 */
package com.dramenix.dragonmap.model.common;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class GlideImageLoader extends BannerImageAdapter<Object> {

    public GlideImageLoader(List<Object> images) {
        super(images);
    }

    @Override
    public void onBindView(BannerImageHolder holder, Object path, int position, int size) {
        // Disk caching is off, so each bind loads from the source or from Glide's memory cache;
        // path may be any model Glide accepts, such as a URL string or a resource id.
        Glide.with(holder.itemView)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.imageView);
    }
}
