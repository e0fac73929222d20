/*
 * Builds and shows a two-page dialog for earning gold: a task list and a charge page, switched by
 * tabs over a ViewPager, under a header that shows the user's current gold. The task page's
 * adapter handles sign-in, raffle, video, question and install tasks, mostly by opening
 * TipReceiveCoinDialog. The charge page starts a payment or trades 2000 gold for VIP. The instance
 * registers with the default EventBus when shown and unregisters on dismiss, so GoldChangedEvent
 * posts refresh the header only while the dialog is open. show must run before any task or charge
 * click, since those handlers write to the header view that show assigns.
 */
package com.dramenix.dragonmap.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.SystemParams;
import com.dramenix.dragonmap.common.ads.AdsManager;
import com.dramenix.dragonmap.common.ads.ShowVideoEvent;
import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import com.dramenix.dragonmap.common.login.LoginAndPayManager;
import com.dramenix.dragonmap.common.login.LoginDialog;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.me.view.SignCountDownButton;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.support.AppUtils;

public class GetMoneyDialog {
    private MaterialDialog mDialog;
    /**
     * Header text view, assigned in show and rewritten by the task clicks and by
     * onGoldChangedEvent, so those need show to have run first.
     */
    private TextView mRemainingGoldTV;

    public void show(Context context, String position) {
        // Opens on the task page.
        show(context, position, false);
    }

    /**
     * position is used only as the label of the analytics event; checkCharge true opens on the
     * charge page instead of the task page.
     */
    public void show(Context context, String position, boolean checkCharge) {
        @SuppressLint("InflateParams")
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_get_money, null);

        ViewPager pager = contentView.findViewById(R.id.pages);
        // A limit of 3 covers both pages, so neither page view is detached while the user swipes
        // between them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new PagesPagerAdapter(context));
        TabLayout tabs = contentView.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tab labels come from PagesPagerAdapter.getPageTitle.
        tabs.setupWithViewPager(pager);

        if (checkCharge) {
            // Index 1 is the charge page, because PagesPagerAdapter adds the task view first and
            // the charge view second.
            pager.setCurrentItem(1);
        }

        mRemainingGoldTV = contentView.findViewById(R.id.title);
        mRemainingGoldTV.setText(getGoldIntro(context));

        mDialog = new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title(R.string.gold_remaining)
                .customView(contentView, false)
                .autoDismiss(true)
                .dividerColor(Color.WHITE)
                .build();

        // Replaces the window background with a white shape rounded by 6 dp.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(AppUtils.dp2px(context, 6));
        bg.setColor(Color.WHITE);
        mDialog.getWindow().setBackgroundDrawable(bg);

        // Pairs with the register call at the end of show. Calling show again on the same instance
        // before dismissal would register it twice, which EventBus rejects with an exception.
        mDialog.setOnDismissListener(dialogInterface -> EventBus.getDefault().unregister(GetMoneyDialog.this));

