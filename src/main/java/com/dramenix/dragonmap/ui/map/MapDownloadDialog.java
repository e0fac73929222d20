/*
 * Shows a modal dialog that controls whether a map download may start, runs it, and reports the
 * result to the caller's listener. newInstance builds the dialog text from the Map's state. The
 * positive button then picks an unlock path: a bought map or a VIP user downloads at once, a
 * video-unlock map first plays a rewarded video, and any other map needs enough gold.
 * doDownloadMap starts a FileDownloader task whose progress, completed and error callbacks drive
 * the progress bar and the button text. The isDownloading, isWatchedVideo and isDismiss flags are
 * shared between the click handler and those callbacks, and dismiss closes the dialog and calls
 * the listener.
 */
package com.dramenix.dragonmap.ui.map;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.format.Formatter;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.db.BuyRecordDAO;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.map.Map;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Serves as its own callback for all three dialog buttons. The dialog is built with autoDismiss
 * off, so it closes only through dismiss.
 */
public class MapDownloadDialog implements MaterialDialog.SingleButtonCallback {

    private MaterialDialog mMaterialDialog;
    private Map mMap;
    /**
     * True while a download task runs. It blocks the positive button and doDownloadMap from
     * starting a second task, and it is cleared on error or dismiss.
     */
    private boolean isDownloading = false;
    private OnDownloadListener onDownloadListener;
    private Context context;
    /**
     * Set as soon as doDownloadMap runs, so later positive clicks on a video-unlock map skip the
     * video. dismiss also reads it to set the interstitial flag.
     */
    private boolean isWatchedVideo;
    /**
     * Set only by the cancel button. The download callbacks check it first and return, so a task
     * still running after cancel does not touch the dialog (which dismiss has set to null), record
     * the map or take gold.
     */
    private boolean isDismiss;

    /**
     * Builds the dialog at once but does not show it, so callers must call show. The "show"
     * analytics event is sent here, when the object is built.
     */
    public static MapDownloadDialog newInstance(
            Context context,
            Map map,
            OnDownloadListener onDownloadListener) {
        MapDownloadDialog df = new MapDownloadDialog();

        df.onDownloadListener = onDownloadListener;
        df.mMap = map;
        df.context = context;
        df.initDialogLayout(context);

        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_MAP_DOWNLOAD,AnalyzeUtil.KEY_ACTION,"show");

