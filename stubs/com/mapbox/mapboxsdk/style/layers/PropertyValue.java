// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.PropertyValue): a layer
// property's name and value.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
