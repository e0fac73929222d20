/*
 * Binds the rows of a single- or multi-choice dialog list, taking items, selection, disabled
 * indices, tint, color, typeface and item ids from the dialog's dialogBuilder. Each bind sets the
 * control's checked and enabled state and the row text, then reorders control and text to suit the
 * alignment and layout direction. Clicks and long clicks on a row go through the view holder to
 * the adapter's ItemClickListener with the position and item text.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.tint.WidgetTinter;

import com.afollestad.materialdialogs.R;

import util.Utils;

class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {

    /**
     * The long-click path returns this value to mark the event consumed; the click path ignores
     * it.
     */
    interface ItemClickListener {
        boolean onItemEvent(MaterialDialog dialog, View view, int which, CharSequence text, boolean longPress);
    }

    /**
     * The dialog whose dialogBuilder supplies the list data; the list type and multi-choice
     * selection are read from the dialog itself.
     */
    private final MaterialDialog builder;
    @LayoutRes
    private final int layoutId;
    /**
     * Read once in the constructor, so later changes to the builder's alignment do not reach an
     * existing adapter.
     */
    private final GravityEnum alignment;
    private ItemClickListener listener;

    @TargetApi(17)
    private boolean isRtl() {
        // Configuration.getLayoutDirection needs API 17, hence the target annotation.
        return this.builder.getView().getContext().getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    @TargetApi(17)
    private void arrangeItemViews(ViewGroup vg) {
        final LinearLayout vgCasted = (LinearLayout) vg;
        vgCasted.setGravity(alignment.getGravity() | Gravity.CENTER_VERTICAL);

        if (vg.getChildCount() == 2) {
            if (alignment == GravityEnum.END && !isRtl()
                    && vg.getChildAt(0) instanceof CompoundButton) {
                final CompoundButton cb = (CompoundButton) vgCasted.getChildAt(0);
                vgCasted.removeView(cb);
                // After removing the control, the text view has moved to index 0.
                final TextView controlTv = (TextView) vgCasted.getChildAt(0);
                vgCasted.removeView(controlTv);
                // Swapping left and right padding mirrors the spacing for the text's new side.
                controlTv.setPadding(
                        controlTv.getPaddingRight(),
                        controlTv.getPaddingTop(),
                        controlTv.getPaddingLeft(),
                        controlTv.getPaddingBottom());
                vgCasted.addView(controlTv);
                vgCasted.addView(cb);
            } else if (alignment == GravityEnum.START && isRtl()
                    && vg.getChildAt(1) instanceof CompoundButton) {
                final CompoundButton cb = (CompoundButton) vgCasted.getChildAt(1);
                vgCasted.removeView(cb);
                final TextView controlTv = (TextView) vgCasted.getChildAt(0);
                vgCasted.removeView(controlTv);
                controlTv.setPadding(
                        controlTv.getPaddingRight(),
                        controlTv.getPaddingTop(),
                        controlTv.getPaddingLeft(),
                        controlTv.getPaddingBottom());
                // Control first, then text: the reverse of the END branch.
                vgCasted.addView(cb);
                vgCasted.addView(controlTv);
            }
        }
    }

    ChoiceAdapter(MaterialDialog builder, @LayoutRes int layoutId) {
        this.builder = builder;
        this.layoutId = layoutId;
        this.alignment = builder.dialogBuilder.alignment;
    }

    @Override
    public void onBindViewHolder(final ChoiceViewHolder holder, final int index) {
        View itemView = holder.itemView;

        // Only the control is disabled; the row itself stays clickable and still reports clicks.
        boolean disabled = Utils.isDisabled(index, this.builder.dialogBuilder.disabledIndices);
        // List types other than SINGLE and MULTI leave the control untouched.
        switch (this.builder.listType) {
            case SINGLE:
                RadioButton radio = (RadioButton) holder.control;
                // Checked only when the index equals selectedIndex, so an out-of-range
                // selectedIndex checks no row.
                boolean selected = builder.dialogBuilder.selectedIndex == index;
                // An explicit tint list takes precedence over widgetColor.
                if (builder.dialogBuilder.widgetTint != null) {
                    WidgetTinter.setRadioButtonTint(radio, builder.dialogBuilder.widgetTint);
                } else WidgetTinter.tintRadioButton(radio, builder.dialogBuilder.widgetColor);
                radio.setChecked(selected);
                radio.setEnabled(!disabled);
                break;
            case MULTI:
                CheckBox checkBox = (CheckBox) holder.control;
                // Multi-choice state lives in the dialog's selectedIndices, not in dialogBuilder.
                boolean checked = builder.selectedIndices.contains(index);
                if (builder.dialogBuilder.widgetTint != null) {
                    WidgetTinter.setCheckBoxTint(checkBox, builder.dialogBuilder.widgetTint);
                } else WidgetTinter.tintCheckBox(checkBox, builder.dialogBuilder.widgetColor);
                checkBox.setChecked(checked);
                checkBox.setEnabled(!disabled);
                break;
        }

        holder.titleView.setText(builder.dialogBuilder.items.get(index));
        holder.titleView.setTextColor(builder.dialogBuilder.itemColor);
        builder.applyTypeface(holder.titleView, builder.dialogBuilder.typeface);

        ViewGroup vg = (ViewGroup) itemView;
        arrangeItemViews(vg);

        // When itemIds is set, ids are assigned on every bind because rows are recycled; rows past
        // the end of itemIds get -1, View.NO_ID.
        if (builder.dialogBuilder.itemIds != null) {
            if (index < builder.dialogBuilder.itemIds.length) {
                itemView.setId(builder.dialogBuilder.itemIds[index]);
            } else {
                itemView.setId(-1);
            }
        }

        // The control's own background is removed, leaving the ripple set on the row in
        // onCreateViewHolder.
        if (vg.getChildCount() == 2) {
            if (vg.getChildAt(0) instanceof CompoundButton) {
                vg.getChildAt(0).setBackground(null);
            } else if (vg.getChildAt(1) instanceof CompoundButton) {
                vg.getChildAt(1).setBackground(null);
            }
        }
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        Utils.setRipple(v, builder.getContext());
        return new ChoiceViewHolder(v, this);
    }

    @Override
    public int getItemCount() {
        // A null item list gives an empty list.
        return builder.dialogBuilder.items != null ? builder.dialogBuilder.items.size() : 0;
    }

    void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up md_control and md_title once and listens for clicks and long clicks on the whole
     * row.
     */
    static class ChoiceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        final ChoiceAdapter adapter;
        final CompoundButton control;
        final TextView titleView;

        ChoiceViewHolder(View itemView, ChoiceAdapter adapter) {
            super(itemView);
            this.control = (CompoundButton) itemView.findViewById(R.id.md_control);
            this.titleView = (TextView) itemView.findViewById(R.id.md_title);
            this.adapter = adapter;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            CharSequence text = null;
            // NO_POSITION covers a row whose item was removed or is not yet laid out, so such
            // clicks are dropped.
            if (adapter.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The text stays null when the position is past the end of items.
                if (adapter.builder.dialogBuilder.items != null
                        && getAdapterPosition() < adapter.builder.dialogBuilder.items.size()) {
                    text = adapter.builder.dialogBuilder.items.get(getAdapterPosition());
                }
                adapter.listener.onItemEvent(adapter.builder, v, getAdapterPosition(), text, false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            CharSequence text = null;
            if (adapter.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (adapter.builder.dialogBuilder.items != null
                        && getAdapterPosition() < adapter.builder.dialogBuilder.items.size()) {
                    text = adapter.builder.dialogBuilder.items.get(getAdapterPosition());
                }
                return adapter.listener.onItemEvent(adapter.builder, v, getAdapterPosition(), text, true);
            }
            // With no listener or no position, the long click is left unconsumed.
            return false;
        }
    }
}
