// Stand-in for the Baidu panorama SDK's PanoramaView (not served; it draws with native code and
// loads from Baidu's servers): an empty view that keeps the place and image level it is given
// and draws nothing. Each request is answered on the main thread with the error {"code":102}
// (no panorama here), unless a test has set the answer with setTestAnswer.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition {ImageDefinitionHigh, ImageDefinitionMiddle, ImageDefinitionLow}

    private static String testAnswer;
    private PanoramaViewListener listener;
    private ImageDefinition imageLevel;
    private double longitude, latitude;
    private String panoramaId;
    private boolean destroyed;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Test hook: the panorama description (JSON) the next requests load (null: none here). */
    public static void setTestAnswer(String json) {
        testAnswer = json;
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        imageLevel = level;
    }

    public void setPanorama(double longitude, double latitude, int coordType) {
        this.longitude = longitude;
        this.latitude = latitude;
        load();
    }

    public void setPanorama(String panoramaId) {
        this.panoramaId = panoramaId;
        load();
    }

    private void load() {
        final String answer = testAnswer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onLoadPanoramaBegin();
            if (answer != null) {
                listener.onLoadPanoramaEnd(answer);
            } else {
                listener.onLoadPanoramaError("{\"code\":102}");
            }
        });
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getPanoramaId() {
        return panoramaId;
    }

    public ImageDefinition getImageLevel() {
        return imageLevel;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
