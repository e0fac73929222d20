/*
 * Modal editor for a MapShape's name, description and colors. showDialog copies the shape's
 * current colors into pending hex fields, fills the inflated form and wires the color rows to
 * onClick. onClick opens a color picker, and confirming a pick lands in onColorSelected, which
 * updates the pending hex and the swatch. Only the confirm button writes back to the shape, then
 * dismisses and runs the caller's callback, while cancel just dismisses. Each static entry point
 * builds a fresh instance, so pending state does not carry over between dialogs.
 */
package app.shape;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.util.base.StringUtils;
import com.flask.colorpicker.ColorPickerView;
import com.makeramen.roundedimageview.RoundedImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import picker.ColorDialogBuilder;
import app.map.ToastHelper;
import app.support.AppUtils;

public class ShapeEditDialog implements View.OnClickListener {
    /**
     * Built in showDialog; the dismiss calls in both button handlers rely on it being set.
     */
    private MaterialDialog dialog;
    /**
     * Pending colors, written to the shape only on confirm.
     */
    private String fillColorHex;
    private RoundedImageView fillColorView;
    private String lineColorHex;
    private RoundedImageView lineColorView;
    private String pointColorHex;
    private RoundedImageView pointColorView;
    private MapShape shape;

    private static void onColorPreview(int color) {
    }

    /**
     * A color field starts as the shape's color for that row when the dialog opens, so confirming
     * without a pick keeps it.
     */
    private void onColorSelected(View view, DialogInterface dialogInterface, int color, Integer[] allColors) {
        // Masking with 0xFFFFFF drops alpha before formatting, so 0xFF3366CC becomes #3366CC,
        // while the swatch still gets the full int.
        String hex = String.format("#%06X", Integer.valueOf(color & 16777215));
        switch (view.getId()) {
            case R.id.rl_fill_color /* 2131296968 */:
                this.fillColorHex = hex;
                this.fillColorView.setImageDrawable(new ColorDrawable(color));
                return;
            case R.id.rl_line_color /* 2131296745 */:
                this.lineColorHex = hex;
                this.lineColorView.setImageDrawable(new ColorDrawable(color));
                return;
            case R.id.rl_point_color /* 2131296362 */:
                this.pointColorHex = hex;
                this.pointColorView.setImageDrawable(new ColorDrawable(color));
                return;
            // Any other view id changes nothing.
            default:
                return;
        }
    }

    private static void onColorCancelled(DialogInterface dialogInterface, int which) {
    }

    private void dismissDialog(View view) {
        this.dialog.dismiss();
    }

    public static void showAndAssignCategory(Context context, MapShape mapShape, Runnable runnable) {
        // Passing true makes confirm also set the shape's category to the visible category.
        new ShapeEditDialog().showDialog(context, mapShape, true, runnable);
    }

    public static void show(FragmentActivity activity, MapShape mapShape, Runnable runnable) {
        new ShapeEditDialog().showDialog(activity, mapShape, false, runnable);
    }

