/*
 * Lists the online map sources as checkboxes followed by one footer row with a create button and a
 * full-screen button, keeping the checked choice in the shared OtherSourceManager singleton.
 * Binding reads the checked position from the manager. A tap writes it back, rebinds every row and
 * posts an OtherSourceChangedEvent. A long press on a non-default source opens a dialog to edit,
 * delete or share it as a QR code. Both view holders register the adapter itself as their
 * listener, so the two handlers tell rows apart by view id and by the position stored in the
 * checkbox tag.
 */
package com.dramenix.dragonmap.ui.home.map;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.event.OtherSourceChangedEvent;

import app.map.QrCodeShare;
import app.map.ToastHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.ui.home.source.OtherSourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OtherSourceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Raw list because it mixes OtherMapSource entries with the boxed footer marker, which
     * setSources always appends last; an empty input therefore gives one row, the footer at
     * position 0.
     */
    private List sources = new ArrayList<>();

    public OtherSourceListAdapter(List<OtherMapSource> sources) {
        setSources(sources);
    }

    /**
     * Replaces the contents in place rather than the list reference, then redraws every row.
     */
    public void setSources(List<OtherMapSource> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
        // the last entry stands for the footer row
        this.sources.add(TYPE_ITEM_FOOTER);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, which relies on setSources adding the marker at
        // the end.
        if (position == sources.size() - 1) {
            return TYPE_ITEM_FOOTER;
        } else {
            return TYPE_ITEM_CHECKBOX;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_ITEM_CHECKBOX) {
            CheckBoxViewHolder holder = (CheckBoxViewHolder) viewHolder;
            OtherMapSource item = (OtherMapSource) sources.get(position);
            // The row is checked when its position equals the manager's stored index, so the
            // highlight tracks positions, not source identity.
            holder.checkBox.setChecked(position == OtherSourceManager.getInstance().getCheckedPosition());
            holder.checkBox.setText(item.getTitle());
            // The position in the tag is what onClick and onLongClick read to find the source.
            holder.checkBox.setTag(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Footer buttons are matched by id; any other view is taken to be a checkbox carrying its
        // position tag.
        if (v.getId() == R.id.create) {
            // Passing null opens the create screen with no source to edit.
            CreateOtherSourceActivity.start(v.getContext(), null);
        } else if (v.getId() == R.id.fullscreen) {
            FullScreenActivity.openSysMapSource(v.getContext());
        } else {
            int index = (int) v.getTag();
            OtherSourceManager.getInstance().setCheckedPosition(index);
            // All rows are rebound so the previously checked box is cleared.
            notifyDataSetChanged();
            EventBus.getDefault().post(new OtherSourceChangedEvent());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM_CHECKBOX) {
            return new CheckBoxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_source, parent, false));
        } else {
            return new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_source_footer, parent, false));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Any exception is printed and swallowed, and the method returns true on every path, so a
        // long press is always consumed.
        try {
            int position = (int) v.getTag();
            OtherMapSource mapSource = (OtherMapSource) sources.get(position);
            if (mapSource.isDefault()) {
                ToastHelper.makeText(v.getContext(), "默认图源不可以编辑或删除", Toast.LENGTH_SHORT).show();
            } else {
                Activity activity = AppUtils.getActivityFromView(v);
                MaterialDialog.Builder b = new MaterialDialog.Builder(activity);
                b.theme(Theme.LIGHT);
                b.title("选择操作");
                b.items(Arrays.asList("编辑", "删除", "分享二维码"));
                // The indexes follow the order of the three items above: 0 edit, 1 delete, 2
                // share.
                b.itemsCallback((dialog, itemView, position1, text) -> {
                    switch (position1) {
                        case 0: {
                            CreateOtherSourceActivity.start(v.getContext(), mapSource);
                            break;
                        }
                        case 1: {
                            ToastHelper.makeText(App.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
                            // Removal goes through the manager; this callback does not change the
                            // adapter's own list.
                            OtherSourceManager.getInstance().removeSource(mapSource);
                            break;
                        }
                        case 2: {
                            QrCodeShare.shareMap(AppUtils.getActivityFromView(v), mapSource);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                });

                b.autoDismiss(true);
                // The dialog has to be built before its window exists, so the rounded white
                // background is set between build and show.
                MaterialDialog d = b.build();

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0F));
                gradientDrawable.setColor(Color.WHITE);
                d.getWindow().setBackgroundDrawable(gradientDrawable);
                d.show();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * View type ids returned by getItemViewType; the footer value is also the marker object stored
     * in the list.
     */
    private static final int TYPE_ITEM_CHECKBOX = 1001;
    private static final int TYPE_ITEM_FOOTER = 1002;

    /**
     * Holds one source row; the checkbox gets both the click and the long-click handler.
     */
    private class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setOnClickListener(OtherSourceListAdapter.this);
            checkBox.setOnLongClickListener(OtherSourceListAdapter.this);
        }
    }

    /**
     * Footer row whose two buttons share onClick and are told apart by view id.
     */
    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        private Button addButton;
        private Button fullScreenButton;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.create);
            addButton.setOnClickListener(OtherSourceListAdapter.this);
            fullScreenButton = itemView.findViewById(R.id.fullscreen);
            fullScreenButton.setOnClickListener(OtherSourceListAdapter.this);
        }
    }
}
