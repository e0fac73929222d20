/*
 * Shows the summary page of one Map, which onCreate decodes from the JSON in the "map" argument.
 * The view fills the title, summary, update date and a price label, and sets up a collapsing
 * toolbar, an optional web-download button and a native ad that onDestroyView releases. Tapping
 * the action button opens an already downloaded map. Otherwise it first runs MapDownloadDialog and
 * opens the map when the dialog reports success. openMap records the access, then sends PDFs to a
 * full-screen PDF fragment and other maps to FullScreenActivity.start.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.manager.ad.AdManager;
import com.dramenix.dragonmap.manager.record.MapDownloadTracker;
import com.dramenix.dragonmap.util.DensityUtils;
import com.dramenix.dragonmap.util.helper.GsonHelper;
import com.dramenix.dragonmap.util.stats.EventTracker;
import com.dramenix.dragonmap.model.map.Map;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class MapGridItemSummaryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null until onCreate parses the arguments, yet every other method dereferences it
     * without a check.
     */
    Map map;
    private ViewGroup rootView;
    private Button actionButton;
    private ImageView coverImage;
    /**
     * Kept as a field so the download callback can clear the price label once the map is obtained.
     */
    private TextView priceText;

    @Override
    public void onClick(View v) {
        com.bytedance.applog.l.a.onClick(v);
        // Resolves the hosting activity from the clicked view; if none is found, the click is
        // ignored.
        final Activity activity = DensityUtils.getActivity(v);
        if (activity == null) {
            return;
        }
        if (map.isDownloaded()) {
            openMap(activity);
        } else {
            // On true, the price label is cleared, since a downloaded map shows no price, the
            // button text is refreshed and the map opens.
            MapDownloadDialog.create(activity, map, b -> {
                if (b) {
                    if (priceText != null) {
                        priceText.setText("");
                    }
                    updateActionText();
                    openMap(activity);
                } else {
                    // Unlike the options-menu download, a false result here removes the map's
                    // local storage file.
                    map.getLocalStorageFile().delete();
                }
            }).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            map = GsonHelper.fromJson(getArguments().getString("map"), Map.class);
        }
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            // Runs the download dialog from the toolbar even when the map is already downloaded; a
            // false result is ignored here.
            MapDownloadDialog.create(getActivity(), map, sucess -> {
                if (sucess) {
                    updateActionText();
                    openMap(getActivity());
                }
            }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_summary, container, false);
        coverImage = rootView.findViewById(R.id.image_map);
        TextView titleText = rootView.findViewById(R.id.text_title);
        priceText = rootView.findViewById(R.id.text_price);
        TextView updateDateText = rootView.findViewById(R.id.text_update_date);
        TextView summaryText = rootView.findViewById(R.id.text_summary);
        actionButton = rootView.findViewById(R.id.btn_positive);

        EventTracker.onEvent("e_map_summary_show");

        titleText.setText(map.getTitle());
        summaryText.setText(map.getSummary());
        updateDateText.setText(getString(R.string.text_update_date, map.getUpdateDate()));
        Context context = getContext();
        Spanned priceSpanned;
        // A price label appears only for maps that are neither downloaded nor bought. Video-unlock
        // maps get a fixed orange label, priced maps an orange price, and a price of 0 or less a
        // green label; all other maps get an empty label.
        if (!map.isDownloaded() && !map.isBuy()) {
            if (map.isVideoUnlock()) {
                priceSpanned = Html.fromHtml("<font color='#fd9003'>视频解锁</font>");
            } else {
                int price = map.getPrice();
                // For price 12, the orange span holds 12 followed by a resource string, and that
                // span is substituted into another formatted resource string.
                priceSpanned = Html.fromHtml(price > 0
                        ? context.getString(2131820787,
                        "<font color='#fd9003'>" + price + context.getString(2131820704) + "</font>")
                        : new StringBuilder("<font color='#76cb11'>").append(context.getString(2131820700)).append("</font>")
                        .toString());
            }
        } else {
            priceSpanned = Html.fromHtml("");
        }
        priceText.setText(priceSpanned);
        // The button text depends only on isPdf, not on download state, so it reads the same
        // before and after a download.
        updateActionText();
        actionButton.setOnClickListener(this);

        // Because Throwable is caught, errors such as running out of memory while setting the
        // image are logged and followed by a garbage-collection request instead of crashing the
        // view.
        try {
            coverImage.setImageResource(R.drawable.ic_map_def);
        } catch (Throwable e) {
            e.printStackTrace();
            System.gc();
        }
        // The host must be a CommonActivity; any other host fails the cast below.
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(map.getTitle());

        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        // ToolbarOffsetListener receives this fragment and the collapsing layout, and is notified
        // whenever the app bar's offset changes.
        appBarLayout.addOnOffsetChangedListener(new ToolbarOffsetListener(this, collapsingToolbarLayout));

        TextView promptText = rootView.findViewById(R.id.text_prompt);
        // Non-PDF maps replace the prompt with the download-dialog prompt; PDFs keep the text from
        // the layout.
        if (!map.isPdf()) {
            promptText.setText(R.string.prompt_download_dialog);
        }

        // The secondary button is made visible only when the map has a web URL.
        if (map.getWebUrl() != null) {
            Button webDownloadBt = rootView.findViewById(R.id.btn_negative);
            webDownloadBt.setText(R.string.action_web_download);
            webDownloadBt.setVisibility(View.VISIBLE);
            webDownloadBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.bytedance.applog.l.a.onClick(v);
                    // Any exception while opening the web page is logged and swallowed, so the
                    // click cannot crash the screen.
                    try {
                        com.thefinestartist.finestwebview.a webViewBuilder =
                                new com.thefinestartist.finestwebview.a(DensityUtils.getActivity(v));
                        webViewBuilder.a(2130771985, 2130771986, 2130771983, 2130771984);
                        webViewBuilder.b(map.getWebUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // The placement name here is the same one that onDestroyView releases.
        AdManager.showInContainer((ViewGroup) rootView.findViewById(R.id.ad_banner_container), "commonNative");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdManager.release("commonNative");
    }


    /**
     * 更新按钮的字样
     */
    private void updateActionText() {
        // PDFs open in-app through openMap, so they get the view label; all other maps get the
        // download label.
        if (map.isPdf()) {
            actionButton.setText(R.string.action_view_map);
        } else {
            actionButton.setText(R.string.action_download_dialog);
        }
    }

    /**
     * 打开地图文件
     *
     * @param activity 上下文
     */
    private void openMap(Activity activity) {
        // Records the map's original URL under type map each time a map is opened, whether or not
        // it was just downloaded.
        MapDownloadTracker.getInstance(App.getInstance()).addRecord(map.getOriginalUrl(), "map");
        if (map.isPdf()) {
            // The filePath key is the same one PdfDetailsFragment reads from its arguments.
            String filePath = map.getLocalStorageFile().getAbsolutePath();
            Intent intent = new Intent(activity, FullScreenActivity.class);
            intent.putExtra("fragment_tag", "fragment_pdf_details");
            intent.putExtra("params_no_scroll", true);
            intent.putExtra("filePath", filePath);
            activity.startActivity(intent);
        } else {
            FullScreenActivity.start(activity, map);
        }
    }

}
