/*
 * Base type for overlays placed in a map container. show, key handling and map taps must be
 * implemented. The camera zoom, pitch and bearing callbacks do nothing unless a subclass overrides
 * them.
 */
package app.overlay;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mapbox.geojson.Point;

public abstract class OverlayPanel {
    public abstract void show(ViewGroup viewGroup, Object[] objects);

    public abstract boolean onKey(int keyCode, KeyEvent event);

    public abstract void onMapClick(Point point);

    public void onZoomChanged(double zoom) {

    }

    public void onPitchChanged(double pitch) {

    }

    public void onBearingChanged(double bearing) {

    }
}
