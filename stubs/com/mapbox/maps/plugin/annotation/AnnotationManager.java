// Stand-in for Mapbox Maps SDK v10's AnnotationManager: keeps the annotations created on it.
package com.mapbox.maps.plugin.annotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AnnotationManager<T extends Annotation> {
    protected final List<T> annotations = new ArrayList<>();

    public List<T> getAnnotations() {
        return Collections.unmodifiableList(annotations);
    }

    public void delete(T annotation) {
        annotations.remove(annotation);
    }

    public void deleteAll() {
        annotations.clear();
    }

    public void onDestroy() {
        annotations.clear();
    }
}