    public void showDialog(Context context, MapShape mapShape, boolean saveCategory, Runnable saveRun) {
        shape = mapShape;
        // Seeded from the getters, so colors that were never set start as the MapShape defaults.
        fillColorHex = shape.getFillColor();
        lineColorHex = shape.getLineColor();
        pointColorHex = shape.getPointColor();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_shape, null);
        EditText nameEdit = (EditText) viewGroup.findViewById(R.id.et_in_name);
        EditText descriptionEdit = (EditText) viewGroup.findViewById(R.id.et_in_desc);
        RelativeLayout fillColorRow = (RelativeLayout) viewGroup.findViewById(R.id.rl_fill_color);
        RelativeLayout lineColorRow = (RelativeLayout) viewGroup.findViewById(R.id.rl_line_color);
        RelativeLayout pointColorRow = (RelativeLayout) viewGroup.findViewById(R.id.rl_point_color);
        // Polylines show the line-color row and polygons the line and point rows; every other row
        // keeps the visibility set in the layout.
        if (shape instanceof PolylineShape) {
            lineColorRow.setVisibility(View.VISIBLE);
        } else if (shape instanceof PolygonShape) {
            lineColorRow.setVisibility(View.VISIBLE);
            pointColorRow.setVisibility(View.VISIBLE);
        }
        // A missing name is prefilled as the type label, an underscore and the current millis, for
        // example 面_ followed by the timestamp for a polygon.
        if (StringUtils.isEmptyOrNull(shape.getName())) {
            nameEdit.setText(shape.getTypeLabel() + "_" + System.currentTimeMillis());
        } else {
            nameEdit.setText(shape.getName());
        }
        // An empty or null description shows as blank.
        descriptionEdit.setText(StringUtils.isEmptyOrNull(shape.getDescription()) ? "" : shape.getDescription());
        this.fillColorView = (RoundedImageView) viewGroup.findViewById(R.id.iv_fill_color);
        this.lineColorView = (RoundedImageView) viewGroup.findViewById(R.id.iv_line_color);
        this.pointColorView = (RoundedImageView) viewGroup.findViewById(R.id.iv_point_color);
        this.fillColorView.setImageDrawable(new ColorDrawable(Color.parseColor(shape.getFillColor())));
        this.lineColorView.setImageDrawable(new ColorDrawable(Color.parseColor(shape.getLineColor())));
        this.pointColorView.setImageDrawable(new ColorDrawable(Color.parseColor(shape.getPointColor())));
        // The three rows share this instance's onClick, which tells them apart by view id.
        fillColorRow.setOnClickListener(this);
        lineColorRow.setOnClickListener(this);
        pointColorRow.setOnClickListener(this);
        // Cancel discards pending colors and text edits simply by dismissing.
        viewGroup.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismissDialog(view));
        viewGroup.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String name = nameEdit.getText().toString();
                String description = descriptionEdit.getText().toString();
                // An empty title shows a toast and leaves the dialog open with nothing written to
                // the shape.
                if (StringUtils.isEmptyOrNull(name)) {
                    ToastHelper.makeText(App.getInstance(), "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }
                shape.setName(name);
                shape.setDescription(description);
                if (saveCategory) {
                    shape.setCategory(ShapeCategoryManager.getInstance().getVisibleCategory());
                }
                // Zero means the shape was never saved, so the first confirm stamps the time and
                // later edits keep it.
                if (shape.getCreateTime() == 0) {
                    shape.setCreateTime(System.currentTimeMillis());
                }
                // Each shape type stores only the colors whose rows it shows. A row that was never
                // picked keeps the shape's color.
                if (shape instanceof PointShape) {
                    shape.setFillColor(fillColorHex);
                } else if (shape instanceof PolylineShape) {
                    shape.setFillColor(fillColorHex);
                    shape.setLineColor(lineColorHex);
                } else if (shape instanceof PolygonShape) {
                    shape.setFillColor(fillColorHex);
                    shape.setLineColor(lineColorHex);
                    shape.setPointColor(pointColorHex);
                }
                // Dismissal happens before the callback, so saveRun sees the dialog closed and the
                // shape already updated.
                dialog.dismiss();
                saveRun.run();
            }
        });
        MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(context);
        materialDialogBuilder.theme(Theme.LIGHT);
        materialDialogBuilder.titleColor(Color.BLACK);
        materialDialogBuilder.title("保存");
        materialDialogBuilder.customView(viewGroup, false);
        // With autoDismiss off, closing is left to the explicit dismiss calls in the cancel and
        // confirm handlers.
        materialDialogBuilder.autoDismiss(false);
        materialDialogBuilder.backgroundColor(Color.WHITE);
        dialog = materialDialogBuilder.build();
        // A white drawable with 6dp corners replaces the window background to round the dialog's
        // corners.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dp2px(context, 6.0f));
        gradientDrawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The picker opens on the shape's stored color for the clicked row, not on a pick made
        // earlier in this dialog; an unknown id starts at 0.
        int initialColor = id != R.id.rl_point_color ? id != R.id.rl_line_color ? id != R.id.rl_fill_color ? 0 : Color.parseColor(this.shape.getFillColor()) : Color.parseColor(this.shape.getLineColor()) : Color.parseColor(this.shape.getPointColor());
        // Only the positive button applies a color; the live-selection and negative callbacks do
        // nothing.
        ColorDialogBuilder.with(view.getContext()).setTitle("选择颜色").initialColor(initialColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setOnColorSelectedListener(color -> onColorPreview(color))
                .setPositiveButton("确定", (dialogInterface, color, allColors) -> onColorSelected(view, dialogInterface, color, allColors))
                .setNegativeButton("取消", (dialogInterface, which) -> onColorCancelled(dialogInterface, which))
                .showColorEdit(true).showAlphaSlider(false).setColorEditTextColor(App.getInstance().getResources().getColor(R.color.colorAccent)).build().show();
    }
}
