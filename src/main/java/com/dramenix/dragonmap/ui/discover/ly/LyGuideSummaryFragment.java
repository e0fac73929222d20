/*
 * Shows one guide's child guides in a grid under a toolbar titled after the selected child, and
 * opens or downloads that child's PDF. The guide arrives as JSON in the arguments, its first child
 * is selected at start, and taps in the grid replace the selection and the toolbar title. The
 * download button opens a downloaded file at once or else goes through a download dialog. Opening
 * always marks the guide as bought before starting the full-screen PDF viewer.
 */
package com.dramenix.dragonmap.ui.discover.ly;

import ads.AdManager;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppUtils;
import app.map.SafeAnalytics;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.ly.LyGuideItem;
import com.dramenix.dragonmap.ui.discover.map.MapDownloadDialog;
import com.dramenix.dragonmap.util.base.JsonUtil;

/**
 * 攻略摘要内容
 */
public class LyGuideSummaryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parent guide parsed from the "map" argument; its children fill the grid.
     */
    private LyGuideItem loadedGuide;

    private ViewGroup rootView;
    private Toolbar toolbar;
    private LyGuideItemAdapter itemAdapter;

    /**
     * Child the button and menu act on. It is set in onCreateView and changed by grid taps, so it
     * is non-null before any click.
     */
    private LyGuideItem selectedItem;

    /**
     * Marks the item as bought, then passes the absolute path of its local file and its title to
     * the viewer.
     */
    private void openGuide(Activity ctx) {
        selectedItem.markBuy();
        FullScreenActivity.openPdfDetails(ctx, selectedItem.getLocalStorageFile().getAbsolutePath(), selectedItem.getTitle());
    }

    /**
     * Four columns: each guide takes one cell and the ad placeholder takes a full row.
     */
    private void setupRecycler() {
        final int headMargin = AppUtils.dp2px(getContext(), 6.0f);
        RecyclerView rvContent = (RecyclerView) rootView.findViewById(R.id.rv_content);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup and the decoration run only at layout time, after the adapter is
                // attached at the end of this method, so the adapter and itemAdapter they read are
                // already set.
                int type = rvContent.getAdapter().getItemViewType(position);
                // the ad placeholder takes the whole row
                if (type == 9980) {
                    return 4;
                }
                return 1;
            }
        });
        rvContent.setLayoutManager(layoutManager);
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Guides at positions 0 to 3 fill the first row of four. They get 1.5 times the
                // 6dp margin on top; for example, 18px at density 3 gives a 27px gap.
                int type = itemAdapter.getItemViewType(position);
                // top spacing for guides in the first row
                if (type == 9981 && position <= 3) {
                    outRect.top = (int) (headMargin * 1.5f);
                }
            }
        });

        // The selection callback sets the toolbar title, so setupToolbar must run before this.
        itemAdapter = new LyGuideItemAdapter(loadedGuide, this::onItemSelected);
        rvContent.setAdapter(itemAdapter);
    }

    private void setupToolbar() {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(selectedItem.getTitle());

        // The host must be a CommonActivity, or this cast throws.
        final CommonActivity toolbarAct = (CommonActivity) getActivity();
        toolbarAct.setSupportActionBar(toolbar);
        toolbarAct.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void onItemSelected(LyGuideItem item) {
        this.selectedItem = item;
        toolbar.setTitle(item.getTitle());
    }

    /**
     * When ok is true the guide opens; when false the selected item's local file is deleted.
     */
    private void onDownloadConfirmed(Activity ctx, boolean ok) {
        if (ok) {
            openGuide(ctx);
        } else {
            selectedItem.getLocalStorageFile().delete();
        }
    }

    private void onRemoveConfirmed(boolean ok) {
        if (ok) {
            openGuide(getActivity());
        }
    }

    public static LyGuideSummaryFragment newInstance(Bundle bundle) {
        LyGuideSummaryFragment fragment = new LyGuideSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        Activity act = AppUtils.getActivityFromView(v);
        if (act == null) {
            return;
        }
        // A downloaded file opens directly. Otherwise the dialog's answer goes to
        // onDownloadConfirmed with the same activity.
        if (selectedItem.isDownloaded()) {
            openGuide(act);
        } else {
            MapDownloadDialog.create(act, selectedItem, ok -> onDownloadConfirmed(act, ok)).reveal();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取参数
        if (getArguments() != null) {
            String guideJsonEncoded = getArguments().getString("map");
            loadedGuide = JsonUtil.fromJson(guideJsonEncoded, LyGuideItem.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ly_fragment_guide_summary, container, false);
        // Needs a non-empty child list; the first child is the initial selection and toolbar
        // title.
        this.selectedItem = loadedGuide.getFileList().get(0);

        SafeAnalytics.onEvent("e_guide_summary_show");

        setupToolbar();
        setupRecycler();

        View btnDownload = rootView.findViewById(R.id.btn_down);
        btnDownload.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the "commonNative" placement used by the grid's ad cell.
        AdManager.clearAd("commonNative");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            // A positive answer in this dialog opens the guide. The call still falls through to
            // the superclass, which returns the result.
            MapDownloadDialog.create(getActivity(), selectedItem, this::onRemoveConfirmed).reveal();
        }
        return super.onOptionsItemSelected(item);
    }
}