        mDialog.show();
        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, "show", position);

        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing before show has built the dialog; otherwise it dismisses it, which also runs
     * the unregister listener.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * One row of the task list. order holds one of the type constants and is also the sort key for
     * available rows; endTime is the epoch millis when the cooldown ends, or 0 for tasks without
     * one.
     */
    class TaskItem {
        public static final int SIGN_IN = 1;
        public static final int RAFFLE = 2;
        public static final int AD = 3;
        public static final int QUESTION = 4;
        public static final int CAT = 5;

        public int order;
        public int imageId;
        public int titleId;
        public int contentId;
        public int btnLabelId;
        public long endTime;

        public TaskItem(int order, int imageId, int titleId, int contentId, int btnLabelId, long endTime) {
            this.order = order;
            this.imageId = imageId;
            this.titleId = titleId;
            this.contentId = contentId;
            this.btnLabelId = btnLabelId;
            this.endTime = endTime;
        }

        public boolean isCool() {
            // A value of 0 never counts as cooling. For example, endTime = now + 1 gives true, and
            // endTime 0 gives false.
            return endTime != 0 && endTime >= System.currentTimeMillis();
        }
    }

    /**
     * Task list adapter. It builds the rows once, orders them with resortData and dispatches
     * clicks by the row's order value.
     */
    class TaskItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<TaskItem> data = new ArrayList<>();

        public TaskItemAdapter() {
            Context context = App.getInstance();
            // Sign-in cools for 24*60*60*1000 = 86,400,000 ms after the stored last sign-in time,
            // and raffle cools for 3,600,000 ms (one hour) after the last raffle. The question row
            // and the video and install rows, which are added only when the reward video placement
            // may show, have no cooldown.
            data.add(new TaskItem(TaskItem.SIGN_IN, R.drawable.ic_task_qd, R.string.gold_get_dialog_task_title1, R.string.gold_get_dialog_task_tip1, R.string.gold_get_dialog_task_btn1, SystemParams.getLastSignInTime(context) + 24 * 60 * 60 * 1000));
            data.add(new TaskItem(TaskItem.RAFFLE, R.drawable.ic_task_cj, R.string.gold_get_dialog_task_title2, R.string.gold_get_dialog_task_tip2, R.string.gold_get_dialog_task_btn3, SystemParams.getLastRaffleTime(context) + 60 * 60 * 1000));
            data.add(new TaskItem(TaskItem.QUESTION, R.drawable.ic_task_rank, R.string.gold_get_dialog_task_title3, R.string.gold_get_dialog_task_tip3, R.string.gold_get_dialog_task_btn4, 0));
            if (AdsManager.canShow("rewardVideo")) {
                data.add(new TaskItem(TaskItem.AD, R.drawable.ic_task_ad, R.string.gold_get_dialog_task_title4, R.string.gold_get_dialog_task_tip4, R.string.gold_get_dialog_task_btn2, 0));
                data.add(new TaskItem(TaskItem.CAT, R.drawable.ic_task_cat, R.string.gold_get_dialog_task_title5, R.string.gold_get_dialog_task_tip5, R.string.gold_get_dialog_task_btn5, 0));
            }

            resortData();
        }

        /**
         * Puts available rows first, sorted by order value, then cooling rows, sorted by soonest
         * end. Example with all five rows and only sign-in cooling: RAFFLE 2, AD 3, QUESTION 4,
         * CAT 5, then SIGN_IN last.
         */
        public void resortData() {
            List<TaskItem> cooling = new ArrayList<>();
            List<TaskItem> normal = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (TaskItem item : data) {
                if (item.endTime - System.currentTimeMillis() > 0) {
                    cooling.add(item);
                } else {
                    normal.add(item);
                }
            }

            // now cancels out on both sides, so the comparison is on endTime: a smaller remaining
            // time sorts first.
            Collections.sort(cooling, (o1, o2) -> (int) ((o1.endTime - now) - (o2.endTime - now)));
            Collections.sort(normal, (o1, o2) -> o1.order - o2.order);

            // Refills data in place, so callers must call notifyDataSetChanged afterwards, as
            // onClick does.
            data.clear();
            data.addAll(normal);
            data.addAll(cooling);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PayItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TaskItem item = data.get(position);
            PayItemHolder itemHolder = (PayItemHolder) holder;
            itemHolder.title.setText(item.titleId);
            itemHolder.content.setText(item.contentId);
            itemHolder.image.setImageResource(item.imageId);
            // The button gets the end time to count down to and the label text. The flag is true
            // only for the install row once its reward has been granted.
            itemHolder.btn.setCountDown(item.endTime, App.getInstance().getString(item.btnLabelId), item.order == TaskItem.CAT && SystemParams.isCatRewarded());
            // onClick finds the row by this position tag, so a full rebind is needed after every
            // resort to keep the tags in line with data.
            itemHolder.itemView.setTag(position);
            itemHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = (int) view.getTag();
            TaskItem item = data.get(pos);
            Activity activity = AppUtils.getActivityFromView(view);
            // The row's order value, not its position, selects the action.
            switch (item.order) {
                case TaskItem.SIGN_IN:
                    // Clicks on a cooling row do nothing.
                    if (!item.isCool()) {
                        // Shows a 20-coin reward. The gold is credited only when that popup is
                        // closed, so the header set below still shows the old total until
                        // GoldChangedEvent refreshes it.
                        TipReceiveCoinDialog.newInstance(AppUtils.getActivityFromView(view), 20, false).show();
                        SystemParams.setLastSignInTime(activity);
                        SystemParams.incrementSignInTimes(activity);

                        mRemainingGoldTV.setText(getGoldIntro(activity));
                        // The new cooldown is based on the time just stored. Resorting moves this
                        // row into the cooling group, and the full rebind updates every tag to
                        // match.
                        item.endTime = SystemParams.getLastSignInTime(activity) + 24 * 60 * 60 * 1000;
                        resortData();
                        notifyDataSetChanged();

                        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "task_sign_in");
                    }
                    break;
                case TaskItem.RAFFLE:
                    if (!item.isCool()) {
                        // nextInt(15) yields 0 to 14, so the reward is 1 to 15 coins.
                        TipReceiveCoinDialog.newInstance(AppUtils.getActivityFromView(view), new Random().nextInt(15) + 1, false).show();
                        SystemParams.setLastRaffleTime(activity);

                        mRemainingGoldTV.setText(getGoldIntro(activity));
                        item.endTime = SystemParams.getLastRaffleTime(activity) + 60 * 60 * 1000;
                        resortData();
                        notifyDataSetChanged();

                        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "task_raffle");
                    }
                    break;
                case TaskItem.AD:
                    // Posts a rewarded-video request, passing 10 and a callback that redraws the
                    // header from the stored gold.
                    EventBus.getDefault().post(new ShowVideoEvent(AppUtils.getActivityFromView(view), "dialog", 10, false,
                            () -> mRemainingGoldTV.setText(getGoldIntro(activity))));
                    AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "task_reward_video");
                    break;
                case TaskItem.QUESTION:
                    // Closes this dialog before opening the question screen.
                    dismiss();
                    CommonActivity.openQuestionWorld(activity);
                    AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "task_question");
                    break;
                case TaskItem.CAT:
                    // The reward is granted once, and only if the named package is installed.
                    // Otherwise the store page opens.
                    if (AppUtils.isAppInstalled(view.getContext(), "kitty.one.stroke.cute.puzzle.free.game.line.fill")) {
                        if (!SystemParams.isCatRewarded()) {
                            AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "cat_reward");
                            // The flag is set before the popup shows. The rebind below then shows
                            // the rewarded state on the button, and a later click finds the flag
                            // set and does nothing.
                            SystemParams.markCatRewarded();
                            TipReceiveCoinDialog.newInstance(AppUtils.getActivityFromView(view), 40, false).show();
                            notifyDataSetChanged();
                        }
                    } else {
                        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "cat_jump");
                        // The store link depends on the channel: one link for the google channel,
                        // another for the rest. A toast then asks the user to install the app
                        // first.
                        AppUtils.jumpUrl(activity, "google".equals(App.getInstance().getChannel()) ? "https://play.google.com/store/apps/details?id=kitty.one.stroke.cute.puzzle.free.game.line.fill" :
                                "https://sj.qq.com/myapp/detail.htm?apkName=kitty.one.stroke.cute.puzzle.free.game.line.fill&info=BB182025553E6BAA3DD030C142AD522D");
                        ToastCompat.makeText(activity, "请先安装“喵咪一笔画”", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        /**
         * The field initializers run after super(itemView) has set itemView, so the lookups find
         * the inflated row's views.
         */
        private class PayItemHolder extends RecyclerView.ViewHolder {
            private TextView title = itemView.findViewById(R.id.title);
            private TextView content = itemView.findViewById(R.id.content);
            private ImageView image = itemView.findViewById(R.id.image);
            private SignCountDownButton btn = itemView.findViewById(R.id.btn);

            public PayItemHolder(View itemView) {
                super(itemView);
                // onBindViewHolder sets the same listener again, along with the tag that onClick
                // needs.
                itemView.setOnClickListener(TaskItemAdapter.this);
            }
        }
    }

    /**
     * Holds the two page views, built once in the constructor and reused. getCount reads titles,
     * so titles must stay the same length as views and in the same order.
     */
    class PagesPagerAdapter extends PagerAdapter {
        private ArrayList<View> views = new ArrayList<>();

        private String[] titles = new String[]{App.getInstance().getString(R.string.gold_get_dialog_qd), App.getInstance().getString(R.string.gold_get_dialog_cz)};

        public PagesPagerAdapter(Context context) {
            views.add(createViewForTask(context));
            views.add(createViewForCharge(context));
        }

        private ViewGroup createViewForCharge(Context context) {
            @SuppressLint("InflateParams")
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.inflate_get_money_cz, null, false);
            Button btn = contentView.findViewById(R.id.btn);
            Button btnCoin = contentView.findViewById(R.id.btnCoin);

            // VIP users see different text on btn and no gold option. Neither button gets a
            // listener in this branch.
            if (UserProxy.getInstance().isVip()) {
                btn.setText(R.string.gold_get_dialog_cz_btn_2);
                btnCoin.setVisibility(View.GONE);
            } else {
                // A single listener serves both buttons and tells them apart by view id.
                View.OnClickListener listener = v -> {
                    Activity activity = AppUtils.getActivityFromView(v);
                    AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_GET_MONEY, AnalyzeUtil.KEY_ACTION, "google".equals(App.getInstance().getChannel()) ? "pay_google" : "pay_china");

                    // Without a login, it opens the login dialog and shows a toast instead of
                    // paying.
                    if (!UserProxy.getInstance().isLogin()) {
                        new LoginDialog().show(activity, "get_money_charge");
                        Toast.makeText(App.getInstance(), R.string.logout_no, Toast.LENGTH_SHORT).show();
                    } else {
                        if (v.getId() == R.id.btn) {
                            // On the google channel no result callback is passed. Otherwise,
                            // success sets VIP and shows a toast, and failure opens an error
                            // dialog.
                            LoginAndPayManager.doPay(activity, "google".equals(App.getInstance().getChannel()) ? null : paySuccess -> {
                                if (paySuccess) {
                                    UserProxy.getInstance().setVip(true, false);
                                    Toast.makeText(App.getInstance(), R.string.pay_finish, Toast.LENGTH_SHORT).show();
                                } else {
                                    new MaterialDialog.Builder(activity)
                                            .theme(Theme.LIGHT)
                                            .title(R.string.pay_lost)
                                            .content(R.string.pay_lost_content)
                                            .positiveText(R.string.ok)
                                            .build().show();
                                }
                            });
                        } else {
                            // Handles the confirmation for trading gold for VIP.
                            MaterialDialog.SingleButtonCallback callback = (dialog, which) -> {
                                switch (which) {
                                    case POSITIVE:
                                        AnalyzeUtil.sendEvent(AnalyzeUtil.DIALOG_MAP_DOWNLOAD, AnalyzeUtil.KEY_ACTION, "coin_buy_vip");
                                        // Needs at least 2000 gold. With 2500, 2000 is taken, 500
                                        // remains and VIP is set; with 1999, only a toast is
                                        // shown.
                                        if (UserProxy.getInstance().getUser().getGold() >= 2000) {
                                            UserProxy.getInstance().decrementGold(2000);
                                            UserProxy.getInstance().setVip(true, true);
                                            Toast.makeText(App.getInstance(), R.string.pay_finish, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(App.getInstance(), R.string.tip_download_no_gold, Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                    case NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            };
                            // The confirmation text embeds a colored price label through
                            // Html.fromHtml. Both buttons share the callback above.
                            new MaterialDialog.Builder(context)
                                    .theme(Theme.LIGHT)
                                    .title(R.string.save_title)
                                    .content(Html.fromHtml(context.getString(R.string.gold_get_dialog_coin_buy, "<font color='#fd9003'>2000金币</font>")))
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .onNegative(callback)
                                    .onPositive(callback)
                                    .onNeutral(callback)
                                    .build()
                                    .show();
                        }
                    }

                    // Runs after every branch, so this dialog closes whether the user paid, was
                    // sent to login or got the confirmation.
                    dismiss();
                };

                btn.setOnClickListener(listener);
                // On the google channel the direct payment button is hidden, which leaves only the
                // gold exchange.
                if ("google".equals(App.getInstance().getChannel())) {
                    btn.setVisibility(View.GONE);
                }

                btnCoin.setOnClickListener(listener);
            }


            return contentView;
        }


        private ViewGroup createViewForTask(Context context) {
            @SuppressLint("InflateParams")
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.inflate_get_money_task, null, false);
            // Task page: a vertical list driven by TaskItemAdapter, with no overscroll glow.
            RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(new TaskItemAdapter());
            return contentView;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are built in advance, so this only attaches the stored view and returns it as
            // its key; isViewFromObject then matches by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view but keeps it in views, so it can be attached again later.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    private static String getGoldIntro(Context context) {
        // A fixed label followed by the user's stored gold count.
        return "剩余金币：" + UserProxy.getInstance().getUser().getGold();
    }

    /**
     * Delivered on the main thread because it updates a view. It arrives only while the dialog is
     * registered, between show and dismiss.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldChangedEvent(GoldChangedEvent event) {
        mRemainingGoldTV.setText(getGoldIntro(mRemainingGoldTV.getContext()));
    }
}
