/*
 * Quiz screen that shows a tries counter, a gold total, the current title and a tip, plus one quiz
 * tab as a child fragment. onCreateView must assign soundPlayer, questionManager and rootView
 * before initViews runs, because initViews reads all three. After that, labels change only through
 * EventBus handlers, which are registered for the view's lifetime and run on the main thread. Each
 * AnswerFinishEvent uses one try. A correct answer also advances the title progress and the tip.
 * Tries are refilled in blocks of questionsPerRound, directly for VIP users or after a rewarded ad
 * for others.
 */
package com.dramenix.dragonmap.ui.discover.question;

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

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import app.audio.SoundPlayer;
import event.AnswerFinishEvent;
import app.event.PlayClickSoundEvent;
import event.RightAnswerEvent;
import app.map.SafeAnalytics;
import app.map.ToastHelper;
import app.quiz.LevelManager;
import app.quiz.TitleListDialog;
import app.support.AppUtils;

import ads.AdManager;

import com.dramenix.ads.core.DramenixAdSDK;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.eventbus.GoldChangedEvent;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionWorldFragment extends BaseFragment {
    /**
     * Number of tries each refill adds through refillQuestionCount.
     */
    private final int questionsPerRound = 30;
    private LevelManager questionManager;
    private TextView countText;
    private Button rewardButton;
    private TextView tipText;
    private CheckBox musicCheck;
    private TextView progressText;
    private TextView goldText;
    private ViewGroup rootView;
    private SoundPlayer soundPlayer;

    public QuestionWorldFragment() {
    }

    /**
     * Checkbox listener that changes playback right away and stores the choice in LevelManager.
     * initViews later reads that stored choice to set the checkbox and the enabled flag passed to
     * playMusic.
     */
    private void onMusicToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            soundPlayer.resumeMusic();
        } else {
            soundPlayer.pauseMusic();
        }
        questionManager.setMusicEnabled(isChecked);
    }

    public static QuestionWorldFragment newInstance() {
        return new QuestionWorldFragment();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as "no next title", which shows the all-done text.
     * Otherwise the next title is wrapped in a dark-red font tag, and Html.fromHtml renders it as
     * coloured text inside the formatted tip.
     */
    private void updateTipText() {
        if (TextUtils.isEmpty(this.questionManager.getNextTitle())) {
            this.tipText.setText(R.string.questionAllDone);
        } else {
            this.tipText.setText(Html.fromHtml(getString(R.string.questionNeedRightsTip, this.questionManager.getRightsToNextTitle(), "<font color='#B40000'>" + this.questionManager.getNextTitle() + "</font>")));
        }
    }

    /**
     * Tab ids other than the two listed give null, which leaves the current child fragment in
     * place. replace removes whatever is in question_content, so switching tabs swaps the child
     * rather than stacking a new one.
     */
    private void showTab(int tabId) {
        BaseFragment fragment;
        switch (tabId) {
            case R.id.tab_bk:
                fragment = BkFragment.newInstance();
                break;
            case R.id.tab_cy:
                fragment = CyFragment.newInstance();
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.question_content, fragment, fragment.getClass().getName()).commit();
        }
    }

    /**
     * The label re-reads the count from the manager after adding instead of computing it here. For
     * example, 5 tries left plus 30 shows 35.
     */
    private void refillQuestionCount() {
        this.questionManager.addTries(questionsPerRound);
        this.countText.setText(getString(R.string.questionCountTipFormat, new Object[]{Integer.valueOf(this.questionManager.getRemainingTries())}));
    }

    /**
     * Fills every label once from the user's gold and the manager's state, then wires the click
     * listeners to the handlers below.
     */
    private void initViews() {
        this.goldText = rootView.findViewById(R.id.gold_text);
        this.progressText = rootView.findViewById(R.id.progress_text);
        this.countText = rootView.findViewById(R.id.question_count_text);
        this.rewardButton = rootView.findViewById(R.id.reward_button);
        this.tipText = rootView.findViewById(R.id.question_tip_text);

        this.goldText.setText(getString(R.string.questionGoldStatusFormat, new Object[]{Integer.valueOf(UserProxy.getInstance().getUser().getGold())}));
        this.progressText.setText(getString(R.string.questionProgressFormat, new Object[]{this.questionManager.getCurrentTitle()}));
        this.countText.setText(getString(R.string.questionCountTipFormat, new Object[]{Integer.valueOf(this.questionManager.getRemainingTries())}));

        updateTipText();

        rewardButton.setOnClickListener(v -> onGetQuestionsClick(v));
        rootView.findViewById(R.id.answer_rule).setOnClickListener(v -> showRules(v));
        rootView.findViewById(R.id.clear_bar).setOnClickListener(v -> confirmClear(v));
        RadioGroup tab = (RadioGroup) rootView.findViewById(R.id.question_tab);
        tab.setOnCheckedChangeListener((group, checkedId) -> onTabChanged(group, checkedId));
        progressText.setOnClickListener(v -> onShareClick(v));
        rootView.findViewById(R.id.back_btn).setOnClickListener(v -> onBackClick(v));

        this.musicCheck = rootView.findViewById(R.id.music_check);
        // The stored state is set before the listener is attached, so this initial setChecked does
        // not call onMusicToggled and does not pause or resume music.
        this.musicCheck.setChecked(this.questionManager.isMusicEnabled());
        this.musicCheck.setOnCheckedChangeListener((button, isChecked) -> onMusicToggled(button, isChecked));
        // Background music loops and starts according to the stored music flag. loadSounds runs
        // here so the click and correct-answer handlers can call playSound later.
        this.soundPlayer.playMusic("bg.mp3", true, this.questionManager.isMusicEnabled());
        this.soundPlayer.loadSounds();
    }

    private void onRewardGranted() {
        refillQuestionCount();
    }

    /**
     * VIP users are blocked only when more than 666 tries remain, so a VIP at exactly 666 still
     * gets a refill and reaches 696. Non-VIP users are blocked when the ad frequency check fails.
     * Otherwise the refill waits for the reward callback. Any exception is printed and swallowed,
     * so a failure shows nothing to the user.
     */
    private void onGetQuestionsClick(View view) {
        try {
            if (UserProxy.getInstance().isVip()) {
                if (questionManager.getRemainingTries() > 666) {
                    ToastHelper.makeText(App.getInstance(), "您歇会吧，最多拥有666答题次数", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                refillQuestionCount();
                ToastHelper.makeText(App.getInstance(), "您是VIP用户，可以无限领取答题次数", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (!AdManager.isFrequencyAllowed()) {
                    ToastHelper.makeText(App.getInstance(), "暂时不可以领取哦", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The refill happens only inside the callback, so the count grows only once
                // LoginUtils invokes it.
                LoginUtils.tryShowRewardAd(getActivity(), () -> onRewardGranted());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRules(View rule) {
        // The second format argument equals questionsPerRound but is a separate literal, so
        // changing the constant does not change the rule text.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).title("答题规则").content(getString(R.string.answerRuleText, new Object[]{Integer.valueOf(40), Integer.valueOf(30)})).positiveText(R.string.ok).build();
        // The window background is replaced only after build(), because the window exists only
        // then. The result is a white box with 7dp rounded corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dp2px(App.getInstance(), 7.0f));
        drawable.setColor(Color.WHITE);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    /**
     * The message is built as HTML. Non-VIP users get an orange notice about the video ad inserted
     * before the final question. A new ClearProgressTask is the action the trial dialog is given
     * to run.
     */
    private void confirmClear(View clearBar) {
        StringBuilder msg = new StringBuilder();
        msg.append("此操作会清空“百科常识”和“成语填词”的答题进度，但不会收回已获得的金币和官衔，");
        if (!UserProxy.getInstance().isVip()) {
            msg.append("<font color='#fd9003'>同时需要您观看一段视频广告</font>，");
        }
        msg.append("确定要清空吗？");
        LoginUtils.showTrialDialog(getActivity(), "清空进度", Html.fromHtml(msg.toString()), new ClearProgressTask(this), "save_map");
    }

    private void onTabChanged(RadioGroup radioGroup, int tabId) {
        showTab(tabId);
    }

    /**
     * Tapping the progress label opens a TitleListDialog listing the manager's titles.
     */
    private void onShareClick(View progress) {
        TitleListDialog dialog = new TitleListDialog();
        dialog.show(getActivity(), this.questionManager.getTitles());
    }

    private void onBackClick(View view) {
        getActivity().finish();
    }

    /**
     * Every finished answer consumes one try, right or wrong. Only a true flag counts a right
     * answer and refreshes the title and tip. The count label is refreshed in both cases, and
     * main-thread delivery lets the handler touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerFinishEvent(AnswerFinishEvent holder) {
        questionManager.consumeTry();
        if (holder.flag) {
            questionManager.addRightAnswer();
            progressText.setText(getString(R.string.questionProgressFormat, questionManager.getCurrentTitle()));
            updateTipText();
        }
        countText.setText(getString(R.string.questionCountTipFormat, questionManager.getRemainingTries()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is given the host activity, and the interstitial is preloaded before any view
        // exists.
        DramenixAdSDK.getInstance().setActivity(getActivity());
        AdManager.preloadIfAllowed(AdManager.getInterPlacement());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup root, Bundle savedInstanceState) {
        // Registration here pairs with unregister in onDestroyView, so events that update views
        // arrive only while those views exist.
        EventBus.getDefault().register(this);
        soundPlayer = new SoundPlayer();
        questionManager = LevelManager.getInstance();
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.question_layout, root, false);
        initViews();
        showTab(R.id.tab_bk);
        SafeAnalytics.onEvent("e_question_show");
        // The clear bar is shown only when the ad frequency check passes at creation time.
        rootView.findViewById(R.id.clear_bar).setVisibility(AdManager.isFrequencyAllowed() ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released with the view. The next onCreateView creates a fresh SoundPlayer.
        soundPlayer.release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoldChangedEvent(GoldChangedEvent event) {
        goldText.setText(getString(R.string.questionGoldStatusFormat, UserProxy.getInstance().getUser().getGold()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayClickSoundEvent(PlayClickSoundEvent event) {
        soundPlayer.playSound(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayPassSoundEvent(RightAnswerEvent event) {
        soundPlayer.playSound(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resume follows the checkbox, so unchecked music stays paused after onStop.
            // Exceptions are printed and ignored.
            if (musicCheck.isChecked()) {
                soundPlayer.resumeMusic();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            soundPlayer.pauseMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
