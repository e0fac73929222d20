/*
 * Shows a dialog offering to download one map, gates the download, and saves the file to the map's
 * local storage path while showing progress. The download is allowed straight away for VIP users
 * or for maps that are downloaded, bought or free; otherwise the user must watch a rewarded ad or
 * pay 20 gold. create builds and shows the dialog, and each button press reaches onClick, which
 * may call startDownload. The download listener calls finish on success, and finish dismisses the
 * dialog and reports through DownloadResultCallback. The flags downloading, confirmed, cancelled
 * and useGold are shared between the click handler and the asynchronous download callbacks.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ads.AdManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.dialog2.GetMoneyDialog;
import app.map.ToastHelper;
import app.support.AppUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.common.AbsMap;
import com.dramenix.dragonmap.model.ly.LyGuideItem;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.NetworkUtils;
import com.dramenix.dragonmap.util.base.StringUtils;
import com.dramenix.dragonmap.util.base.LoginUtils;

import download.DownloadBuilder;
import download.DownloadCallback;
import download.DownloadTask;

public class MapDownloadDialog implements MaterialDialog.SingleButtonCallback {
    private Context context;
    private AbsMap map;
    /**
     * Set only by the negative button. The download task is not stopped, but every listener
     * callback returns early once this is true.
     */
    private boolean cancelled;
    /**
     * Becomes true on the first startDownload, so a later positive press (a retry after an error)
     * skips the ad. It also feeds skipEntryAnimation in finish.
     */
    private boolean confirmed;
    /**
     * Stops a second task from starting while one runs. onError clears it so a retry can start
     * again.
     */
    private boolean downloading;
    private MaterialDialog dialog;
    private DownloadResultCallback resultCallback;
    /**
     * Set only on the gold path, and the 20 gold is deducted only in onCompleted.
     */
    private boolean useGold;

    /**
     * Runs only on a successful download or on cancel, never on a download error.
     */
    private void finish(boolean result) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloading = false;

        if (resultCallback != null) {
            // For paid maps, skipEntryAnimation becomes true only when a confirmed download
            // succeeded. Free maps leave the static flag as it was.
            if (!map.isFree()) {
                MapDetailsFragment.skipEntryAnimation = result && confirmed;
            }
            resultCallback.onResult(result);
        }
        // Cleared after the callback, so reveal does nothing from here on.
        dialog = null;
    }

    /**
     * Relabels the button and locks the dialog before starting a task. The task starts only when
     * no other task is running.
     */
    private void startDownload() {
        confirmed = true;
        dialog.setActionButton(DialogAction.POSITIVE, R.string.start_download);
        dialog.setCancelable(false);
        if (!downloading) {
            downloading = true;
            // Any existing file at the target path is deleted first, even for maps already marked
            // downloaded.
            map.getLocalStorageFile().delete();
            DownloadBuilder.getInstance().create(map.getOriginalUrl()).setPath(map.getLocalStorageFile().getAbsolutePath()).setListener(new DownloadCallback() {
                @Override
                protected void onCompleted(DownloadTask task) {
                    if (cancelled) {
                        return;
                    }
                    // finish runs the result callback before markBuy and the gold deduction below,
                    // so the callback sees the map as not yet bought.
                    MapDownloadDialog.this.finish(true);
                    map.markBuy();
                    ToastHelper.makeText(App.getInstance(), R.string.left_map_buy_success, Toast.LENGTH_SHORT).show();
                    if (useGold) {
                        UserProxy.getInstance().decrementGold(20);
                    }
                }

                @Override
                protected void onError(DownloadTask task, Throwable error) {
                    if (cancelled) {
                        return;
                    }
                    // confirmed stays true, so the next positive press restarts the download
                    // directly without another ad.
                    downloading = false;
                    dialog.setActionButton(DialogAction.POSITIVE, R.string.map_retry);
                    ToastHelper.makeText(App.getInstance(), R.string.download_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onProgress(DownloadTask task, int progress, int size) {
                    if (cancelled) {
                        return;
                    }

                    // Double arithmetic avoids integer division. For example, 512 of 2048 gives
                    // 0.25 × 100 = 25, which fits the bar's maximum of 100.
                    dialog.setProgress((int) (progress * 1.0 / size * 100));
                    dialog.setActionButton(DialogAction.POSITIVE, R.string.loading_progress_default);
                }
            }).start();
        }
    }

    private void showDialog(Context context) {
        StringBuilder content = new StringBuilder();
        content.append(context.getString(map.isDownloaded() ? R.string.download_map_downloaded_hint : R.string.map_purchase_download_content,
                map.getTitle(), StringUtils.formatFileSize(map.getSize())));
        // Only LyGuideItem maps get the extra source line.
        if (map instanceof LyGuideItem) {
            content.append("<br><font color='#5672ff'>版权所有：" + ((LyGuideItem) map).getFromString() + "</font>");
        }
        // Uses the same four-way check as onClick. The dialog text and the click path must agree
        // on whether the map costs an ad, gold or nothing.
        if (UserProxy.getInstance().isVip() || map.isDownloaded() || map.isBuy() || map.isFree()) {
            content.append(" ");
        } else {
            if (AdManager.isFrequencyAllowed()) {
                content.append("<br><font color='#fd9003'>" + "需要观看一段视频广告" + "</font>");
            } else {
                content.append("<br><font color='#fd9003'>" + context.getString(R.string.download_cost_hint,
                        "20" + context.getString(R.string.map_purchase_gold)) + "</font>");
            }
        }

        // autoDismiss(false) keeps the dialog open after a button press, so only finish closes it.
        // The progress bar is determinate with a maximum of 100.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(map.isDownloaded() ? R.string.menu_open : map.isPdf() ? R.string.online_map_download_pdf_title
                        : R.string.map_purchase_download_title)
                .content(Html.fromHtml(content.toString()))
                .progress(false, 100)
                .positiveText(R.string.download)
                .negativeText(R.string.cancel).autoDismiss(false).cancelable(false)
                .onPositive(this)
                .onNegative(this);
        // The neutral button is shown only to non-VIP users.
        if (!UserProxy.getInstance().isVip()) {
            builder.neutralText(R.string.goto_get_points);
            builder.onNeutral(this);
        }
        dialog = builder.build();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(context, 7.0F));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    /**
     * The fields are set before showDialog because showDialog reads map. The returned dialog is
     * already showing.
     */
    public static MapDownloadDialog create(Context context, AbsMap map, DownloadResultCallback callback) {
        MapDownloadDialog dialog = new MapDownloadDialog();
        dialog.resultCallback = callback;
        dialog.map = map;
        dialog.context = context;
        dialog.showDialog(context);
        return dialog;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (which) {
            case POSITIVE:
                // Presses are ignored while a download runs.
                if (downloading) {
                    return;
                }
                if (!NetworkUtils.checkNetwork()) {
                    return;
                }
                if (UserProxy.getInstance().isVip() || map.isDownloaded() || map.isBuy() || map.isFree()) {
                    startDownload();
                } else {
                    if (AdManager.isFrequencyAllowed()) {
                        // A confirmed attempt has already passed the ad, so a retry goes straight
                        // to the download.
                        if (confirmed) {
                            startDownload();
                        } else {
                            // The context given to create must be an Activity on this path.
                            Activity activity = (Activity) context;
                            LoginUtils.tryShowRewardAd(activity, () -> retryAfterAd());
                        }
                    } else {
                        // Exactly 20 gold is enough. useGold is set before the start, so
                        // completion deducts the gold.
                        if (UserProxy.getInstance().getUser().getGold() >= 20) {
                            useGold = true;
                            startDownload();
                            return;
                        }
                        // 0 is Toast.LENGTH_SHORT. The dialog stays open.
                        ToastHelper.makeText(App.getInstance(), R.string.points_not_enough, 0).show();
                    }
                }
                break;
            case NEGATIVE:
                // cancelled is set before finish, so listener callbacks that arrive later are
                // dropped.
                cancelled = true;
                finish(false);
                break;
            case NEUTRAL:
                // Opens the screen for earning gold and leaves this dialog open.
                GetMoneyDialog.showDialog(dialog.getContext(), "download_map_dialog");
                break;
        }
    }

    private void retryAfterAd() {
        startDownload();
    }

    /**
     * Shows the dialog again and blocks outside-touch cancel. It does nothing once finish has run.
     */
    public void reveal() {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * result is true only after a completed download and false after a cancel.
     */
    public interface DownloadResultCallback {
        void onResult(boolean result);
    }
}
