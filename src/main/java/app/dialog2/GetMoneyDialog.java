/*
 * Shows a full-screen dialog where the user earns gold through timed rewards or buys VIP with real
 * money or with gold. display() inflates the layout, wires the tab, gold and VIP sections, and
 * registers on EventBus until the dialog is dismissed. The nested RewardAdapter keeps reward rows
 * ordered by cooldown and updates the shared goldText after a reward. A VIP purchase goes through
 * AuthPayHelper and onPurchaseResult. A gold purchase runs queryPurchaseStatus off the main thread
 * and hands the result to PurchaseObserver, and gold sync reports to SyncCallback, which writes
 * lastSyncedGold.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.TextConstants;

import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import event.SignFinishEvent;
import com.dramenix.dragonmap.common.eventbus.UserLoginStateChangedEvent;

import app.net.ApiClient;
import app.net.ApiParams;
import app.net.ResultUtil;

import app.map.SafeAnalytics;
import app.map.ToastHelper;

import app.core.ServerTimeSync;
import app.settings.SettingsStore;
import app.support.AppUtils;
import ads.AdManager;

import dialog.WarningDialog;
import login.AuthPayHelper;
import login.LoginDialog;

import app.dialog3.SignInDialog;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;
import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.me.view.SignCountDownButton;
import com.dramenix.dragonmap.util.base.LoginUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取金币与购买VIP的弹窗
 */
public class GetMoneyDialog {
    private ViewGroup contentView;
    private Dialog dialog;
    private RewardAdapter adapter;
    /**
     * Selected purchase tab: true buys VIP through AuthPayHelper, false buys VIP with gold. The
     * tab listener in bindPayOptions sets it and onBuyClick reads it.
     */
    private boolean vipMode = true;
    /**
     * Gold value recorded by SyncCallback after a successful sync. It starts at -1 so the first
     * sync click is not skipped for any gold count other than -1.
     */
    int lastSyncedGold = -1;

    private Runnable dismissCallback;

    /**
     * Static, so it holds the source of the most recently displayed instance, and reportBuyResult
     * tags events with that value even from static purchase callbacks.
     */
    private static String source;

