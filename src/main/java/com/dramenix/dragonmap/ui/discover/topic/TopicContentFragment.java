/*
 * Shows one topic's web page inside an AgentWeb-hosted WebView. The topic arrives as JSON under
 * the "topic" argument and is parsed in onCreate. Its URL is loaded when the view is built.
 * onPause, onResume and onDestroyView pass their events on to AgentWeb, and onKeyDown lets the
 * back key step through web history before the host handles it.
 */
package com.dramenix.dragonmap.ui.discover.topic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.util.base.JsonUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;

public class TopicContentFragment extends BaseFragment {

    /**
     * Inflated root that AgentWeb uses as the parent of its WebView, filling it in both
     * directions.
     */
    private ViewGroup contentView;
    /**
     * The topic URL loaded first; onKeyDown compares the WebView's original URL against it to
     * decide whether to go back inside the page.
     */
    private String url;
    private Topic topic;
    private AgentWeb agentWeb;

    /**
     * Expects the topic as JSON under "topic", which is how TopicDetailsPagerAdapter builds the
     * bundle.
     */
    public static TopicContentFragment newInstance(Bundle bundle) {
        TopicContentFragment fragment = new TopicContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // WebView内返回键.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back goes into web history only when the WebView's original URL differs from the
            // trimmed topic URL; on the starting page, or when url is null, the key falls through
            // to super.
            if (url != null && !url.trim().equals(agentWeb.getWebCreator().getWebView().getOriginalUrl())) {
                return agentWeb.back();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView reads topic.getUrl(), so the arguments must carry a "topic" entry
            // before the view is built.
            topic = JsonUtils.fromJson(getArguments().getString("topic"), Topic.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_content, container, false);
        url = topic.getUrl();

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(contentView, new ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        // Returning true keeps the WebView from loading the link, so a URL such as
                        // "tel:123" is dropped, while http and https links go on to the default
                        // handling.
                        if ((!url.startsWith("http") && !url.startsWith("https"))) {
                            return true;
                        }
                        // Passes the request's URL string to the parent's String-based handling.
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // The same scheme rule for the String-based callback.
                        if ((!url.startsWith("http") && !url.startsWith("https"))) {
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);

        // Turns off the overscroll effect at the page edges.
        agentWeb.getWebCreator().getWebView().setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // AgentWeb is created in onCreateView, so it is released together with the view.
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public void onPause() {
        // The page pauses before the fragment does; onResume resumes the page before calling
        // super.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

}
