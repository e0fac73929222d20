/*
 * Wraps one full-size ImageView in a FrameLayout so an overlay picture can be faded, rotated and
 * scaled. Alpha and rotation go to the inner image, while scale and translation belong to the
 * frame itself. As a result, resetTransform undoes only the frame's part and leaves the image's
 * alpha and rotation as they were.
 */
package com.dramenix.dragonmap.ui.discover.tool.lpxj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CompassOverlayView extends FrameLayout {

    private ImageView imageView;


    public CompassOverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassOverlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initImageView(context);
    }

    private void initImageView(Context context) {
        imageView = new ImageView(context);
        // MATCH_PARENT makes the image fill the frame, so scaling the frame scales the picture
        // with it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, lp);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void resetTransform() {
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setOverlayAlpha(float alpha) {
        // Clamps the value into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        float a = Math.max(0f, Math.min(1f, alpha));
        if (imageView != null) {
            imageView.setAlpha(a);
        }
    }

    public void setOverlayRotation(float rotation) {
        if (imageView != null) {
            // 旋转作用于图片，而不是整个控件
            imageView.setRotation(rotation);
        }
    }

    public void setOverlayScale(float scale) {
        // 缩放作用于整个控件
        setScaleX(scale);
        setScaleY(scale);
    }
}
