/*
 * Full-screen dialog that loads one of the given image paths at a time into a single ImageView
 * with Glide.
 */
package com.dramenix.dragonmap.ui.home.online.orbit;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A trip's photos full screen, from the given one; a tap shows the next, after the last the
 * first.
 */
public class PhotoPreviewDialog extends Dialog {
    private final List<String> paths;
    private final ImageView imageView;
    private int index;

    private PhotoPreviewDialog(Activity activity, List<String> paths, int index) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.paths = paths;
        imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        // Reads the field at tap time; show wraps it, e.g. with 3 paths a tap on index 2 asks for
        // 3 and shows 0.
        imageView.setOnClickListener(v -> show(this.index + 1));
        setContentView(imageView);
        // This private show(int) only loads the image; the caller still has to call the Dialog's
        // own show() to display it. A negative start index becomes 0.
        show(Math.max(index, 0));
    }

    public static PhotoPreviewDialog create(Activity activity, List<String> paths, int index) {
        return new PhotoPreviewDialog(activity, paths, index);
    }

    private void show(int index) {
        if (!paths.isEmpty()) {
            this.index = index % paths.size();
            Glide.with(imageView).load(paths.get(this.index)).into(imageView);
        }
    }
}
