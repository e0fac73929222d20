/*
 * Binds a list of GossipImage entries to grid cells and shows the selection indicator only on the
 * cell whose position equals GossipManager's selected index. The adapter is the click and
 * long-click listener for every cell, and it finds the entry through the position stored in the
 * view's tag. A tap on the plus entry posts GossipPlusClickedEvent; a tap on any other entry
 * stores it as the selection and posts GossipImageHolder. A long press on a local image asks for
 * confirmation, then removes the image through GossipManager, reloads the list from it and posts
 * the new first entry.
 */
package com.dramenix.dragonmap.ui.home.source.tool.gossip;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import gossip.GossipManager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.event.GossipImageHolder;
import app.event.GossipPlusClickedEvent;
import app.map.ToastHelper;
import app.support.AppUtils;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.gossip.GossipImage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GossipListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * setImages keeps the caller's list reference rather than copying it, so getItemCount and
     * every lookup read that list directly.
     */
    private List<GossipImage> images;

    public GossipListAdapter() {
        images = new ArrayList<>();
    }

    public void setImages(List<GossipImage> images) {
        this.images = images;
        // A full refresh is used because the new list may differ in both length and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GossipViewHolder vh = (GossipViewHolder) holder;
        GossipImage image = images.get(position);

        // The flags are checked in order. For a resource entry the path value is cast to an int
        // resource id. For a local entry its string form is loaded by Glide with the disk cache
        // disabled.
        if (image.isResImg()) {
            vh.imageView.setImageResource((int) image.getImagePath());
        } else if (image.isPlus()) {
            vh.imageView.setImageResource(R.drawable.selector_fragment_gossip_add);
        } else if (image.isLocal()){
            Glide.with(App.getInstance()).load(image.getImagePath().toString()).diskCacheStrategy(DiskCacheStrategy.NONE).into(vh.imageView);
        }

        // Each bind reads the global selection again, so a later notifyDataSetChanged is enough to
        // move the indicator between cells.
        if (GossipManager.getInstance().getSelectedIndex() == position) {
            vh.indicator.setVisibility(View.VISIBLE);
        } else {
            vh.indicator.setVisibility(View.GONE);
        }

        vh.itemView.setOnClickListener(this);
        vh.itemView.setOnLongClickListener(this);
        // The tag is refreshed on every bind, so a recycled view always carries its current
        // position for onClick and onLongClick.
        vh.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        GossipImage image = images.get(position);
        // GossipSwitchActivity receives this event and opens the camera/album chooser.
        if (image.isPlus()) {
            // 点击了加号
            EventBus.getDefault().post(new GossipPlusClickedEvent());
        } else {
            // 变更选定项
            GossipManager.getInstance().setSelectedIndex(position);
            // GossipSwitchActivity finishes when it receives this event, so choosing an image also
            // closes the screen.
            EventBus.getDefault().post(new GossipImageHolder(image));
            // Every cell is rebound, so the old selected cell hides its indicator and the new one
            // shows it.
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_gossip_sw, parent, false);
        return new GossipViewHolder(view);
    }

    @Override
    public boolean onLongClick(View view) {
        int position = (int) view.getTag();
        GossipImage image = images.get(position);
        // Returning false leaves the long press unconsumed, so only locally imported images can be
        // deleted.
        if (!image.isLocal()) {
            return false;
        }

        // 询问是否删除自定义的Gossip
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // autoDismiss(false) is set on the dialog, so each button must dismiss the dialog
                // itself here.
                switch (which) {
                    case POSITIVE:
                        GossipManager.getInstance().removeImage(image.getImagePath().toString());
                        dialog.dismiss();
                        // The list is fetched again from GossipManager after removal, so positions
                        // and the selection indicator match the manager's state.
                        setImages(GossipManager.getInstance().getImages());
                        ToastHelper.makeText(App.getInstance(), "删除成功", Toast.LENGTH_SHORT).show();
                        // The first remaining entry is announced as the current image, which also
                        // closes GossipSwitchActivity.
                        EventBus.getDefault().post(new GossipImageHolder(images.get(0)));
                        break;
                    case NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        // The dialog needs the activity that hosts the cell view. With
        // canceledOnTouchOutside(false), it can only be closed through its two buttons.
        MaterialDialog dialog = new MaterialDialog.Builder(AppUtils.getActivityFromView(view))
                .theme(Theme.LIGHT)
                .title("删除罗盘")
                .content("确定要删除这个罗盘吗？")
                .positiveText("删除")
                .negativeText(2131820614)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .onPositive(callback)
                .onNegative(callback)
                .build();

        // Replaces the dialog window's background with a white rectangle whose corners are rounded
        // to 6dp.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(App.getInstance(), 6));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);
        dialog.show();
        // Returning true consumes the long press, so the ordinary click handler does not also
        // fire.
        return true;
    }

    /**
     * Holds the cell's image view and its selection indicator so that each bind avoids calling
     * findViewById.
     */
    private class GossipViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private ImageView indicator;

        public GossipViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.working_image);
            indicator = itemView.findViewById(R.id.indicator_selected);
        }
    }
}
