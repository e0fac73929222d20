// Stand-in for Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.Layer): keeps its id and the
// properties set; draws nothing.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    public final String id;
    public final Map<String, Object> properties = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
    }
}
