// Stand-in for Mapbox Maps SDK v10's scale bar plugin: keeps its position and margins.
package com.mapbox.maps.plugin.scalebar;

public class ScaleBarPlugin {
    private int position;
    private float marginLeft;
    private float marginBottom;
    private float marginTop;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }
}
