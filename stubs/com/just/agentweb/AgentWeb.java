// Stand-in for AgentWeb (com.just.agentweb, not on Maven Central): only the members the project
// calls. It hands everything on to a plain android.webkit.WebView added to the given parent.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            public void onResume() {
                webView.onResume();
            }

            public void onPause() {
                webView.onPause();
            }

            public void onDestroy() {
                webView.destroy();
            }
        };
    }

    public IUrlLoader getUrlLoader() {
        return webView::loadUrl;
    }

    /** Steps back in the page's history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface WebLifeCycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    public interface IUrlLoader {
        void loadUrl(String url);
    }

    public static class AgentBuilder {
        private final Fragment fragment;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private WebViewClient client;

        AgentBuilder(Fragment fragment) {
            this.fragment = fragment;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /**
         * No progress bar is shown, unlike the library's default indicator; createAgentWeb and
         * ready likewise only return the builder.
         */
        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.client = client;
            return this;
        }

        public AgentBuilder createAgentWeb() {
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        /**
         * The WebView keeps its default settings and gets no chrome client, so JavaScript stays
         * off, whereas the library's default settings turn it on.
         */
        public AgentWeb go(String url) {
            WebView webView = new WebView(fragment.getContext());
            if (client != null) {
                webView.setWebViewClient(client);
            }
            parent.addView(webView, params);
            webView.loadUrl(url);
            return new AgentWeb(webView);
        }
    }
}
