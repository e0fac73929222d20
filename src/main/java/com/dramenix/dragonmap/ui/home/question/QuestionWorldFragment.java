/*
 * Hosts the quiz screen. It fills the gold, progress and remaining-attempt labels from the shared
 * QuestionProgress singleton and the current user, and puts a BkFragment or CyFragment child into
 * the container when the tab changes. Finished answers, gold changes and sound cues arrive through
 * @Subscribe handlers that run on the main thread and update the labels or play effects. VIP users
 * get extra attempts and progress clearing directly; other users get them only after a rewarded
 * video calls onReward. onCreateView must run before the click, lifecycle and event handlers,
 * since it creates the SoundPlayer and QuestionProgress they use.
 */
package com.dramenix.dragonmap.ui.home.question;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.ad.AdHelper;
import com.dramenix.dragonmap.core.event.AnswerFinishEvent;
import com.dramenix.dragonmap.core.event.AnswerStartEvent;
import com.dramenix.dragonmap.core.event.ClearProgressEvent;
import com.dramenix.dragonmap.core.event.CorrectAnswerEvent;
import com.dramenix.dragonmap.core.event.GoldChangedEvent;
import com.dramenix.dragonmap.core.sound.SoundPlayer;
import com.dramenix.dragonmap.util.helper.EventTracker;
import com.dramenix.dragonmap.util.helper.ToastUtils;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.user.UserProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionWorldFragment extends BaseFragment {
    private TextView goldText;
    private TextView progressText;
    private TextView remainingText;
    private Button rewardButton;
    private ViewGroup rootView;
    private TextView descriptionText;

    /**
     * Shared singleton holding attempts, progress, rank and the music flag. It is fetched in
     * onCreateView, so it is null until the view has been created.
     */
    private QuestionProgress questionProgress;
    private SoundPlayer soundPlayer;
    private CheckBox soundCheckBox;

    public static QuestionWorldFragment newInstance() {
        return new QuestionWorldFragment();
    }

    /**
     * With no rank title, a fixed string is shown. Otherwise the rank level and the title, wrapped
     * in a dark-red font tag, are formatted into the resource string, and Html.fromHtml turns that
     * markup into styled text.
     */
    private void updateDescription() {
        if (TextUtils.isEmpty(questionProgress.getRankTitle())) {
            descriptionText.setText(2131755343);
        } else {
            CharSequence desc = Html.fromHtml(getString(2131755341, questionProgress.getRankLevel(),
                    "<font color='#B40000'>" + questionProgress.getRankTitle() + "</font>"));
            descriptionText.setText(desc);
        }
    }

    /**
     * Ids other than the two tabs leave targetFragment null, so nothing is committed. Every switch
     * builds a fresh child, and replace drops whichever child was in the container before.
     */
    private void switchTab(int tabId) {
        BaseFragment targetFragment = null;
        switch (tabId) {
            case R.id.tab_bk:
                targetFragment = BkFragment.newInstance();
                break;
            case R.id.tab_cy:
                targetFragment = CyFragment.newInstance();
                break;
        }

        if (targetFragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.container, targetFragment,
                    targetFragment.getClass().getName()).commit();
        }
    }

    private void grantFreeAttempts() {
        // Each grant adds 30 attempts and refreshes the label at once. onRewardClick calls it
        // directly for VIP users, and the rewarded-video callback calls it for everyone else.
        questionProgress.addRemainingCount(30);
        remainingText.setText(getString(2131755346, questionProgress.getRemainingCount()));
    }

    /**
     * VIP users never get the banner. For other users the banner is requested 300 ms later, which
     * is why showEditBanner checks again that the view and activity still exist.
     */
    private void setupBannerAd() {
        if (UserProxy.getInstance().isVip()) {
            rootView.findViewById(R.id.ad_container).setVisibility(View.GONE);
        } else {
            rootView.postDelayed(this::showEditBanner, 300);
        }
    }

    /**
     * Needs questionProgress and soundPlayer to be set already, because it reads the saved counts
     * and the music flag and loads the background track.
     */
    private void initViews() {
        goldText = (TextView) rootView.findViewById(R.id.gold_text);
        progressText = (TextView) rootView.findViewById(R.id.progress_text);
        remainingText = (TextView) rootView.findViewById(R.id.remaining_text);
        rewardButton = (Button) rootView.findViewById(R.id.btn_reward);
        descriptionText = (TextView) rootView.findViewById(R.id.description_text);

        goldText.setText(getString(2131755339, UserProxy.getInstance().getUser().getGold()));
        progressText.setText(getString(2131755345, questionProgress.getProgress()));
        remainingText.setText(getString(2131755346, questionProgress.getRemainingCount()));
        updateDescription();

        rewardButton.setOnClickListener(this::onRewardClick);
        rootView.findViewById(R.id.rule_btn).setOnClickListener(this::showRules);
        rootView.findViewById(R.id.reset_btn).setOnClickListener(this::confirmReset);
        RadioGroup tab = (RadioGroup) rootView.findViewById(R.id.tab);
        tab.setOnCheckedChangeListener(this::onTabChecked);
        progressText.setOnClickListener(this::openResultPage);
        rootView.findViewById(R.id.exit_btn).setOnClickListener(this::exitPage);

        soundCheckBox = (CheckBox) rootView.findViewById(R.id.sound);
        // The saved flag is applied before the listener is attached, so restoring it does not call
        // pauseMusic or resumeMusic.
        soundCheckBox.setChecked(questionProgress.isMusicOn());
        soundCheckBox.setOnCheckedChangeListener(this::onSoundSwitchChanged);
        // The looping background track is loaded with the saved music flag and then prepared;
        // onResume and the checkbox later resume or pause it.
        soundPlayer.loadMusic("bg.mp3", true, questionProgress.isMusicOn());
        soundPlayer.prepare();
    }

    private void showEditBanner() {
        if (getView() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        AdHelper.showBanner(getActivity(), "editBanner");
    }

    /**
     * A VIP user holding 700 attempts gets only the limit toast, while one holding 600 gets 30
     * more. A non-VIP user needs a ready rewarded video, and attempts are added only when the
     * video calls onReward, not when it starts.
     */
    private void onRewardClick(View v) {
        try {
            if (UserProxy.getInstance().isVip()) {
                if (questionProgress.getRemainingCount() > 666) {
                    ToastUtils.makeText(App.getInstance(), "您歇会吧，最多拥有666答题次数", Toast.LENGTH_SHORT).show();
                } else {
                    grantFreeAttempts();
                    ToastUtils.makeText(App.getInstance(), "您是VIP用户，可以无限领取答题次数", Toast.LENGTH_SHORT).show();
                }
            } else {
                boolean result = AdHelper.isReady("rewardVideo");
                if (!result) {
                    ToastUtils.makeText(App.getInstance(), "暂时不可以领取哦", Toast.LENGTH_SHORT).show();
                } else {
                    result = AdHelper.show(getActivity(), "rewardVideo", new SimpleAdListener() {
                        @Override
                        public void onReward() {
                            grantFreeAttempts();
                        }
                    });

                    // When the show call reports failure, the video is requested again so a later
                    // tap can use it, and a failure toast is shown.
                    if (!result) {
                        AdHelper.load("rewardVideo");
                        ToastUtils.makeText(App.getInstance(), 2131755408, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRules(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        MaterialDialog dialog = builder.theme(Theme.LIGHT)
                .N("答题规则")
                .h(getString(2131755347, 40, 30))
                .G(2131755312)
                .b();

        // A white background with 7 dp rounded corners replaces the dialog window's default
        // background. It is set on the built dialog before show.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(App.getInstance(), 7.0F));
        background.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(background);

        dialog.show();
    }

    private void confirmReset(View v) {
        // The message is built as HTML. Non-VIP users get an extra orange sentence saying a video
        // ad is required, and Html.fromHtml applies that colour.
        StringBuilder msg = new StringBuilder();
        msg.append("此操作会清空“百科常识”和“成语填词”的答题进度，但不会收回已获得的金币和官衔，");
        if (!UserProxy.getInstance().isVip()) {
            msg.append("<font color='#fd9003'>同时需要您观看一段视频广告</font>，");
        }
        msg.append("确定要清空吗？");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        MaterialDialog dialog = builder.theme(Theme.LIGHT)
                .N("清空进度")
                .h(Html.fromHtml(msg.toString()))
                .y(2131755075)
                .G(2131755312)
                .F(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (UserProxy.getInstance().isVip()) {
                            EventBus.c().i(new ClearProgressEvent());
                        } else {
                            // non-VIP users have to watch a rewarded video before the progress is cleared
                            boolean result = AdHelper.isReady("rewardVideo");
                            if (!result) {
                                ToastUtils.makeText(App.getInstance(), "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            } else {
                                result = AdHelper.show(getActivity(), "rewardVideo", new SimpleAdListener() {
                                    @Override
                                    public void onReward() {
                                        EventBus.c().i(new ClearProgressEvent());
                                    }
                                });

                                // A failed show requests the video again and shows the same toast
                                // as onRewardClick; progress is not cleared in that case.
                                if (!result) {
                                    AdHelper.load("rewardVideo");
                                    ToastUtils.makeText(App.getInstance(), 2131755408, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                })
                .b();

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(App.getInstance(), 7.0F));
        background.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(background);

        dialog.show();
    }

    private void onTabChecked(RadioGroup group, int tabId) {
        switchTab(tabId);
    }

    /**
     * Music pauses or resumes at once. The choice is stored in QuestionProgress so the next
     * initViews restores it, while onResume reads the checkbox instead.
     */
    private void onSoundSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            soundPlayer.resumeMusic();
        } else {
            soundPlayer.pauseMusic();
        }
        questionProgress.setMusicOn(isChecked);
    }

    private void openResultPage(View v) {
        new ResultNavigator().open(getActivity(), questionProgress.getResultData());
    }

    private void exitPage(View v) {
        getActivity().finish();
    }

    /**
     * Every finished answer calls consumeAttempt, whether it passed or not. Only a pass advances
     * progress and refreshes the progress and rank text, but the remaining-attempts label is
     * refreshed in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerFinishEvent(AnswerFinishEvent event) {
        questionProgress.consumeAttempt();

        if (event.passed) {
            questionProgress.advanceProgress();
            progressText.setText(getString(2131755345, questionProgress.getProgress()));
            updateDescription();
        }

        remainingText.setText(getString(2131755346, questionProgress.getRemainingCount()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldChangedEvent(GoldChangedEvent event) {
        // Gold is read from the current user rather than from the event, so the label shows the
        // stored value.
        goldText.setText(getString(2131755339, UserProxy.getInstance().getUser().getGold()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayClickSoundEvent(AnswerStartEvent event) {
        // Effect 1 plays when an answer starts and effect 2 plays on a correct answer. The ids are
        // passed to SoundPlayer unchanged.
        soundPlayer.playEffect(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPassSoundEvent(CorrectAnswerEvent event) {
        soundPlayer.playEffect(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Music resumes only while the sound checkbox is ticked, so a muted player stays
            // silent when the screen comes back. Exceptions are printed and ignored.
            if (soundCheckBox.isChecked()) {
                soundPlayer.resumeMusic();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Music pauses on every stop, whatever the checkbox says; onResume starts it again if
            // sound is enabled.
            soundPlayer.pauseMusic();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notchtools.geek.com.notchtools.a.d().b(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.c().m(this);
        // SoundPlayer and QuestionProgress are created before initViews because it reads both. The
        // bk child is then placed explicitly rather than waiting for a tab change.
        soundPlayer = new SoundPlayer();
        questionProgress = QuestionProgress.getInstance();
        rootView = (ViewGroup) inflater.inflate(2131492961, container, false);
        initViews();
        switchTab(R.id.tab_bk);
        setupBannerAd();
        EventTracker.track("e_question_show");
        // The reset button is shown only when ads are enabled, for VIP and non-VIP users alike.
        rootView.findViewById(R.id.reset_btn).setVisibility(AdHelper.isAdEnabled() ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the sound player and destroys the editBanner. A new player is created in the
        // next onCreateView.
        soundPlayer.release();
        EventBus.c().o(this);
        AdHelper.destroyBanner("editBanner");
    }
}
