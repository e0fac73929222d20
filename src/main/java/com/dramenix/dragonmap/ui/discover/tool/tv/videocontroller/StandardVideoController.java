/*
 * Supplies the on-screen controls for the video player: a centre play button and a loading spinner
 * from layout_standard_controller, on top of the gesture handling inherited from
 * GestureVideoController. The player reports play-state codes and screen-mode codes through the
 * overridden callbacks, which show or hide the spinner and the button. Tapping the button toggles
 * playback through mControlWrapper. The callbacks use playButton and loadingBar without null
 * checks, so they rely on initView having run first.
 */
package com.dramenix.dragonmap.ui.discover.tool.tv.videocontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;

import xyz.doikki.videoplayer.util.PlayerUtils;
import xyz.doikki.videoplayer.controller.GestureVideoController;

public class StandardVideoController extends GestureVideoController implements View.OnClickListener{

    protected ImageView playButton;
    protected ProgressBar loadingBar;

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_standard_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // Both views are looked up in the layout returned by getLayoutId.
        playButton = (ImageView) findViewById(R.id.center_play);
        playButton.setOnClickListener(this);
        loadingBar = findViewById (R.id.loading);
    }

    @Override
    protected void onLockStateChanged(boolean isFavorite) {
        // Each branch only sets the button's selected state and shows a short toast: selected for
        // true, unselected for false.
        if (isFavorite) {
            playButton.setSelected(true);
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        } else {
            playButton.setSelected(false);
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.center_play) {
            // The toggling itself is done by the inherited mControlWrapper.
            mControlWrapper.togglePlay();
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // Codes -1, 2, 3, 4 and 7 hide the spinner. Code 0 also clears the button's selected
        // state, 1 and 6 show the spinner, and 5 hides both the spinner and the button and clears
        // selection. Any other code leaves both views unchanged, and only codes 0 and 5 touch the
        // button.
        switch (playState) {
            case -1:
            case 2:
            case 3:
            case 4:
            case 7:
                loadingBar.setVisibility(View.GONE);
                break;
            case 0:
                playButton.setSelected(false);
                loadingBar.setVisibility(View.GONE);
                break;
            case 1:
            case 6:
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case 5:
                loadingBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                playButton.setSelected(false);
                break;
        }
    }

    @Override
    protected void onPlayerStateChanged(int screenMode) {
        super.onPlayerStateChanged(screenMode);
        // Mode 10 makes the controller fill its parent and hides the button. Mode 11 shows the
        // button only while the controls are showing. Other modes leave the button as it is.
        if (screenMode == 10) {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            playButton.setVisibility(GONE);
        } else if (screenMode == 11) {
            if (isShowing ()) {
                playButton.setVisibility(VISIBLE);
            } else {
                playButton.setVisibility(GONE);
            }
        }

        // Keep the button clear of the display cutout
        if (mActivity != null) {
            // This runs after either branch, and only when an activity is known and the screen has
            // a cutout. Both sides get a 24dp margin, and requested landscape adds the cutout
            // height on each side. With 24dp at 72px and an 80px cutout, the landscape margins are
            // 152px left and right. Orientations other than the three listed keep the current
            // margins.
            if (hasCutout()) {
                int orientation = mActivity.getRequestedOrientation();
                int dp24 = PlayerUtils.dp2px(getContext(), 24f);
                int cutoutHeight = getCutoutHeight();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    ((FrameLayout.LayoutParams) playButton.getLayoutParams()).setMargins(dp24, 0, dp24, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    ((FrameLayout.LayoutParams) playButton.getLayoutParams()).setMargins(dp24 + cutoutHeight, 0, dp24 + cutoutHeight, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    ((FrameLayout.LayoutParams) playButton.getLayoutParams()).setMargins(dp24, 0, dp24, 0);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isShowBouncer, Animation animation) {
        // Nothing changes unless the player is full screen.
        if (mControlWrapper.isFullScreen()) {
            if (isShowBouncer) {
                // The button is shown and animated only if it was gone, so a button that is
                // already visible is not animated again. Hiding always sets it gone and plays the
                // animation if one is given.
                if (playButton.getVisibility() == GONE) {
                    playButton.setVisibility(VISIBLE);
                    if (animation != null) {
                        playButton.startAnimation(animation);
                    }
                }
            } else {
                playButton.setVisibility(GONE);
                if (animation != null) {
                    playButton.startAnimation(animation);
                }
            }
        }
    }
}
