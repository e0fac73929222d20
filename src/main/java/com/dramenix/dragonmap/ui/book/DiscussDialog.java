/*
 * Collects a star rating and a short text review in a bottom-anchored dialog and submits them to
 * the server. createAndShow builds a fresh instance and runs initDialog, which inflates the view
 * and records the chosen star count through the StarView callback. It also checks the input when
 * the next button is pressed. A successful request stores a local Discuss for the current user and
 * closes the dialog. The dismiss listener then posts an AddNewDiscussEvent that carries it, or
 * carries null when the dialog closes without a successful submit.
 */
package com.dramenix.dragonmap.ui.book;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.net.ApiClient;
import app.net.ResponseCallback;
import app.text.TextConstants;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.AddNewDiscussEvent;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.common.widget.MapProgressDialog;
import com.dramenix.dragonmap.model.book.Discuss;
import com.dramenix.dragonmap.ui.book.widget.StarView;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import org.greenrobot.eventbus.EventBus;

public class DiscussDialog implements StarView.OnItemSelectedListener {

    private Dialog mDialog;
    private View mRootView;

    private Button nextBtn;

    /**
     * Last count reported by the StarView. It is 0 until the user picks one, and the submit check
     * rejects that.
     */
    int curStarCount;

    @Override
    public void onItemSelected(int count) {
        curStarCount = count;
    }

    Discuss discuss;

    static public DiscussDialog createAndShow(Activity activity, int type, int tid) {
        DiscussDialog discussDialog = new DiscussDialog();
        discussDialog.initDialog(activity, type, tid);
        discussDialog.show();
        return discussDialog;
    }

    private void show() {
        mDialog.show();
    }

    private void initDialog(Activity activity, int type, int tid) {
        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_DISCUSS, AnalyzeUtil.KEY_ACTION, "show");
        if (mRootView==null) {
            mRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_fragment_rate, null);

            StarView starView = (StarView)mRootView.findViewById(R.id.starView);
            starView.setOnItemSelectedListener(this);

            nextBtn = (Button) mRootView.findViewById(R.id.next);



            EditText contentET = (EditText) mRootView.findViewById(R.id.contentET);
            final TextView textCountTV = (TextView) mRootView.findViewById(R.id.textCountTV);
            contentET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only displays the length against 140 and does not cut or block longer input.
                    // Example: 23 characters shows 23/140.
                    textCountTV.setText(s.length()+"/140");
                }
                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            nextBtn.setOnClickListener((View v) ->{
                if (curStarCount<=0) {
                    Toast.makeText(activity, R.string.book_rate_error1, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimmed before the length check, so "  abcd " counts as 4 characters and is
                // rejected.
                final String content = contentET.getText().toString().trim();
                if (content.length()<5) {
                    Toast.makeText(activity, R.string.book_rate_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Caps the count at 5, so 7 becomes 5, while values already in 1 to 5 pass
                // unchanged.
                curStarCount = curStarCount>5?5:curStarCount;

                // Both callbacks close the progress dialog, so each outcome of the request removes
                // it.
                MapProgressDialog.showProgressDialog(activity);
                ApiClient.requestAsync(TextConstants.PAY_URL,
                        HttpParams.addDiscuss(type, tid, content, curStarCount),
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String ret) {
                                // Only the reply's status is read (statusCode 0 comes here). The local Discuss must be set before close(), because
                                // close() triggers the dismiss listener that posts it.
                                discuss = Discuss.crateForCurrentUser(curStarCount, content);

                                MapProgressDialog.closeProgressDialog();
                                close();
                                Toast.makeText(activity, R.string.book_rate_ok, Toast.LENGTH_SHORT).show();
                                AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_DISCUSS, AnalyzeUtil.KEY_ACTION, "add_finish");
                            }
                            @Override
                            public void onFailure() {
                                MapProgressDialog.closeProgressDialog();
                                // On failure the rating dialog stays open with the typed text, so
                                // the user can press next again.
                                Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
                            }
                        },"GET");
            });
        }

        mDialog = new Dialog(activity, R.style.RateDialog);
        mDialog.setContentView(mRootView);
        // getLayoutParams is read after setContentView because the view was inflated with no
        // parent and only gets layout params once the dialog attaches it. The width is then forced
        // to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        mRootView.setLayoutParams(layoutParams);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // Fires on every dismiss, including a tap outside, so listeners get an event whether or
        // not a review was saved.
        mDialog.setOnDismissListener(dialog->{
            EventBus.getDefault().post(new AddNewDiscussEvent(type, discuss));
        });
        mDialog.show();
    }

    /**
     * Clearing the field turns a second close() into a no-op.
     */
    final void close() {
        if (mDialog !=null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