    /**
     * Sends nothing until some dialog has set a non-empty source. Success and failure go to the
     * same event name, with different actions.
     */
    public static void reportBuyResult(boolean success) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        SafeAnalytics.onEventWithParams("e_get_money_dlg", success ? "buy_finish" : "buy_lost", source);
    }

    /**
     * Set by showNoticeDialog, whether that is opened from the notice link or from the buy button.
     * onBuyClick requires it before a VIP payment can start.
     */
    private boolean noticeShown = false;

    /**
     * Marks the notice as seen before building it, so the next VIP buy click goes straight to
     * payment.
     */
    private void showNoticeDialog() {
        noticeShown = true;
        MaterialDialog dialog = new MaterialDialog.Builder(contentView.getContext())
                .theme(Theme.LIGHT)
                .title("温馨提示")
                .content(Html.fromHtml("1、这里是本软件<font color='#fd9003'>唯一购买VIP入口</font>，不要在其它任何地方支付。<br><br>2、下方列出的功能真实有效，大部分都提供看广告试用，若发现功能不可用，那大概率是软件问题，<font color='#fd9003'>购买VIP并不会解决该类问题</font>。<br><br>3、人在夜间的自控力比较弱，不建议您在晚上11点后决定是否购买VIP，<font color='#fd9003'>请理性消费</font>。"))
                .positiveText(R.string.talk_i_know)
                .cancelable(true).build();

        // Rounded white window background with a 6dp corner radius, converted to pixels for the
        // current screen density.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(AppUtils.dp2px(contentView.getContext(), 6));
        gd.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(gd);

        dialog.show();
    }

    public static void showDialog(Context context, String source) {
        GetMoneyDialog getMoneyDialog = new GetMoneyDialog();
        getMoneyDialog.display(context, source);
    }

    /**
     * The callback runs from onDialogDismissed, after the instance unregisters from EventBus.
     */
    public static void showDialogWithCallback(Context context, String source, Runnable dismissCallback) {
        GetMoneyDialog getMoneyDialog = new GetMoneyDialog();
        getMoneyDialog.setDismissCallback(dismissCallback);
        getMoneyDialog.display(context, source);
    }

    /**
     * Lists the reward actions and dispatches row clicks by item type. It shares goldText and
     * dismissDialog with the outer dialog.
     */
    class RewardAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<RewardItem> items = new ArrayList<>();

        /**
         * The lottery row is always added, the no-ad row only when AdManager allows by frequency,
         * and the video and sign rows only when a rewarded video can show. The list is sorted once
         * before the first bind.
         */
        public RewardAdapter() {
            final App app = App.getInstance();
            // The lottery unlocks one hour after the last raffle. For example, a raffle at 10:00
            // keeps the row cooling until 11:00.
            RewardItem item = new RewardItem(RewardItem.TYPE_LOTTERY, R.string.lottery, R.string.lottery_desc, R.string.lottery_btn, SettingsStore.getLastRaffleTime(app) + HOUR_IN_MILLISECOND);
            items.add(item);

            if(AdManager.isFrequencyAllowed()){
                item = new RewardItem(RewardItem.TYPE_NO_AD, R.string.no_ad, R.string.no_ad_desc, R.string.no_ad_btn, 0);
                items.add(item);
            }

            if (AdManager.canShowAd(AdManager.getRewardVideoPlacement())) {
                item = new RewardItem(RewardItem.TYPE_WATCH_VIDEO, R.string.watch_video, R.string.watch_video_desc, R.string.watch_video_btn, SettingsStore.getLastWatchVideoTime(app) + WATCH_VIDEO_COOLDOWN_TIME);
                items.add(item);

                long signExpireTime = SettingsStore.getNextSignInDayStart(app);
                item = new RewardItem(RewardItem.TYPE_SIGN, R.string.sign, R.string.sign_desc, R.string.sign_btn, signExpireTime);
                items.add(item);
            }

            sortItems();
        }

        /**
         * Reward video callback: it shows a 10-coin tip, refreshes the gold label, restarts the
         * cooldown, then re-sorts and rebinds all rows.
         */
        private void refreshItemAfterAd(View anchor, Context context, RewardItem item) {
            TipReceiveCoinDialog.newInstance(AppUtils.getActivityFromView(anchor), 10, true).show();
            goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));

            // 观看后，冷却截止时间为本次观看时间加两小时
            SettingsStore.recordWatchVideoTime(context);
            item.expireTime = SettingsStore.getLastWatchVideoTime(context) + WATCH_VIDEO_COOLDOWN_TIME;
            sortItems();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Splits rows by time left against server time. Rows still cooling are ordered by time
         * left and placed after ready rows, which are ordered by type constant. Example: sign and
         * no-ad ready, lottery 30 minutes left, video 90 minutes left gives SIGN, NO_AD, LOTTERY,
         * WATCH_VIDEO.
         */
        public void sortItems() {
            List<RewardItem> currentRewards = new ArrayList<>();
            List<RewardItem> cooldownItems = new ArrayList<>();
            for (RewardItem item : items) {
                // 仍在冷却中的排在后面
                long remain = item.expireTime - ServerTimeSync.getInstance().getServerTime();
                // A positive remainder means the row is still cooling, so it goes into
                // currentRewards despite the list's name. A row with expireTime 0, such as no-ad,
                // always lands in the ready list.
                if (remain > 0) {
                    currentRewards.add(item);
                } else {
                    cooldownItems.add(item);
                }
            }
            long now = ServerTimeSync.getInstance().getServerTime();

            // Subtracting now from both sides cancels out, so this orders by expireTime ascending.
            // The difference is narrowed to int.
            Collections.sort(currentRewards, (lhs, rhs) -> (int) (lhs.expireTime - now - (rhs.expireTime - now)));
            Collections.sort(cooldownItems, (lhs, rhs) -> lhs.type - rhs.type);

            // 更新顺序
            items.clear();
            // Ready rows come first, then rows still cooling.
            items.addAll(cooldownItems);
            items.addAll(currentRewards);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final RewardItem item = items.get(position);
            RewardViewHolder viewHolder = (RewardViewHolder) holder;
            viewHolder.titleView.setText(item.titleRes);
            viewHolder.descView.setText(item.descRes);
            // The button counts down to expireTime and shows the row's action label once the time
            // has passed.
            viewHolder.actionButton.setCountDown(item.expireTime, App.getInstance().getString(item.iconRes), false);
            // The adapter position is stored on the row so the shared onClick can find its item.
            // This is why every data change here is followed by notifyDataSetChanged.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            RewardItem item = items.get(position);
            final Context context = AppUtils.getActivityFromView(v);
            switch (item.type) {
                case RewardItem.TYPE_LOTTERY:
                    // isActive() is true while the row is cooling, so lottery and video clicks
                    // only act after the cooldown ends.
                    if (!item.isActive()) {
                        // A null offset means server time has not been synced yet. The lottery and
                        // video are refused because their cooldowns are measured in server time.
                        if (ServerTimeSync.getInstance().getOffset() == null) {
                            ToastHelper.makeText(App.getInstance(), R.string.tip_adjust_time_before_lottery, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // nextInt(15) gives 0 to 14, so the amount ranges from 1 to 15.
                        int amount = new Random().nextInt(MAX_LOTTERY_COIN_ONCE) + 1;
                        TipReceiveCoinDialog.newInstance(AppUtils.getActivityFromView(v), amount, false).show();
                        // 抽奖后，抽奖时间变为当前时间
                        SettingsStore.recordRaffleTime(context);
                        goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
                        item.expireTime = SettingsStore.getLastRaffleTime(context) + HOUR_IN_MILLISECOND;
                        sortItems();
                        notifyDataSetChanged();
                    }
                    break;

                case RewardItem.TYPE_WATCH_VIDEO:
                    if (!item.isActive()) {
                        if (ServerTimeSync.getInstance().getOffset() == null) {
                            ToastHelper.makeText(App.getInstance(), R.string.tip_adjust_time_before_lottery, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The row is refreshed only from the ad completion callback, so an ad that
                        // does not finish leaves the cooldown unchanged.
                        LoginUtils.tryShowRewardAd(AppUtils.getActivityFromView(v), () -> refreshItemAfterAd(v, context, item));
                    }
                    break;

                case RewardItem.TYPE_SIGN:
                    // The sign row's expiry is not changed here. onSignFinishEvent updates it when
                    // signing completes.
                    SignInDialog.showIfNeeded(context, true);
                    break;

                case RewardItem.TYPE_NO_AD:
                    // Closes this dialog before opening the other screen, so its EventBus
                    // registration ends through the dismiss listener.
                    dismissDialog();
                    CommonActivity.openPc(context);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RewardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_coins, parent, false));
        }

        private class RewardViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView descView;
            private SignCountDownButton actionButton;

            public RewardViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
                actionButton = (SignCountDownButton) itemView.findViewById(R.id.cb);
                itemView.setOnClickListener(RewardAdapter.this);
            }
        }
    }

    /**
     * 3,600,000 ms, the lottery cooldown.
     */
    private static final long HOUR_IN_MILLISECOND = 60 * 60 * 1000;
    /**
     * 7,200,000 ms, the video cooldown of two hours.
     */
    private static final long WATCH_VIDEO_COOLDOWN_TIME = 120 * 60 * 1000;
    /**
     * Upper bound of the lottery draw, which returns 1 to 15.
     */
    private static final int MAX_LOTTERY_COIN_ONCE = 15;

    /**
     * One reward row. type sets the order among ready rows in sortItems and picks the branch in
     * onClick.
     */
    class RewardItem {
        public static final int TYPE_WATCH_VIDEO = 3;
        public static final int TYPE_NO_AD = 4;

        public static final int TYPE_LOTTERY = 2;
        public static final int TYPE_SIGN = 1;

        public int titleRes;
        public int descRes;
        public int iconRes;
        public int type;

        // 在这个时间之前处于冷却中
        public long expireTime;

        /**
         * The action label resource is stored as iconRes, and onBindViewHolder passes it as the
         * countdown button's text.
         */
        public RewardItem(int type, int titleRes, int descRes, int actionRes, long expireTime) {
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.iconRes = actionRes;
            this.type = type;
            this.expireTime = expireTime;
        }

        /**
         * Zero counts as never cooling, so the no-ad row is never active. The check still counts
         * as active at the exact expiry instant.
         */
        public boolean isActive() {
            return expireTime != 0 && expireTime >= ServerTimeSync.getInstance().getServerTime();
        }
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Registers first so gold, sign and login events reach this instance, then builds each
     * section, and only after that shows the dialog. The sections must be bound before any event
     * handler can use goldText or adapter.
     */
    public void display(Context context, String source) {
        EventBus.getDefault().register(this);
        // Writes the static field through the instance, so it overwrites the value left by any
        // earlier dialog.
        this.source = source;

        dialog = new Dialog(context, R.style.FullScreenDialog);
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_pay_coin, null);

        bindPayOptions(contentView);
        bindGoldSection(contentView);
        bindVipButton(contentView);

        {
            TextView tv = (TextView) contentView.findViewById(R.id.tv_replace_message);
            if (App.getInstance().shouldInitSdk()) {
                tv.setText("2900+地图、100+旅游攻略、全球高清街景（部分手机不支持）、海拔查询、3D地形、我的地图等十多项特权");
            } else {
                tv.setText("2900+地图、100+旅游攻略等特权");
            }
        }

        {
            TextView tv = (TextView) contentView.findViewById(R.id.tv_vip_price);
            tv.setText(String.valueOf(User.COIN_BUG_VIP));
        }

        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        // This listener is the only place that unregisters from EventBus. It also runs the
        // optional callback set by showDialogWithCallback.
        dialog.setOnDismissListener(v -> onDialogDismissed(v));

        // reload ad
        AdManager.reloadAd("commonNative");
        SafeAnalytics.onEventWithParams("e_get_money_dlg", "show", source);
    }

    private void onDialogDismissed(DialogInterface v) {
        EventBus.getDefault().unregister(this);
        if (dismissCallback != null) dismissCallback.run();
    }

    /**
     * The two tab checkboxes share one listener. Each click checks the clicked tab, unchecks the
     * other and sets vipMode. Close, the purchase notice link and the agreement link are wired
     * here too.
     */
    private void bindPayOptions(ViewGroup contentView) {
        CheckBox vipTab = (CheckBox) contentView.findViewById(R.id.cb_tab_vip);
        CheckBox goldTab = (CheckBox) contentView.findViewById(R.id.cb_tab_gold);
        TextView vipText = (TextView) contentView.findViewById(R.id.tv_tab_vip);
        TextView goldText = (TextView) contentView.findViewById(R.id.tv_tab_gold);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cb_tab_vip) {
                    vipMode = true;
                    setTabState(vipTab, true);
                    setTabState(goldTab, false);
                } else {
                    vipMode = false;
                    setTabState(vipTab, false);
                    setTabState(goldTab, true);
                }
            }

            // Each checkbox is paired with its label. Checked gives white text on the confirm
            // background, unchecked gives tan text on the white bordered background.
            public void setTabState(CompoundButton btn, boolean checked) {
                TextView text = (btn.getId() == R.id.cb_tab_gold) ? goldText : vipText;
                text.setTextColor(checked ? Color.WHITE : Color.parseColor("#FFBB9D88"));
                text.setBackgroundResource(checked ? R.drawable.btn_confirm_bg : R.drawable.border_button_orange_solid_white);
                btn.setChecked(checked);
            }
        };
        vipTab.setOnClickListener(listener);
        goldTab.setOnClickListener(listener);
        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));

        TextView purchaseNotice = (TextView) contentView.findViewById(R.id.tv_notice);
        purchaseNotice.setText(Html.fromHtml("<u>购买前，请您务必点击这里查看《购买须知》</u>"));
        purchaseNotice.setOnClickListener(v -> onPurchaseNoticeClick(v));

        TextView userProtocol = (TextView) contentView.findViewById(R.id.tv_user_protocol);
        userProtocol.setText(Html.fromHtml("<u>购买前，请您务必点击这里查看《会员协议》</u>"));
        userProtocol.setOnClickListener(v -> openVipPage(v));
    }

    /**
     * Also called from onUserLoginEvent. For a VIP the label changes and the click listener is
     * removed; otherwise clicks go to onBuyClick.
     */
    private void bindVipButton(ViewGroup contentView) {
        Button vipButton = (Button) contentView.findViewById(R.id.btn_recharge);
        if (UserProxy.getInstance().isVip()) {
            vipButton.setText(R.string.is_vip);
            vipButton.setOnClickListener(null);
        } else {
            vipButton.setOnClickListener(v -> onVipButtonClick(v));
        }
    }

    /**
     * Assigns goldText, which the adapter and the event handlers read, and creates the adapter
     * that onSignFinishEvent updates.
     */
    private void bindGoldSection(ViewGroup contentView) {
        goldText = (TextView) contentView.findViewById(R.id.tv_gold);
        goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        adapter = new RewardAdapter();
        recyclerView.setAdapter(adapter);

        contentView.findViewById(R.id.tv_sync).setOnClickListener(v -> onSyncClick(v));
    }

    private void onVipButtonClick(View v) {
        onBuyClick(v);
    }

    private void onSyncClick(View v) {
        // Sync needs a logged-in user. Otherwise it opens login with the same source tag as
        // purchases.
        if (!UserProxy.getInstance().isLogin()) {
            new LoginDialog().show(AppUtils.getActivityFromView(v), "get_money_charge");
            ToastHelper.makeText(App.getInstance(), R.string.tip_purchase_require_login, Toast.LENGTH_SHORT).show();
            return;
        }

        // Skips the request when gold has not changed since the last successful sync.
        if (lastSyncedGold == UserProxy.getInstance().getUser().getGold()) {
            ToastHelper.makeText(App.getInstance(), "不需要同步", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading dialog stays up until SyncCallback dismisses it on either success or
        // failure.
        LoadingDialog.showLoading(AppUtils.getActivityFromView(v));
        ApiClient.requestAsync(TextConstants.PAY_URL, ApiParams.changeGoldParams(), new SyncCallback(this), "GET");
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onPurchaseNoticeClick(View v) {
        showNoticeDialog();
    }

    private static void openVipPage(View v) {
        CommonActivity.openUrl(AppUtils.getActivityFromView(v), "http://www.mapapp.example/vip.html");
    }

    /**
     * Static so the payment callback keeps no reference to the dialog instance, which onBuyClick
     * has already dismissed. Success marks the user VIP locally, failure shows a rounded dialog
     * with the failure title and refund text, and either result is reported to analytics.
     */
    private static void onPurchaseResult(Activity context, boolean success) {
        if (success) {
            UserProxy.getInstance().setVip(true, false);
            ToastHelper.makeText(App.getInstance(), R.string.purchase_done, Toast.LENGTH_SHORT).show();
            WarningDialog.showWarning(context);
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .title(R.string.tip_purchase_failed)
                    .content(R.string.tip_refund)
                    .positiveText(R.string.talk_i_know).build();

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(AppUtils.dp2px(context, 7));
            gd.setColor(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(gd);

            dialog.show();
        }

        GetMoneyDialog.reportBuyResult(success);
    }

    /**
     * Runs on an io thread and blocks on the network call. Any exception is printed and turned
     * into false, so the observer only ever sees true or false. The argument is the placeholder
     * from Observable.just.
     */
    private static Boolean queryPurchaseStatus(String s) throws Exception {
        boolean result = false;
        try {
            String r = ApiClient.getJson(TextConstants.PAY_URL, ApiParams.changeVipParams(true), String.class);
            result = ResultUtil.isSuccess(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Without login, this opens login and keeps the dialog open. With login, it starts either the
     * VIP payment or the gold confirmation dialog, then closes this dialog.
     */
    private void onBuyClick(View v) {
        final Activity context = AppUtils.getActivityFromView(v);
        if (!UserProxy.getInstance().isLogin()) {
            new LoginDialog().show(context, "get_money_charge");
            Toast.makeText(App.getInstance(), R.string.tip_purchase_require_login, Toast.LENGTH_SHORT).show();
        } else {
            if (vipMode) {
                // The first VIP buy click only shows the notice and returns before dismissDialog,
                // so the dialog stays open for a second click.
                if (!noticeShown) {
                    showNoticeDialog();
                    return;
                }

                AuthPayHelper.pay(context, success -> {
                    onPurchaseResult(context, success);
                });
            } else {
                MaterialDialog.SingleButtonCallback callback = (dialog, action) -> onCoinPurchaseAction(context, dialog, action);
                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .theme(Theme.LIGHT)
                        .title(R.string.tip_purchase_vip_by_gold)
                        .content(Html.fromHtml(context.getString(R.string.format_purchase_with_gold, "<font color='#fd9003'>" + User.COIN_BUG_VIP + "金币</font>")))
                        .positiveText(R.string.tip_buy)
                        .negativeText(R.string.talk_i_know)
                        .onNegative(callback).onPositive(callback).onNeutral(callback).build();

                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(AppUtils.dp2px(context, 7));
                gd.setColor(Color.WHITE);
                dialog.getWindow().setBackgroundDrawable(gd);

                dialog.show();
            }
            // Reached for both tabs. The confirmation dialog and payment flow have their own
            // windows, so they remain after this dialog closes.
            dismissDialog();
        }
    }

    /**
     * The same callback is registered for all three buttons. Only negative and positive are
     * handled, so a neutral action does nothing.
     */
    private void onCoinPurchaseAction(Activity context, MaterialDialog dialog, DialogAction which) {
        switch (which) {
            case NEGATIVE:
                dialog.dismiss();
                break;
            case POSITIVE:
                // Gold is checked against the local user copy before any request. The server
                // answer then decides in PurchaseObserver whether gold is deducted.
                if (UserProxy.getInstance().getUser().getGold() >= User.COIN_BUG_VIP) {
                    LoadingDialog.showLoading(context);
                    // The request runs on Schedulers.io(), and PurchaseObserver receives the
                    // result on the main thread, where it also dismisses the loading dialog.
                    Observable.just("").subscribeOn(Schedulers.io()).map(s -> queryPurchaseStatus(s)).observeOn(AndroidSchedulers.mainThread()).subscribe(new PurchaseObserver(this, context));
                } else {
                    ToastHelper.makeText(App.getInstance(), R.string.purchase_with_gold_tip_more_gold, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Null-guarded because the adapter can call it through onClick.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread as required for view updates, and relies on bindGoldSection having
     * set goldText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldChangedEvent(GoldChangedEvent event) {
        goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
    }

    private TextView goldText;

    /**
     * Signing moves the sign row's expiry to the next sign-in day start. Re-sorting then moves it
     * behind the ready rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignFinishEvent(SignFinishEvent event) {
        if (adapter != null) {
            // 更新签到的时间
            for (RewardItem item : adapter.items) {
                if (item.type == RewardItem.TYPE_SIGN) {
                    item.expireTime = SettingsStore.getNextSignInDayStart(App.getInstance());
                }
            }
            adapter.sortItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Login can change both the gold count and VIP status, so the label and the VIP button are
     * refreshed together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginStateChangedEvent event) {
        goldText.setText(String.valueOf(UserProxy.getInstance().getUser().getGold()));
        bindVipButton(contentView);
    }
}
