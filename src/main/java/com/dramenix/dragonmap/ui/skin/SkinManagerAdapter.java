/*
 * Feeds a skin list into a grid of preview cells and handles taps on them. Each bound cell carries
 * its Skin as the view tag, and one adapter-wide listener reads it back. For a non-VIP user, a
 * skin not yet bought opens BuySkinDialog. Otherwise the skin becomes current and a
 * SkinChangedEvent is posted. Both paths log the tapped skin's package name.
 */
package com.dramenix.dragonmap.ui.skin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.SkinChangedEvent;
import com.dramenix.dragonmap.model.skin.Skin;
import com.dramenix.dragonmap.model.skin.SkinManager;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.lid.lib.LabelImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SkinManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<Skin> items;

    @Override
    public int getItemCount() {
        // A null list, as before setItems is called, counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkinHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skin, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Skin item = items.get(position);

        SkinHolder skinHolder = (SkinHolder) holder;
        // The tag is how onClick finds which skin was tapped, since one listener serves every
        // cell.
        skinHolder.itemView.setTag(item);
        skinHolder.itemView.setOnClickListener(this);

        skinHolder.previewImage.setImageResource(item.getSkinPreview());
        skinHolder.label.setLabelBackgroundColor(ContextCompat.getColor(skinHolder.itemView.getContext(), R.color.label_checked));
        // Only the current skin's cell shows the checked label; every other cell hides it with
        // GONE.
        skinHolder.label.setVisibility(item.isCurrentSkin(App.getInstance()) ? View.VISIBLE : View.GONE);
    }

    /**
     * This swaps the list reference without notifying, so the caller must refresh the adapter.
     */
    public void setItems(List<Skin> items) {
        this.items = items;
    }

    @Override
    public void onClick(View view) {
        Skin skin = (Skin) view.getTag();

        final Context context = view.getContext();

        // VIP users skip the purchase dialog even for skins they have not bought.
        if (!skin.isBuy() && !UserProxy.getInstance().isVip()) {
            // 未解锁且不是vip
            BuySkinDialog dialog = BuySkinDialog.newInstance(view.getContext(), skin);
            dialog.show();
        } else {
            SkinManager.setCurrentSkin(context, skin.getPackageName());
            // 发送皮肤改变事件
            EventBus.getDefault().post(new SkinChangedEvent());
        }

        // 埋点
        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_SKIN, "skinName", skin.getPackageName());
    }

    protected static class SkinHolder extends RecyclerView.ViewHolder {

        private ImageView previewImage;

        private LabelImageView label;

        public SkinHolder(View itemView) {
            super(itemView);

            previewImage = (ImageView) itemView.findViewById(R.id.img);
            label = (LabelImageView) itemView.findViewById(R.id.label);
        }
    }
}
