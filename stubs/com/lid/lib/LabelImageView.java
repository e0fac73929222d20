// Stand-in for linger1216's LabelView library (com.lid.lib.LabelImageView), which Maven Central
// does not serve: an ImageView that keeps the label colour it is given (the corner label itself
// is not drawn).
package com.lid.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LabelImageView extends ImageView {
    private int labelBackgroundColor;

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelBackgroundColor(int color) {
        labelBackgroundColor = color;
    }

    public int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }
}
