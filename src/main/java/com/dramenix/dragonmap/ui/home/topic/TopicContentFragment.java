/*
 * Shows one topic's article in a WebView managed by AgentWeb. onCreate parses the topic from the
 * JSON string under the "topic" argument, and onCreateView loads the topic's URL into a web view
 * attached to the inflated container. Both shouldOverrideUrlLoading overloads block navigation to
 * any URL not starting with "http". The web view's pause, resume and destroy follow the fragment's
 * lifecycle. The back key steps back inside the page only while the view has left the starting
 * URL.
 */
package com.dramenix.dragonmap.ui.home.topic;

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
import com.dramenix.dragonmap.helper.json.JsonUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.book.Topic;
import com.just.agentweb.AgentWeb;

/**
 * 文章的内容
 */
public class TopicContentFragment extends BaseFragment {

    /**
     * Parsed in onCreate. onCreateView reads its URL, so the arguments must carry a "topic" entry
     * before the view is built.
     */
    private Topic topic;
    private ViewGroup container;
    /**
     * Starting URL, compared in onKeyDown with the web view's current original URL to decide
     * whether back stays inside the page.
     */
    private String url;
    private AgentWeb agentWeb;

    public static TopicContentFragment newInstance(Bundle bundle) {
        TopicContentFragment fragment = new TopicContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: after following a link from the article, the original URL differs from url,
            // so the key goes to agentWeb.back(). On the article itself it falls through to the
            // superclass.
            if(url != null && !url.trim().equals(agentWeb.getWebCreator().getWebView().getOriginalUrl())) {
                return agentWeb.back();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            topic = JsonUtils.fromJson(getArguments().getString("topic"), Topic.class);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        this.container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_content, container, false);

        url = topic.getUrl();

        // The -1, -1 layout params are MATCH_PARENT for width and height, so the web view fills
        // the container.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(this.container, new ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            String url = request.getUrl().toString();

                            // A scheme without an "http" prefix, such as "mailto:" or "tel:",
                            // returns true, so the WebView cancels the load and nothing opens.
                            if (!url.startsWith("http") && !url.startsWith("https")) {
                                return true;
                            }

                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                    }

                    // String-based callback. It applies the same prefix rule for platforms that
                    // call this overload.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!url.startsWith("http") && !url.startsWith("https")) {
                            return true;
                        }

                        return super.shouldOverrideUrlLoading(view, url);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);

        WebView webView = agentWeb.getWebCreator().getWebView();
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroys the web view together with the fragment's view, matching its creation in
        // onCreateView.
        agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the web content before the fragment pauses. onResume resumes it first, in mirror
        // order.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }
}
