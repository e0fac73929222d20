// Stand-in for Mapbox Maps SDK v10's OnPointAnnotationClickListener.
package com.mapbox.maps.plugin.annotation.generated;

public interface OnPointAnnotationClickListener {
    boolean onAnnotationClick(PointAnnotation annotation);
}
