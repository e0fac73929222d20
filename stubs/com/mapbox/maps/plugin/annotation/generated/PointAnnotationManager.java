// Stand-in for Mapbox Maps SDK v10's PointAnnotationManager: keeps its annotations, click
// listeners and placement settings.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class PointAnnotationManager extends AnnotationManager<PointAnnotation> {
    private final List<OnPointAnnotationClickListener> clickListeners = new ArrayList<>();
    private Boolean iconAllowOverlap;
    private Boolean iconIgnorePlacement;
    private Boolean textAllowOverlap;
    private Boolean textIgnorePlacement;

    public PointAnnotation create(PointAnnotationOptions options) {
        PointAnnotation annotation = new PointAnnotation(options);
        annotations.add(annotation);
        return annotation;
    }

    public boolean addClickListener(OnPointAnnotationClickListener listener) {
        return clickListeners.add(listener);
    }

    /**
     * These placement settings are only stored in this stub, unlike the SDK, where they change how
     * icons and text are placed.
     */
    public void setIconAllowOverlap(Boolean value) {
        this.iconAllowOverlap = value;
    }

    public void setIconIgnorePlacement(Boolean value) {
        this.iconIgnorePlacement = value;
    }

    public void setTextAllowOverlap(Boolean value) {
        this.textAllowOverlap = value;
    }

    public void setTextIgnorePlacement(Boolean value) {
        this.textIgnorePlacement = value;
    }

    /** Hands a tap on the annotation to the click listeners, until one consumes it. */
    public boolean dispatchClick(PointAnnotation annotation) {
        for (OnPointAnnotationClickListener l : new ArrayList<>(clickListeners)) {
            if (l.onAnnotationClick(annotation)) {
                return true;
            }
        }
        return false;
    }
}
