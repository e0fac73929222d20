/*
 * Draws three dots that shrink and grow one after another, driven by wall-clock time. b starts the
 * animation by stamping animTime, switching the paint to animatingColor and invalidating.
 * dispatchDraw derives each dot's scale from elapsed time and invalidates again while animating,
 * and a stops the animation and restores normalColor. Colors come from XML attributes, from the
 * setters, or from the deprecated d, which leaves alone any color set explicitly.
 */
package refresh;

import X2.f_2;

import Y2.c_2;

import app.util.ScreenUtil;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import c3.b_2;

import com.scwang.smartrefresh.layout.R;

/**
 * 三个依次缩放的圆点组成的刷新动画
 */
@SuppressLint("RestrictedApi")
public class BallPulseHeader extends b_2 implements X2.b_2 {

    /**
     * Start time in ms of the current animation, 0 when idle; dispatchDraw measures each dot's
     * phase from it.
     */
    protected long animTime = 0;

    protected int normalColor = 0xffeeeeee;
    protected int animatingColor = 0xffE75946;
    /**
     * Raised by the setters so that d does not overwrite a color chosen in XML or code.
     */
    protected boolean normalColorSet;
    protected boolean animatingColorSet;
    protected Paint paint;
    protected boolean animating = false;
    protected TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    protected float circleSpacing;

    public BallPulseHeader(Context context) {
        this(context, null);
    }

    public BallPulseHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        // The view is at least 60dp tall.
        setMinimumHeight(ScreenUtil.dp2px(60));

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.a);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        b = c_2.d;
        b = c_2.i[ta.getInt(R.styleable.c, b.a)];

        // Attribute colors go through the setters, which raise the *Set flags.
        if (ta.hasValue(R.styleable.d)) {
            setNormalColor(ta.getColor(R.styleable.d, 0));
        }

        if (ta.hasValue(R.styleable.b)) {
            setAnimatingColor(ta.getColor(R.styleable.b, 0));
        }

        ta.recycle();

        circleSpacing = ScreenUtil.dp2px(4);
    }

    @Override
    public int a(@NonNull f_2 refreshLayout, boolean success) {
        animating = false;
        animTime = 0;
        paint.setColor(normalColor);
        return 0;
    }

    @Override
    public void b(@NonNull f_2 refreshLayout, int height, int maxDragHeight) {
        // A repeated call while animating returns early, so the clock is not restarted mid-cycle.
        if (animating) {
            return;
        }
        invalidate();
        animating = true;
        animTime = System.currentTimeMillis();
        paint.setColor(animatingColor);
    }

    @Deprecated
    @Override
    public void d(@ColorInt int... colors) {
        if (!animatingColorSet && colors.length > 1) {
            setAnimatingColor(colors[0]);
            animatingColorSet = false;
        }

        if (!normalColorSet) {
            if (colors.length > 1) {
                setNormalColor(colors[1]);
            } else if (colors.length > 0) {
                setNormalColor(ColorUtils.compositeColors(0x99FFFFFF, colors[0]));
            }
            normalColorSet = false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // Each radius fits three diameters plus two gaps into the shorter side. For 300x60px with
        // 12px spacing, radius is (60 - 24) / 6 = 6 and x = 150 - 24 = 126, putting the dot
        // centers at 126, 150 and 174.
        final float radius = (Math.min(width, height) - circleSpacing * 2) / 6;
        final float x = width / 2f - (radius * 2 + circleSpacing);
        final float y = height / 2f;
        final long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // The dots lag the start by 120, 240 and 360 ms and repeat every 750 ms; until a dot's
            // delay has passed, its percent stays 0.
            long time = now - animTime - (i + 1) * 120;
            float percent = 0;
            if (time > 0) percent = time % 750 / 750f;
            float progress = interpolator.getInterpolation(percent);
            canvas.translate(x + radius * 2 * i + circleSpacing * i, y);
            // Scale falls from 1 to 0.3 over the first half and climbs from 0.3 back to 1 over the
            // second, so both halves meet at 0.3 with no jump.
            if (progress < 0.5) {//前半段，缩小
                progress = 1 - progress * 2 * 0.7f;
                canvas.scale(progress, progress);
            } else {//后半段，放大
                progress = progress * 2 * 0.7f - 0.4f;
                canvas.scale(progress, progress);
            }
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
        // Children are drawn over the dots. Re-invalidating while animating produces a frame loop,
        // which a ends by clearing the flag.
        super.dispatchDraw(canvas);
        if (animating) {
            invalidate();
        }
    }

    /**
     * The paint changes only if this color is the one in use for the current state.
     */
    public BallPulseHeader setAnimatingColor(@ColorInt int color) {
        animatingColor = color;
        animatingColorSet = true;
        if (animating) {
            paint.setColor(animatingColor);
        }
        return this;
    }

    public BallPulseHeader setNormalColor(@ColorInt int color) {
        normalColor = color;
        normalColorSet = true;
        if (!animating) {
            paint.setColor(normalColor);
        }
        return this;
    }

}
