/*
 * Debug screen with four parts. It shows the logged-in user's uid, or a fixed placeholder when
 * nobody is logged in, with a button that copies that text to the clipboard. A second button sends
 * a request built by HttpParams.changeVIPParams(false) and then sets VIP to false on UserProxy. A
 * text line shows the app's channel.
 */
package com.dramenix.dragonmap.ui.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.http.HttpParams;
import com.dramenix.dragonmap.common.http.HttpResponseUtil;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.user.UserProxy;

import app.net.ApiClient;
import app.text.TextConstants;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TestFragment extends BaseFragment {
    private ViewGroup mRootView;

    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_test, container, false);
        initToolbar();
        TextView view = (TextView) mRootView.findViewById(R.id.uidET);
        // getUser().getUid() is called only after isLogin() is true, so a logged-out state never
        // reaches getUser here.
        view.setText(UserProxy.getInstance().isLogin() ? UserProxy.getInstance().getUser().getUid() : "未登录");
        mRootView.findViewById(R.id.copuUidBtn).setOnClickListener(v -> {
            // Copies whatever the TextView currently shows, so the placeholder text is copied when
            // nobody is logged in.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", view.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
        });
        mRootView.findViewById(R.id.vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Observable.just("") only serves as a trigger; map runs the blocking getJson on
                // the io scheduler, and the result comes back on the main thread.
                Observable.just("").subscribeOn(Schedulers.io()).map(s -> {
                    boolean success = false;
                    try {
                        // Any exception from the request or the validation is printed and leaves
                        // success at false, so map still emits a value.
                        success = HttpResponseUtil.validateJsonIsException(ApiClient.getJson(TextConstants.PAY_URL, HttpParams.changeVIPParams(false), String.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return  success;
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        // Runs on the main thread after the request and sets local VIP to false
                        // with setVip(false, false).
                        UserProxy.getInstance().setVip(false, false);
                        Toast.makeText(getContext(), "ok", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        ((TextView)mRootView.findViewById(R.id.text)).setText("channel = " + App.getInstance().getChannel());
        return mRootView;
    }

    private void initToolbar() {
        CommonActivity activity = (CommonActivity) getActivity();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
        activity.setSupportActionBar(toolbar);
        // The title is a literal string, not a string resource.
        toolbar.setTitle("超级管理员界面之你最屌！");
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
