/*
 * Tints widgets to a target color by building ColorStateLists, with the other states using colors
 * resolved from the theme through ThemeUtils. Check boxes and radio buttons share one four-state
 * layout keyed on enabled and checked. Edit texts get a three-state background list plus a cursor
 * recolored through reflection. Seek bars use one flat color. The set methods apply an
 * already-built list.
 */
package app.ui.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.R;

import java.lang.reflect.Field;

import util.ThemeUtils;

public class WidgetTinter {
    /**
     * ColorStateList uses the first matching spec, so order decides the result. A disabled field
     * matches spec 0. An enabled field that is neither pressed nor focused matches spec 1, and
     * both take the R.attr.d color. A focused enabled field fails both, reaches the empty spec and
     * gets targetColor.
     */
    private static ColorStateList buildStateList(@NonNull Context context, @ColorInt int targetColor) {
        int[][] states = new int[3][];
        int disabled = ThemeUtils.resolveColor(context, R.attr.d);
        states[0] = new int[]{-android.R.attr.state_enabled};
        int[] colors = new int[3];
        colors[0] = disabled;
        int disabled2 = ThemeUtils.resolveColor(context, R.attr.d);
        states[1] = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};
        colors[1] = disabled2;
        // The empty spec matches every state, so it must stay last or it would shadow the two
        // specs above it.
        states[2] = new int[0];
        colors[2] = targetColor;
        return new ColorStateList(states, colors);
    }

    // Tints the text cursor through hidden TextView fields via reflection.
    private static void tintCursor(@NonNull EditText ed, @ColorInt int targetColor) {
        try {
            // Reads the resource id of the current cursor drawable, then replaces the editor's
            // cursor drawable array with two tinted copies of it.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            int mCursorDrawableResValue = mCursorDrawableRes.getInt(ed);
            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object editor = mEditor.get(ed);
            Field mCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            mCursorDrawable.setAccessible(true);
            Drawable[] drawables = {
                    ContextCompat.getDrawable(ed.getContext(), mCursorDrawableResValue),
                    ContextCompat.getDrawable(ed.getContext(), mCursorDrawableResValue)
            };
            // SRC_IN keeps each drawable's shape and paints it entirely in targetColor.
            drawables[0].setColorFilter(targetColor, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(targetColor, PorterDuff.Mode.SRC_IN);
            mCursorDrawable.set(editor, drawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void tintCheckBox(@NonNull CheckBox checkBox, @ColorInt int targetColor) {
        int fallbackColor = ThemeUtils.getDisabledColor(checkBox.getContext());
        // With first-match lookup, enabled unchecked gets the R.attr.d color and enabled checked
        // gets targetColor. Both disabled states get the color from ThemeUtils.getDisabledColor.
        int[][] states = new int[][]{
                {android.R.attr.state_enabled, -android.R.attr.state_checked},
                {android.R.attr.state_enabled, android.R.attr.state_checked},
                {-android.R.attr.state_enabled, -android.R.attr.state_checked},
                {-android.R.attr.state_enabled, android.R.attr.state_checked}
        };
        int disabled = ThemeUtils.resolveColor(checkBox.getContext(), R.attr.d);
        int[] colors = new int[]{
                disabled,
                targetColor,
                fallbackColor,
                fallbackColor
        };
        setCheckBoxTint(checkBox, new ColorStateList(states, colors));
    }

    public static void setCheckBoxTint(@NonNull CheckBox checkBox, @NonNull ColorStateList stateList) {
        checkBox.setButtonTintList(stateList);
    }

    public static void tintEditText(@NonNull EditText editText, @ColorInt int targetColor) {
        ColorStateList textFieldStateList = buildStateList(editText.getContext(), targetColor);
        // AppCompatEditText takes the list through its support setter; other EditTexts use the
        // platform setter.
        if (editText instanceof AppCompatEditText) {
            ((AppCompatEditText) editText).setSupportBackgroundTintList(textFieldStateList);
        } else {
            editText.setBackgroundTintList(textFieldStateList);
        }
        // The background tint list does not reach the cursor, so the cursor is tinted separately.
        tintCursor(editText, targetColor);
    }

    public static void tintRadioButton(@NonNull RadioButton radioButton, @ColorInt int targetColor) {
        int fallbackColor = ThemeUtils.getDisabledColor(radioButton.getContext());
        // Same four-state layout and color assignment as tintCheckBox, applied to the radio
        // button's button drawable.
        int[][] states = new int[][]{
                {android.R.attr.state_enabled, -android.R.attr.state_checked},
                {android.R.attr.state_enabled, android.R.attr.state_checked},
                {-android.R.attr.state_enabled, -android.R.attr.state_checked},
                {-android.R.attr.state_enabled, android.R.attr.state_checked}
        };
        int disabled = ThemeUtils.resolveColor(radioButton.getContext(), R.attr.d);
        int[] colors = new int[]{
                disabled,
                targetColor,
                fallbackColor,
                fallbackColor
        };
        setRadioButtonTint(radioButton, new ColorStateList(states, colors));
    }

    public static void setRadioButtonTint(@NonNull RadioButton radioButton, @NonNull ColorStateList stateList) {
        radioButton.setButtonTintList(stateList);
    }

    public static void tintSeekBar(@NonNull SeekBar seekBar, @ColorInt int targetColor) {
        // A single-color list, so thumb and progress show targetColor in every state, including
        // disabled.
        ColorStateList stateList = ColorStateList.valueOf(targetColor);
        seekBar.setThumbTintList(stateList);
        seekBar.setProgressTintList(stateList);
    }
}
