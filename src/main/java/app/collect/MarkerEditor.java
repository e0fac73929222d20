/*
 * Builds the add/edit dialog for a collected marker. setUp inflates a form with title,
 * description, read-only coordinates and a color radio group, and wires its own cancel and confirm
 * views. showNewMarkerDialog and showMarkerDialog create a new MapMarker from the form and pass it
 * to a SaveCallback. showEditMarkerDialog writes the form back into an existing marker and saves
 * it through MarkDao. Each show call uses its own MarkerEditor, whose input fields its confirm
 * callback reads.
 */
package app.collect;

import app.support.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.online.MapMarker;

import app.core.LocationHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.storage.MarkDao;
import app.map.ToastHelper;

/**
 * 收藏点编辑
 */
public class MarkerEditor {

    /**
     * Numeric color code taken from setUp's argument and updated by onColorChecked. An unlisted
     * code checks no button and stays as given until the user picks a color.
     */
    private int colorType;

    private EditText titleInput;

    private EditText descInput;

    /**
     * Built in setUp; onCancel dismisses it and onConfirm passes it to the callback.
     */
    private MaterialDialog dialog;

    /**
     * Uses the same code-to-button mapping as setUp, so a saved code reopens with the same button
     * checked. Unlisted ids leave colorType unchanged.
     */
    private void onColorChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbOrange:
                this.colorType = 9001;
                break;
            case R.id.rbRed:
                this.colorType = 9002;
                break;
            case R.id.rbBlue:
                this.colorType = 9003;
                break;
            case R.id.rbGreen:
                this.colorType = 9004;
                break;
            case R.id.rbMaroon:
                this.colorType = 9005;
                break;
            case R.id.rbGrey:
                this.colorType = 9006;
                break;
        }
    }

    private void onCancel(View v) {
        this.dialog.dismiss();
    }

    /**
     * The confirm view is a plain view inside the custom layout, not a dialog action button, so it
     * calls the callback itself with POSITIVE.
     */
    private void onConfirm(MaterialDialog.SingleButtonCallback callback, View v) {
        callback.onClick(this.dialog, DialogAction.POSITIVE);
    }

    /**
     * Returning true closes the dialog; returning false keeps it open with the user's input.
     */
    public interface SaveCallback {
        boolean save(MapMarker mapMarker);
    }

    /**
     * Opens with an empty title, which selects the new-marker heading, and color code 9001, which
     * checks the orange button.
     */
    public static void showNewMarkerDialog(Context context, double longitude, double latitude, int coordinateType, SaveCallback callback) {
        showMarkerDialog(context, longitude, latitude, "", coordinateType, 9001, callback);
    }

    /**
     * The title argument pre-fills the form; the description always starts empty.
     */
    public static void showMarkerDialog(Context context, double longitude, double latitude, String title, int coordinateType, int colorType, SaveCallback callback) {
        final MarkerEditor editor = new MarkerEditor();
        editor.setUp(context, longitude, latitude, title, "", colorType, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String title = editor.titleInput.getText().toString();
                String desc = editor.descInput.getText().toString();
                // An empty title shows the input's hint text as a toast and keeps the dialog open.
                if (TextUtils.isEmpty(title)) {
                    ToastHelper.makeText(App.getInstance(), editor.titleInput.getHint(), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                MapMarker mapMarker = new MapMarker();
                mapMarker.setTitle(title);
                mapMarker.setDesc(desc);
                mapMarker.setCoordinateType(coordinateType);
                mapMarker.setLongitude(longitude);
                mapMarker.setLatitude(latitude);
                mapMarker.setColorType(editor.colorType);
                mapMarker.setTime(System.currentTimeMillis());
                // The id is the creation time in milliseconds written as a decimal string, so time
                // and id hold the same value.
                mapMarker.setId(String.valueOf(mapMarker.getTime()));
                if (callback.save(mapMarker)) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * The marker is edited in place: coordinates, coordinate type, id and time are left as they
     * were.
     */
    public static void showEditMarkerDialog(Context context, MapMarker mapMarker, Runnable onSaved) {
        final MarkerEditor editor = new MarkerEditor();
        editor.setUp(context, mapMarker.getLongitude(), mapMarker.getLatitude(), mapMarker.getTitle(), mapMarker.getDesc(), mapMarker.getColorType(), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String title = editor.titleInput.getText().toString();
                String desc = editor.descInput.getText().toString();
                // In this edit flow an empty title is ignored silently, and the dialog stays open.
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                mapMarker.setTitle(title);
                mapMarker.setDesc(desc);
                mapMarker.setColorType(editor.colorType);
                dialog.dismiss();
                // Saves on the calling thread after dismissing; onSaved runs last.
                MarkDao.getInstance(App.getInstance()).saveMarker(mapMarker);
                ToastHelper.makeText(App.getInstance(), 2131820639, Toast.LENGTH_SHORT)
                        .show();
                if (onSaved != null) {
                    onSaved.run();
                }
            }
        });
    }

    /**
     * Must run before the confirm callback can fire, because the callbacks read titleInput and
     * descInput set here.
     */
    public void setUp(Context context, double longitude, double latitude, String title, String desc, int colorType, MaterialDialog.SingleButtonCallback callback) {
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(context).inflate(2131492947, null);
        this.titleInput = dialogView.findViewById(R.id.inputName);
        this.descInput = dialogView.findViewById(R.id.inputDesc);
        TextView tvLongitude = dialogView.findViewById(R.id.tvLongitude);
        TextView tvLatitude = dialogView.findViewById(R.id.tvLatitude);
        tvLongitude.setText(context.getString(2131820629, LocationHelper.formatDms(longitude)));
        tvLatitude.setText(context.getString(2131820631, LocationHelper.formatDms(latitude)));
        this.titleInput.setText(title);
        this.descInput.setText(desc);
        this.colorType = colorType;
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rgGroup);
        switch (this.colorType) {
            case 9001:
                radioGroup.check(R.id.rbOrange);
                break;
            case 9002:
                radioGroup.check(R.id.rbRed);
                break;
            case 9003:
                radioGroup.check(R.id.rbBlue);
                break;
            case 9004:
                radioGroup.check(R.id.rbGreen);
                break;
            case 9005:
                radioGroup.check(R.id.rbMaroon);
                break;
            case 9006:
                radioGroup.check(R.id.rbGrey);
                break;
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onColorChecked(group, checkedId);
        });
        dialogView.findViewById(R.id.tvCancel).setOnClickListener((v) -> {
            onCancel(v);
        });
        dialogView.findViewById(R.id.tvConfirm).setOnClickListener((v) -> {
            onConfirm(callback, v);
        });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.titleColor(Color.BLACK);
        // Chooses between two heading resources by whether the given title is empty, so new and
        // edited markers get different headings.
        builder.title(TextUtils.isEmpty(title) ? 2131820627 : 2131820638);
        builder.customView(dialogView, false);
        // Not cancelable, so back and outside touches do nothing. Only the cancel view, or a
        // confirm that dismisses, closes it.
        builder.cancelable(false);
        builder.backgroundColor(Color.WHITE);
        this.dialog = builder.build();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(context, 6));
        gradientDrawable.setColor(Color.WHITE);
        this.dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        this.dialog.show();
    }

}
