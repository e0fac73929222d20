/*
 * Draws the home-screen user card: an avatar framed by a mask bitmap, a translucent panel holding
 * the user name and a fixed description, and a full-screen icon at the right. setUser sets the
 * name and a placeholder face. For a named user it also loads the remote avatar through Glide, and
 * each change triggers a redraw. Touches are split by x position: the right strip posts a
 * full-screen event, and anywhere else shows the user id or opens the login dialog.
 */
package com.dramenix.dragonmap.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.HomeFullScreenClickEvent;
import com.dramenix.dragonmap.common.login.LoginDialog;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.BitmapUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import org.greenrobot.eventbus.EventBus;

public class HomeUserFaceView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap userFace;
    private Bitmap userFaceMask;
    private Bitmap homeFull;
    private int lineWidth = 5;
    /**
     * Outer avatar size, 58dp. The scaled face is 8dp smaller so it fits inside the mask with 4dp
     * on each side.
     */
    private int faceWH;
    private String userName;
    private int bgColor = Color.parseColor("#66000000");
    private RectF rect;
    private float borderRadius;
    private String userDesc;
    /**
     * Width kept at the right for the full-screen icon, 35dp. It also sizes the touch strip.
     */
    private int fullBounds;

    public HomeUserFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderRadius = AppUtils.dp2px(context, 2);
        faceWH = AppUtils.dp2px(context, 58);
        fullBounds = AppUtils.dp2px(context, 35);
        userDesc = context.getString(R.string.logo_text);
        userFaceMask = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_home_face_mask);

        homeFull = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_home_full);
    }

    public void setUser(User user) {
        userName = user.getUserName();
        // The placeholder face is applied on every call, logged in or not, before the avatar
        // load, which may deliver a cached avatar at once.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_home_face_ph);
        resizeFaceBitmap(bitmap);
        invalidate();
        // A null name means no user name is available. The login prompt is shown instead and the
        // placeholder face is kept, with no avatar load.
        if (userName == null) {
            userName = getResources().getString(R.string.home_do_login);
        } else {
            // The avatar URL comes from UserProxy's current user, not from the argument. On
            // success the face is rescaled and redrawn, possibly after the card was already shown
            // with the placeholder.
            Glide.with(App.getInstance()).asBitmap().load(UserProxy.getInstance().getUser().getImg())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap,
                                                    Transition<? super Bitmap> transition) {
                            resizeFaceBitmap(bitmap);
                            invalidate();
                        }
                    });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The panel starts 2dp before the face's right edge and is inset 4dp at top and bottom.
        rect = new RectF(faceWH - AppUtils.dp2px(getContext(), 2),
                AppUtils.dp2px(getContext(), 4), getWidth(),
                getHeight() - AppUtils.dp2px(getContext(), 4));
    }

    private void resizeFaceBitmap(Bitmap bitmap) {
        int wh = faceWH - AppUtils.dp2px(getContext(), 8);
        userFace = BitmapUtil.scaleBitmap(bitmap, wh, wh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw needs rect from onSizeChanged and both userFace and userName from setUser, so
        // setUser must run before the first draw.
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        paint.setColor(Color.WHITE);

        // Both text lines start at x = mid / 2 + 2 * mid = 1.25 * height, left-aligned. For
        // example, a 60px tall view puts the text at x = 75.
        float mid = getHeight() / 2f;
        canvas.drawBitmap(userFace, AppUtils.dp2px(getContext(), 4), AppUtils.dp2px(getContext(), 4), paint);
        canvas.drawBitmap(userFaceMask, 0, 0, paint);
        canvas.drawBitmap(homeFull, getWidth() - fullBounds, getHeight() / 2 - homeFull.getHeight() / 2,
                paint);

        int offset = AppUtils.dp2px(getContext(), 4);
        paint.setTextSize(AppUtils.dp2px(getContext(), 13));
        canvas.drawText(userName, mid / 2 + mid * 2, getHeight()
                        - AppUtils.dp2px(getContext(), 29) - offset,
                paint);

        // The description is drawn at alpha 165 of 255, then alpha is set back to fully opaque.
        paint.setAlpha(165);
        paint.setTextSize(AppUtils.dp2px(getContext(), 10));
        canvas.drawText(userDesc, mid / 2 + mid * 2, getHeight() - AppUtils.dp2px(getContext(), 11)
                - offset, paint);
        paint.setAlpha(0xff);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on ACTION_DOWN, so the action fires as soon as the finger lands. Every event is
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The strip is 1.4 times fullBounds wide (49dp), wider than the icon's 35dp slot.
            if (event.getX() > (getWidth() - fullBounds * 1.4)) {
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_HOME, AnalyzeUtil.KEY_ACTION, "fullScreen");
                EventBus.getDefault().post(new HomeFullScreenClickEvent());
            } else {
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_HOME, AnalyzeUtil.KEY_ACTION, "face");
                if (UserProxy.getInstance().isLogin()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.home_id, UserProxy.getInstance
                            ().getUser().getId()), Toast.LENGTH_SHORT).show();
                } else {
                    new LoginDialog().show(getContext(), "home_face");
                }
            }
        }
        return true;
    }
}
