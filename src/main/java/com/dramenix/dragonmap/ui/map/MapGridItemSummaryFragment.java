/*
 * Shows the summary page of one map or PDF guide and lets the user open, download or re-download
 * it. onCreate parses the MapItem from JSON in the arguments. onCreateView fills the title,
 * summary, price and buttons, sets up the collapsing toolbar and loads a native ad, which
 * onDestroyView closes. The main button opens the local file when the map is downloaded; otherwise
 * it shows a download dialog whose callback clears the price, updates the button and opens the
 * file. Every path to the content goes through gotoDetails, which records the map before choosing
 * a PDF viewer or a map viewer.
 */
package com.dramenix.dragonmap.ui.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.db.BuyRecordDAO;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.ui.FullScreenActivity;
import com.dramenix.dragonmap.model.map.MapItem;
import com.dramenix.dragonmap.ui.discover.map.MapDownloadDialog;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.GsonUtil;
import com.dramenix.dragonmap.util.base.TextUtil;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.thefinestartist.finestwebview.FinestWebView;

public class MapGridItemSummaryFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Argument key whose value must be the map serialized as JSON. newInstance passes the bundle
     * through unchanged.
     */
    public static final String PARAMS_MAP = "map";

    private MapItem mMap;

    private ViewGroup mRootView;
    private TextView price;
    private Button actionBtn;
    private ImageView imageView;

    public static MapGridItemSummaryFragment newInstance(Bundle args) {
        MapGridItemSummaryFragment fragment = new MapGridItemSummaryFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // onCreateView reads mMap with no null check, so the bundle given to newInstance must
            // hold PARAMS_MAP.
            mMap = GsonUtil.fromJson(getArguments().getString(PARAMS_MAP), MapItem.class);
        }
        // Without this, onCreateOptionsMenu is not called and the re-download item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_map_grid_item_summary, container, false);
        imageView = mRootView.findViewById(R.id.backdrop);

        TextView title = mRootView.findViewById(R.id.list_item_title);
        price = mRootView.findViewById(R.id.list_item_price);
        TextView subtitle = mRootView.findViewById(R.id.list_item_subtitle);
        TextView details = mRootView.findViewById(R.id.list_item_details);
        actionBtn = mRootView.findViewById(R.id.btn);

        title.setText(mMap.getTitle());
        details.setText(mMap.getSummary());
        subtitle.setText(getString(R.string.map_item_last_update_time, mMap.getUpdateDate()));

        // TextUtil builds the price text from the whole MapItem. A successful download from the
        // main button later blanks it.
        price.setText(TextUtil.getPriceTextForMap(getContext(), mMap));
        setActionBtnText();

        actionBtn.setOnClickListener(this);

        // Catching Throwable also covers errors such as OutOfMemoryError while decoding the
        // drawable. In that case the view stays without the backdrop and a garbage collection is
        // requested.
        try {
            imageView.setImageResource(R.drawable.map_detail_bg);
        } catch (Throwable e) {
            e.printStackTrace();
            System.gc();
        }

        initToolbar();

        TextView warningTips = mRootView.findViewById(R.id.tipTV);
        // PDF guides keep the tip text from the layout; only other maps switch to
        // guide_item_normal.
        if (!mMap.isPdf()) {
            warningTips.setText(R.string.guide_item_normal);
        }

        // The second button has one of two roles. ChinaZQ maps open the map website; other maps
        // with a web URL open it in an in-app FinestWebView with custom animations. With neither,
        // btn2 keeps its layout visibility and gets no listener.
        if (mMap.isChinaZQ()) {
            Button btn2 = mRootView.findViewById(R.id.btn2);
            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_GRID_SUMMARY, AnalyzeUtil.KEY_ACTION, "gotoJS");

                    CommonActivity.openMapWebsite(AppUtils.getActivityFromView(v));
                }
            });
        } else if(mMap.getWebUrl() != null) {
            Button btn2 = mRootView.findViewById(R.id.btn2);
            btn2.setText(R.string.map_item_look_baidu);
            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_GRID_SUMMARY, AnalyzeUtil.KEY_ACTION, "gotoBaidu");
                    try {
                        new FinestWebView.Builder(AppUtils.getActivityFromView(v))
                                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                                .show(mMap.getWebUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_GRID_SUMMARY, AnalyzeUtil.KEY_ACTION, "show");

        // Paired with closeAd in onDestroyView under the same "commonNative" key.
        AdsManager.showNativeAd((ViewGroup) mRootView.findViewById(R.id.adParent), "commonNative");

        return mRootView;
    }

    /**
     * The host activity must be a CommonActivity, or the casts here throw.
     */
    private void initToolbar() {
        Toolbar toolbar = mRootView.findViewById(R.id.activity_toolbar);
        ((CommonActivity) getActivity()).setSupportActionBar(toolbar);
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final CollapsingToolbarLayout collapsingToolbar = mRootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(mMap.getTitle());
        AppBarLayout appBarLayout = mRootView.findViewById(R.id.appbar);

        // The title shows only near full collapse. With a scroll range of 500, any offset from
        // -400 to -500 shows it, while -300 sets it to a single space.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 100) {
                    collapsingToolbar.setTitle(mMap.getTitle());
                } else {
                    collapsingToolbar.setTitle(" ");
                }
            }
        });
    }

    /**
     * PDF guides get the guide label and other maps get the map label.
     */
    private void setActionBtnText() {
        if (mMap.isPdf()) {
            actionBtn.setText(R.string.guide_item_look);
        } else {
            actionBtn.setText(R.string.map_item_look);
        }
    }

    @Override
    public void onClick(View v) {
        // A click from a view with no activity is ignored, because both the dialog and the viewers
        // need one.
        final Activity activity = AppUtils.getActivityFromView(v);
        if(activity == null) {
            return;
        }

        // A downloaded item opens directly. Any other item goes through the download dialog, and a
        // failed result deletes whatever local file was left.
        if (mMap.isDownloaded()) {
            AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_GRID_SUMMARY, AnalyzeUtil.KEY_ACTION, "gotoDetails");

            gotoDetails(activity);
        } else {
            AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_GRID_SUMMARY, AnalyzeUtil.KEY_ACTION, "gotoDownload");

            MapDownloadDialog.create(activity, mMap, new MapDownloadDialog.DownloadResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        if (price != null) {
                            price.setText("");
                        }
                        setActionBtnText();
                        gotoDetails(activity);
                    } else {
                        mMap.getLocalStorageFile().delete();
                    }
                }
            }).reveal();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdsManager.closeAd("commonNative");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_summary_world, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The gold menu item opens the download dialog even when the map is already downloaded.
        // Unlike the main button, a failed result here leaves the file and the price text as they
        // are.
        if (item.getItemId() == R.id.gold) {
            AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_MAP_WORLD_GRID_SUMMARY, AnalyzeUtil.KEY_ACTION, "reDownload");

            MapDownloadDialog.create(getActivity(), mMap, new MapDownloadDialog.DownloadResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        setActionBtnText();
                        gotoDetails(getActivity());
                    }
                }
            }).reveal();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the map in BuyRecordDAO with type "map" each time the content opens, then picks the
     * viewer. A PDF gets the path and title; a map gets the path and the disable-save flag.
     */
    private void gotoDetails(Activity activity) {
        BuyRecordDAO.getInstance(App.getInstance()).doInsert(mMap.getOriginalUrl(), "map");

        if (mMap.isPdf()) {
            FullScreenActivity.openPdfDetails(activity, mMap.getLocalStorageFile().getAbsolutePath(), mMap.getTitle());
        } else {
            FullScreenActivity.openMapDetails(activity, mMap.getLocalStorageFile().getAbsolutePath(), mMap.isDisableSave());
        }
    }
}
