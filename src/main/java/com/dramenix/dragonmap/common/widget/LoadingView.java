/*
 * Vertical, centred container built in code, with a progress bar above a message text. The two
 * show methods switch which of them is visible, and the view starts in the loading state because
 * the message begins GONE.
 */
package com.dramenix.dragonmap.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading indicator that can be replaced by a message (e.g. "nothing downloaded yet").
 */
public class LoadingView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView messageView;

    /**
     * Only this two-argument constructor exists, as used by XML inflation.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the loading indicator again.
     */
    public void showLoading() {
        // Both show methods also set the container VISIBLE, undoing any earlier hide of the whole
        // view.
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    /**
     * Hides the indicator and shows the message instead.
     */
    public void showMessage(String message) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public CharSequence getMessage() {
        // showLoading does not clear the text, so this returns the last message even while loading
        // is shown. It is empty before any showMessage call.
        return messageView.getText();
    }
}
