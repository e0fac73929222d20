/*
 * Wraps an AlertDialog.Builder around one ColorPickerView and one EditText, both made up front so
 * the setter methods can configure them before build(). build() lays them out and, when
 * showColorEdit is on, links the two views in both directions. Focus decides which side drives:
 * the picker updates the text only while the field is unfocused, and the text updates the picker
 * only while it is focused, so neither update echoes back.
 */
package picker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds a colour picker dialog: a ColorPickerView wheel and, if asked, a hex field. The positive
 * button hands the chosen colour to its listener.
 */
public class ColorDialogBuilder {

    /**
     * allColors carries only the selected colour, as a one-element array.
     */
    public interface ColorPickerClickListener {
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final Context context;
    private final ColorPickerView pickerView;
    private final EditText colorEdit;
    private boolean showColorEdit;

    private ColorDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        colorEdit = new EditText(context);
        colorEdit.setSingleLine(true);
        // Nine characters fit the longest form toHex writes, "#AARRGGBB".
        colorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    /**
     * The hex field is filled here even if it is never shown, so it is ready if showColorEdit is
     * turned on before build().
     */
    public ColorDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color, false);
        colorEdit.setText(toHex(color));
        return this;
    }

    public ColorDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        pickerView.setRenderer(wheelType);
        return this;
    }

    public ColorDialogBuilder density(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorDialogBuilder setOnColorChangedListener(ColorPickerView.OnColorChangedListener listener) {
        pickerView.addOnColorChangedListener(listener);
        return this;
    }

    public ColorDialogBuilder setOnColorSelectedListener(ColorPickerView.OnColorSelectedListener listener) {
        pickerView.addOnColorSelectedListener(listener);
        return this;
    }

    public ColorDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        // The colour is read from the picker when the button is pressed, not when the listener is
        // set.
        builder.setPositiveButton(text, (dialog, which) -> {
            int color = pickerView.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public ColorDialogBuilder showColorEdit(boolean show) {
        this.showColorEdit = show;
        return this;
    }

    /**
     * The picker has no alpha slider, so this only keeps the call.
     */
    public ColorDialogBuilder showAlphaSlider(boolean show) {
        return this;
    }

    public ColorDialogBuilder setColorEditTextColor(int color) {
        colorEdit.setTextColor(color);
        return this;
    }

    public AlertDialog build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, for example 32 px at density 2.0; the bottom padding is 0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(pickerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (showColorEdit) {
            layout.addView(colorEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Registered only in build() and only with the field shown, so picker changes reach
            // the text only while the user is not typing in it.
            pickerView.addOnColorChangedListener(color -> {
                if (!colorEdit.hasFocus()) {
                    colorEdit.setText(toHex(color));
                }
            });
            colorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits made by setText from the picker listener happen while the field is
                    // unfocused, so they return here and are not fed back to the picker.
                    if (!colorEdit.hasFocus()) {
                        return;
                    }
                    try {
                        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
                        // IllegalArgumentException for anything else, such as a half-typed
                        // "#FF00".
                        pickerView.setColor(Color.parseColor(s.toString()), true);
                    } catch (IllegalArgumentException ignored) {
                        // Not a full colour yet; keep the last one.
                    }
                }
            });
        }
        builder.setView(layout);
        return builder.create();
    }

    private static String toHex(int color) {
        // Writes all 32 bits as eight upper-case hex digits, alpha first, so opaque red 0xFFFF0000
        // gives "#FFFF0000"; a negative int prints as its unsigned value.
        return String.format("#%08X", color);
    }
}
