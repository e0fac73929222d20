// Stand-in for Mapbox Maps SDK v10's AnnotationConfig.
package com.mapbox.maps.plugin.annotation;

public class AnnotationConfig {
}