        return df;
    }

    /**
     * The body is one of two message strings filled with the title and a size from Formatter. The
     * title is map_redownload for a downloaded map, guide_item_download for a PDF, and
     * tip_download_title otherwise.
     */
    private void initDialogLayout(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(mMap.isDownloaded() ? R.string.tip_download_content2 : R.string.tip_download_content, mMap.getTitle(),
                Formatter.formatFileSize(context, mMap.getSize())));

        // An unbought video-unlock map gets a coloured notice line. Any other map gets a price
        // line only when its price is above zero, and this holds even for a map already bought.
        if (!mMap.isBuy() && mMap.isVideoUnlock()) {
            builder.append("<br><font color='#fd9003'>需要观看一段视频广告</font>");
        } else {
            builder.append(mMap.getPrice() > 0 ? ("<br><font color='#fd9003'>" + context.getString(R.string.map_item_price, mMap.getPrice() + context.getString(R.string.gold)) + "</font>") : "");
        }

        // progress(false, 100) gives a determinate bar from 0 to 100, which the download listener
        // fills in percent. autoDismiss(false) keeps the dialog open after a button click so it
        // can show progress.
        mMaterialDialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(mMap.isDownloaded() ? R.string.map_redownload : mMap.isPdf() ? R.string.guide_item_download : R.string.tip_download_title)
                .content(Html.fromHtml(builder.toString()))
                .progress(false, 100)
                .positiveText(R.string.download)
                .neutralText(R.string.tip_download_buy_vip)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .onNegative(this)
                .onPositive(this)
                .onNeutral(this)
                .build();
    }

    /**
     * Does nothing after dismiss, because dismiss clears mMaterialDialog.
     */
    public void show() {
        if (mMaterialDialog != null) {
            mMaterialDialog.setCanceledOnTouchOutside(false);
            mMaterialDialog.show();
        }
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (which) {
            case POSITIVE:
                // A click while a download runs is ignored, so the button, which now shows wait or
                // progress text, cannot start a second task.
                if (isDownloading) {
                    return;
                }
                AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_MAP_DOWNLOAD,AnalyzeUtil.KEY_ACTION,"download");

                // The checks run in order: bought or VIP downloads free, video-unlock needs the
                // reward video once, and otherwise gold must cover the price. With 30 gold and a
                // price of 50 the no-gold toast shows. With 50 gold the download starts, and the
                // gold is taken only in completed.
                if (mMap.isBuy() || UserProxy.getInstance().isVip()) {
                    doDownloadMap();
                } else if (mMap.isVideoUnlock()) {
                    if (isWatchedVideo) {
                        doDownloadMap();
                    } else {
                        showVideo();
                    }
                } else {
                    if (UserProxy.getInstance().getUser().getGold() >= mMap.getPrice()) {
                        doDownloadMap();
                    } else {
                        Toast.makeText(App.getInstance(), R.string.tip_download_no_gold, Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case NEUTRAL:
                // Opens the gold offer and leaves this dialog open behind it.
                new GetMoneyDialog().show(dialog.getContext(), "download_map_dialog", true);
                break;
            case NEGATIVE:
                // Set before dismiss so any later callbacks from the task that is still running
                // return early.
                isDismiss = true;
                AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_MAP_DOWNLOAD,AnalyzeUtil.KEY_ACTION,"cancel");
                dismiss(false);
                break;
        }
    }

    /**
     * The context given to newInstance must be an Activity; a failed cast, like any other
     * exception here, is caught and only printed. If no ad may be shown, a toast appears. If
     * showing fails, a background ad request is made and a toast shows. Only onReward starts the
     * download.
     */
    public void showVideo() {
        try {
            if (!AdsManager.canShow("rewardVideo")) {
                Toast.makeText(App.getInstance(), R.string.tip_no_video_ad, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AdsManager.showRewardVideo((Activity) context, "rewardVideo", new SimpleAdListener() {
                @Override
                public void onReward() {
                    doDownloadMap();
                }
            })) {
                AdsManager.requestAdBackground("rewardVideo");
                Toast.makeText(App.getInstance(), R.string.tip_no_video_ad, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from dismissing, such as a window already gone, are printed and ignored, so the
     * listener is still called. The static disableOnceInterAd flag is written only when there is a
     * listener. It is true only for a completed download of a video-unlock map after the video.
     * mMaterialDialog is nulled last.
     */
    private void dismiss(boolean isDownloadComplete) {
        if (mMaterialDialog != null) {
            try {
                mMaterialDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isDownloading = false;

        if (onDownloadListener != null) {
            MapDetailsFragment.disableOnceInterAd = isDownloadComplete && mMap.isVideoUnlock() && isWatchedVideo;
            onDownloadListener.onDownloadComplete(isDownloadComplete);
        }

        mMaterialDialog = null;
    }

    /**
     * Shared by every unlock path. Making the dialog non-cancelable stops the back key from
     * closing it while a download runs.
     */
    private void doDownloadMap() {
        isWatchedVideo = true; // a retry after a failed download skips the video

        mMaterialDialog.setActionButton(DialogAction.POSITIVE, R.string.tip_download_wait);
        mMaterialDialog.setCancelable(false);

        // When a task is already running, this call only refreshes the button text and the
        // cancelable state.
        if (!isDownloading) {
            isDownloading = true;

            // Removes any earlier copy so the task writes a fresh file to the same path.
            mMap.getLocalStorageFile().delete();

            FileDownloader.getImpl().create(mMap.getOriginalUrl())
                    .setPath(mMap.getLocalStorageFile().getAbsolutePath()) //清除之后下载
                    .setListener(new FileDownloadSampleListener() {

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            if (isDismiss) {
                                return;
                            }

                            // Multiplying by 1.0 makes the division floating point: 512 of 2048
                            // bytes gives 0.25 × 100 = 25, not the integer result 0.
                            mMaterialDialog.setProgress((int) (soFarBytes * 1.0 / totalBytes * 100));
                            mMaterialDialog.setActionButton(DialogAction.POSITIVE, R.string.tip_download_doing);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            if (isDismiss) {
                                return;
                            }

                            // Dismiss runs first, so the listener hears of the success before the
                            // record is saved and the gold is charged.
                            dismiss(true);

                            AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_MAP_DOWNLOAD, AnalyzeUtil.KEY_ACTION, "download_finish");

                            BuyRecordDAO.getInstance(App.getInstance()).doInsert(mMap.getOriginalUrl(), "map");

                            Toast.makeText(App.getInstance(), R.string.tip_download_ok, Toast.LENGTH_SHORT).show();
                            // Video-unlock maps cost no gold here. Other maps lose their price
                            // only after a completed download, so a failed or cancelled download
                            // charges nothing.
                            if (mMap.isVideoUnlock()) {

                            } else {
                                if (mMap.getPrice() > 0) {
                                    UserProxy.getInstance().decrementGold(mMap.getPrice());
                                }
                            }
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            if (isDismiss) {
                                return;
                            }
                            // Clearing the flag lets the positive button, now labelled retry,
                            // start a new task. isWatchedVideo stays true, so a video-unlock map
                            // retries without another video.
                            isDownloading = false;
                            mMaterialDialog.setActionButton(DialogAction.POSITIVE, R.string.retry);
                            Toast.makeText(App.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                        }
                    }).start();
        }
    }

    /**
     * dismiss calls this with true after a finished download and with false after cancel.
     */
    public interface OnDownloadListener {
        void onDownloadComplete(boolean success);
    }
}
