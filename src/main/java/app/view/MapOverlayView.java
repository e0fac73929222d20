/*
 * Wraps a View as a BaseOverlayView so that map code can use it where a MapOverlay is expected.
 */
package app.view;

import map.MapOverlay;
import overlay.BaseOverlayView;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class MapOverlayView extends BaseOverlayView implements MapOverlay {
    public MapOverlayView(View view) {
        super(view);
    }
}
