package web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The web page map of street view and the planet view: a WebView with JavaScript and DOM storage
 * on, whose pages stay inside it. Every touch is also handed to the map touch listener before the
 * page gets it, so the screens can tell a tap from a drag.
 */
public class MapWebView extends WebView {

    private View.OnTouchListener mapTouchListener;

    public MapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void setMapTouchListener(View.OnTouchListener listener) {
        mapTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(this, event);
        }
        return super.dispatchTouchEvent(event);
    }
}
