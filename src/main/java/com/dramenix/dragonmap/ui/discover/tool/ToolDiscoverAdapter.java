/*
 * Expandable list of tool categories, each row having a tinted header and a flow layout of tool
 * chips. The expanded and animating states live on each ToolCategory, so recycled rows rebind to
 * the right state. The adapter is the click listener for both headers and chips and tells them
 * apart by view id. Header clicks toggle a category with a fade, an arrow rotation and a bounds
 * transition. Chip clicks open the tool and record it in history.
 */
package com.dramenix.dragonmap.ui.discover.tool;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import app.dialog2.ListBaseAdapter;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.widget.AutoFlowLayout;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.model.tool.ToolCategory;
import com.google.android.material.chip.Chip;

import java.util.List;

import toolbox.ToolManager;

public class ToolDiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Activity activity;
    private List<ToolCategory> categories;

    public ToolDiscoverAdapter(Activity view, List<ToolCategory> toolCategories) {
        this.categories = toolCategories;
        this.activity = view;
    }

    /**
     * End action of the expand fade. It only clears the animating flag, which lets the header
     * accept clicks again.
     */
    private static void resetAnimating(ToolCategory group) {
        group.setAnimating(false);
    }

    /**
     * End action of the collapse fade. The layout is removed only after it has faded to alpha 0,
     * then the header is unlocked.
     */
    private static void hideAndResetAnimating(View view, ToolCategory group) {
        view.setVisibility(View.GONE);
        group.setAnimating(false);
    }

    /**
     * The tint is applied to the drawable the ImageView already holds, so the image must be set
     * first. onBindViewHolder sets the icon resource before tinting it.
     */
    private void tintImage(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        DrawableCompat.setTint(drawable, color);
        imageView.setImageDrawable(drawable);
    }

    public int getItemCount() {
        return this.categories.size();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView arrow;
        private ViewGroup header;
        private ImageView icon;
        private TextView title;
        private AutoFlowLayout toolsLayout;

        public CategoryViewHolder(View view) {
            super(view);
            this.header = view.findViewById(R.id.header);
            this.icon = view.findViewById(R.id.icon);
            this.title = view.findViewById(R.id.title);
            this.arrow = view.findViewById(R.id.arrow);
            this.toolsLayout = view.findViewById(R.id.tools_layout);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        ToolCategory category = this.categories.get(position);
        holder.title.setText(category.getNameResId());
        holder.title.setTextColor(category.getNameColor());
        holder.icon.setImageResource(category.getIconResId());
        this.tintImage(holder.icon, category.getNameColor());
        this.tintImage(holder.arrow, category.getNameColor());
        // Rotation, visibility and alpha are set directly from the stored state without animation,
        // which also resets a recycled row that was mid-animation.
        holder.arrow.setRotation(category.isExpand() ? 90.0f : 0.0f);
        holder.toolsLayout.setVisibility(category.isExpand() ? View.VISIBLE : View.GONE);
        holder.toolsLayout.setAlpha(category.isExpand() ? 1.0f : 0.0f);
        // A new ListBaseAdapter is created on each bind. Every chip carries its Tool as a tag and
        // routes clicks to onClick.
        holder.toolsLayout.setAdapter(new ListBaseAdapter(category.getToolList()) {

            @Override
            public View getView(int index) {
                View root = LayoutInflater.from(App.getInstance()).inflate(R.layout.discover_tool_chip, null);
                Chip chip = root.findViewById(R.id.chip);
                Tool t = category.getToolList().get(index);
                chip.setText(t.getNameResId());
                chip.setTag(t);
                chip.setOnClickListener(ToolDiscoverAdapter.this::onClick);
                return root;
            }
        });
        // The header stores the row views and its bind-time position as tags, so onClick can reach
        // them without the holder.
        holder.header.setTag(R.id.tag_parent, holder.itemView);
        holder.header.setTag(R.id.arrow, holder.arrow);
        holder.header.setTag(R.id.tools_layout, holder.toolsLayout);
        holder.header.setTag(position);
        holder.header.setOnClickListener(this);
    }

    /**
     * For a header, clicks are ignored while the category is animating; for example, a second tap
     * during the fade does nothing. The state is flipped before the animation direction is chosen.
     * When expanding, the layout becomes visible first so the fade-in can be seen.
     * beginDelayedTransition animates the row's bounds as its layout changes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chip: {
                Tool model = (Tool) view.getTag();
                model.gotoTarget(activity);
                ToolManager.getInstance().addHistory(model.getId());
                break;
            }
            case R.id.header: {
                ToolCategory group = categories.get((Integer) view.getTag());
                if (group.isAnimating()) {
                    return;
                }
                View parent = (View) view.getTag(R.id.tag_parent);
                group.setExpand(!group.isExpand());
                View chipParent = (View) view.getTag(R.id.tools_layout);
                View arrow = (View) view.getTag(R.id.arrow);
                arrow.animate().rotation(group.isExpand() ? 90.0f : 0.0f).start();
                if (group.isExpand()) {
                    chipParent.setVisibility(View.VISIBLE);
                    chipParent.animate().alpha(1.0f).withEndAction(() -> resetAnimating(group));
                } else {
                    chipParent.animate().alpha(0.0f).withEndAction(() -> hideAndResetAnimating(chipParent, group));
                }
                group.setAnimating(true);
                TransitionManager.beginDelayedTransition((ViewGroup) parent, new ChangeBounds());
                break;
            }
            default:
                break;
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_tool_category, viewGroup, false));
    }
}
