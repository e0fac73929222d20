/*
 * Shows a dialog listing each title with its required count of right answers. show inflates a
 * layout holding a RecyclerView and fills it through the inner adapter. It then wraps the view in
 * a MaterialDialog built on a themed context and replaces the dialog window's background with a
 * white drawable that has rounded corners. The adapter keeps the list reference it was given and
 * binds one OfficialTitle's name and limit into each row.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.question.OfficialTitle;

import java.util.List;

public class TitleListDialog {
    private MaterialDialog dialog;

    public void show(Context context, List<OfficialTitle> titles) {
        // The layout is inflated without a parent because the dialog builder attaches it as the
        // custom view.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.dialog_title_list, null);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                RecyclerView.VERTICAL, false));
        // Disabling over-scroll removes the edge glow when the list is dragged past its ends.
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        TitleAdapter adapter = new TitleAdapter(titles);
        recyclerView.setAdapter(adapter);
        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(new ContextThemeWrapper(context, R.style.MessageDialogStyle));
        builder.theme(Theme.LIGHT);
        builder.title("");
        // Passing false tells the dialog not to wrap the view in a ScrollView, so scrolling is
        // left to the RecyclerView.
        builder.customView(rootView, false);
        builder.cancelable(true);
        builder.backgroundColor(0xFFFFFFFF);
        dialog = builder.build();
        // The window background is set after build() so the dialog's window exists. This 7dp
        // rounded white drawable takes the place of the backgroundColor given to the builder.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(context, 7.0F));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    /**
     * Because the adapter extends the raw Adapter type, onBindViewHolder receives a plain
     * ViewHolder and has to cast it.
     */
    class TitleAdapter extends RecyclerView.Adapter {
        private List<OfficialTitle> titles;

        public TitleAdapter(List<OfficialTitle> titles) {
            this.titles = titles;
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates TitleViewHolder
            // instances.
            TitleViewHolder vh = (TitleViewHolder) holder;
            OfficialTitle title = titles.get(position);
            vh.titleView.setText(title.getTitle());
            // The limit is formatted through the limit_holder string resource, with the integer
            // limit as its argument.
            vh.limitView.setText(App.getInstance().getString(R.string.limit_holder, title.getLimit()));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row RecyclerView layout
            // params, while leaving the attaching to the RecyclerView.
            return new TitleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_title, viewGroup, false));
        }

        private class TitleViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView, limitView;

            public TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                limitView = itemView.findViewById(R.id.limit);
            }
        }
    }
}
