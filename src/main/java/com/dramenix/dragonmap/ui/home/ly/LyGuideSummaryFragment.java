/*
 * Shows one guide's summary page under a collapsing toolbar: cover, title, update date,
 * description, price state and an action button. The guide arrives as JSON in the "map" argument,
 * and only its first item is used for price, download and opening. The button opens the item
 * directly when it is already downloaded; otherwise it shows the download dialog. On success that
 * dialog's callback refreshes the labels and opens the item, and on failure it deletes the local
 * file. A native ad is shown while the fragment is started and closed when it stops.
 */
package com.dramenix.dragonmap.ui.home.ly;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ads.core.AdHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.ly.LyGuide;
import com.dramenix.dragonmap.model.ly.LyGuideItem;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.home.map.MapDownloadDialog;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.analytics.EventTracker;
import com.dramenix.dragonmap.util.json.JsonUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class LyGuideSummaryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Parsed in onCreate. It stays null if the fragment was created without arguments, which makes
     * onCreateView fail.
     */
    private LyGuide guide;
    /**
     * First element of the guide's item list, set in onCreateView; every price, button and open
     * action works on it.
     */
    private LyGuideItem item;
    private ImageView coverView;
    private TextView priceView, summaryView;
    private Button actionButton;
    private ViewGroup rootView;

    /**
     * Marks the item bought before opening it. PDFs then open through showPdf, and other files
     * through showFile with the item's disable-save flag, both by absolute local path.
     */
    private void openGuide(Activity activity) {
        item.markBuy();
        if (item.isPdf())
            FullScreenActivity.showPdf(activity, item.getLocalStorageFile().getAbsolutePath());
        else
            FullScreenActivity.showFile(activity, item.getLocalStorageFile().getAbsolutePath(), item.isDisableSave());
    }

    /**
     * Assumes the host activity is a CommonActivity with a support action bar; otherwise the cast
     * or the action bar call fails.
     */
    private void setupToolbar() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar null_safe = ((CommonActivity) getActivity()).getSupportActionBar();
        null_safe.setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout toolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(guide.getTitle());
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            updateTitleOnScroll(toolbarLayout, appBarLayout1, verticalOffset);
        });
    }

    /**
     * Shows the title only when the bar is collapsed to within 100 pixels of its full scroll
     * range, and a single space otherwise. Example: with a range of 500, offsets from -400 to -500
     * show the title, while -399 shows the blank.
     */
    private void updateTitleOnScroll(CollapsingToolbarLayout toolbarLayout, AppBarLayout appBarLayout1, int verticalOffset) {
        if (Math.abs(verticalOffset) >= appBarLayout1.getTotalScrollRange() - 100) {
            toolbarLayout.setTitle(guide.getTitle());
        } else {
            toolbarLayout.setTitle(" ");
        }
    }

    /**
     * Callback from the dialog opened by the action button. On success the price and button labels
     * are refreshed before opening; on failure the local file is deleted.
     */
    private void onUnlockConfirmed(Activity activity, boolean isSuccess) {
        if (isSuccess) {
            updatePriceText();
            updateButtonText();
            openGuide(activity);
        } else {
            //删除已经下载的文件
            item.getLocalStorageFile().delete();
        }
    }

    /**
     * Callback for the menu's download action. Unlike onUnlockConfirmed, it refreshes only the
     * button text, and a failure leaves the local file in place.
     */
    private void onMenuUnlockConfirmed(boolean isSuccess) {
        if (isSuccess) {
            updateButtonText();
            openGuide(getActivity());
        }
    }

    public static LyGuideSummaryFragment newInstance(Bundle args) {

        LyGuideSummaryFragment fragment = new LyGuideSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the guide's summary when item is null or its summary is empty.
     */
    private void updateSummary() {
        //条目有简介时优先使用条目的简介
        summaryView.setText(item != null && !TextUtils.isEmpty(item.getSummary()) ? item.getSummary() : guide.getSummary());
    }

    private void updateButtonText() {
        if (item.isPdf()) {
            actionButton.setText(R.string.open_in_app);
        } else {
            actionButton.setText(R.string.view_guide);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = ViewUtils.getActivityFromView(v);
        if (activity == null) return;
        if (item.isDownloaded()) {
            openGuide(activity);
        } else {
            MapDownloadDialog
                    .create(activity, item, (isSuccess) -> onUnlockConfirmed(activity, isSuccess))
                    .show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String data = getArguments().getString("map");
            guide = JsonUtils.fromJson(data, LyGuide.class);
        }
        // Needed so the menu inflated in onCreateOptionsMenu appears in the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {      //标题栏加载的XML文件
        inflater.inflate(R.menu.guide_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_guide_summary, container, false);
        coverView = rootView.findViewById(R.id.cover);
        // Throws if the guide has no items. item must be set here, before the update methods below
        // read it.
        item = guide.getItemList().get(0);

        TextView titleView = rootView.findViewById(R.id.title);
        priceView = rootView.findViewById(R.id.price);
        TextView updateTextView = rootView.findViewById(R.id.update_time);
        summaryView = rootView.findViewById(R.id.summary);
        actionButton = rootView.findViewById(R.id.btn_buy);

        EventTracker.logEvent("e_guide_summary_show");

        titleView.setText(guide.getTitle());
        updateSummary();
        updateTextView.setText(getString(R.string.update_time, guide.getUpdateDate()));
        updatePriceText();
        updateButtonText();
        actionButton.setOnClickListener(this);

        // Catching Throwable keeps a failure while setting the cover image, such as an
        // OutOfMemoryError, from aborting view creation; a garbage collection is then requested.
        try {
            coverView.setImageResource(R.drawable.guide_summary_cover);
        } catch (Throwable tr) {
            tr.printStackTrace();
            System.gc();
        }

        setupToolbar();

        // Only non-PDF items change the tip text; PDF items keep whatever text the layout defines.
        TextView guideTipView = rootView.findViewById(R.id.guide_tip);
        if (!item.isPdf()) {
            guideTipView.setText(R.string.guide_will_be_downloaded);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action always shows the download dialog, even when the item is already
        // downloaded, and the event is still passed on to super.
        if (item.getItemId() == R.id.menu_guide_download) {
            MapDownloadDialog
                    .create(getActivity(), this.item, (isSuccess) -> onMenuUnlockConfirmed(isSuccess))
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which closes the native ad under the same key, so the ad lives only
        // while the fragment is started.
        AdHelper.showNative((ViewGroup) rootView.findViewById(R.id.ads_container), "commonNative");
    }

    @Override
    public void onStop() {
        super.onStop();
        AdHelper.closeNative("commonNative");
    }

    /**
     * Picks one label in priority order: downloaded, unlocked, VIP, free, video unlock, then a
     * coin price. For example, a downloaded item shows the downloaded label even for a VIP user.
     * Called again after a successful unlock from the action button.
     */
    public void updatePriceText() {
        Context ctx = getContext();
        CharSequence priceText;
        if (item.isDownloaded()) {
            priceText = Html.fromHtml("<font color='#76cb11'>已下载</font>");
            // 如果已经购买，则以已购买状态为优先
        } else if (item.isBuy()) {
            priceText = Html.fromHtml("<font color='#76cb11'>已解锁</font>");
        } else if (UserProxy.getInstance().isVip()) {
            priceText = Html.fromHtml("<font color='#fd9003'>VIP免费</font>");
        } else if (item.isFree()) {
            priceText = Html.fromHtml("<font color='#76cb11'>" + ctx.getString(R.string.free) + "</font>");
        } else {
            if (AdHelper.isVideoUnlockAvailable()) {
                priceText = Html.fromHtml("<font color='#fd9003'>视频解锁</font>");
            } else {
                // The coin amount is a fixed 20, placed before the coin unit string and then
                // inserted into the download_value format.
                String coin = "<font color='#fd9003'>20" + ctx.getString(R.string.recharge_coins) + "</font>";
                String priceContent = ctx.getString(R.string.download_value, coin);
                priceText = Html.fromHtml(priceContent);
            }
        }
        priceView.setText(priceText);
    }
}
