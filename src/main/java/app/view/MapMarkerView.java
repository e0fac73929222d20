/*
 * Wraps a View as a BaseOverlayView so that map code can use it where a MapMarker2 is expected.
 */
package app.view;

import map.MapMarker2;
import overlay.BaseOverlayView;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class MapMarkerView extends BaseOverlayView implements MapMarker2 {
    public MapMarkerView(View view) {
        super(view);
    }
}
