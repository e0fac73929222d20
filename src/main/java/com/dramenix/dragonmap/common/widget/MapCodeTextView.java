package com.dramenix.dragonmap.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dramenix.dragonmap.R;

/**
 * The small credit line under a map. The Mapbox map turns its own logo and attribution off, so
 * this line names the map data's sources instead.
 */
public class MapCodeTextView extends AppCompatTextView {

    public MapCodeTextView(Context context) {
        super(context);
    }

    public MapCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the map data credit, or clears it when false.
     */
    public void setMapCodeText(boolean show) {
        setText(show ? getContext().getString(R.string.map_code_text) : "");
    }
}
