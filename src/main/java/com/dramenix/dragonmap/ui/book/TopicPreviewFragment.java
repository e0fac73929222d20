/*
 * Shows a topic's web page in an AgentWeb view, with a floating button that opens the book's topic
 * list dialog. The topic and book arrive as JSON arguments. The topic URL is loaded when the view
 * is created and is loaded again whenever a TopicChangedEvent arrives. Only links starting with
 * "http" load inside the WebView. The back key walks the web history until the topic's own page is
 * reached, and pause, resume and destroy are forwarded to AgentWeb's lifecycle.
 */
package com.dramenix.dragonmap.ui.book;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.TopicChangedEvent;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicPreviewFragment extends BaseFragment {

    private AgentWeb mAgentWeb;
    private ViewGroup mRootView;
    /**
     * URL of the current topic. The back key treats this page as the start of web history.
     */
    private String mLastTopicUrl;
    private FloatingActionButton floatingActionButton;
    private Topic mTopic;
    private Book mBook;

    public static TopicPreviewFragment newInstance(Bundle args) {
        TopicPreviewFragment fragment = new TopicPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTopic = GsonUtil.fromJson(getArguments().getString("topic"), Topic.class);
            mBook = GsonUtil.fromJson(getArguments().getString("book"), Book.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        mRootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_preview, container, false);

        floatingActionButton = mRootView.findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(view -> {
            AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_TOPIC, AnalyzeUtil.KEY_ACTION, "topicList");
            // Passes the current mTopic, which onTopicChangedEvent keeps up to date, so the dialog
            // reflects the topic now shown.
            new BookTopicListDialog().show(getActivity(), mBook, mTopic);
        });

        mLastTopicUrl = mTopic.getUrl();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//设置其父布局控件
                .useDefaultIndicator()//进度条
                .setWebViewClient(new WebViewClient() {
                    // Any URL starting with "http" (which includes "https") goes to the default
                    // handling and loads in the WebView. Every other scheme returns true, so the
                    // navigation is dropped.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String url = request.getUrl().toString();
                            if (url.startsWith("http") || url.startsWith("https")) {
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    }

                    // This is the string-based overload and applies the same rule as the
                    // request-based one above.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("http") || url.startsWith("https")) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        return true;
                    }
                })
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(mLastTopicUrl);
        // Turns off the overscroll glow and stretch at the WebView's edges.
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAgentWeb.getWebLifeCycle().onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When there is no topic URL, or the WebView is already on the topic's original URL,
            // the key goes to the fragment's default handling. Otherwise AgentWeb navigates back
            // one page.
            if (mLastTopicUrl == null
                    || mLastTopicUrl.trim().equals(mAgentWeb.getWebCreator().getWebView().getOriginalUrl())) {
                return super.onKeyDown(keyCode, event);//fragment的返回事件
            }
            return mAgentWeb.back();//web的返回事件
        }
        return super.onKeyDown(keyCode, event);//fragment的返回事件
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause handling runs.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The WebView is resumed before the fragment's own resume handling runs.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicChangedEvent(TopicChangedEvent event) {
        // Updates both the topic and the back-key baseline, so after a topic switch Back stops at
        // the new topic's page.
        mTopic = event.topic;
        mLastTopicUrl = event.topic.getUrl();
        mAgentWeb.getUrlLoader().loadUrl(mLastTopicUrl);
    }
}
