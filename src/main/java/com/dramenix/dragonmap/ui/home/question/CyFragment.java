/*
 * Runs an idiom quiz in which a CySession supplies questions, a CyQuestionView draws the crossing
 * idiom grid, and five buttons offer candidate characters. Once the session is ready the current
 * question is bound. Tapping a button checks the character with the session, writes it into the
 * grid and posts answer events, then a delayed post moves to the next question whether the answer
 * was right or wrong. The answering flag blocks further taps until the next bind. A hint
 * highlights the correct button at once for VIP users or after a rewarded video, and a
 * ClearProgressEvent resets both quiz types' progress.
 */
package com.dramenix.dragonmap.ui.home.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dramenix.ads.core.model.listener.SimpleAdListener;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.core.ad.AdHelper;
import com.dramenix.dragonmap.core.event.AnswerFinishEvent;
import com.dramenix.dragonmap.core.event.AnswerStartEvent;
import com.dramenix.dragonmap.core.event.ClearProgressEvent;
import com.dramenix.dragonmap.core.event.CorrectAnswerEvent;
import com.dramenix.dragonmap.core.user.UserManager;
import com.dramenix.dragonmap.util.ViewUtils;
import com.dramenix.dragonmap.util.helper.NetworkUtil;
import com.dramenix.dragonmap.util.ui.ToastUtils;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.widget.PromptDialog;
import com.dramenix.dragonmap.model.question.CyQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CyFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup rootView;
    private CyQuestionView questionView;
    private ViewGroup answerPanel;
    private TextView progressView;
    private Button[] optionButtons;

    private CySession session;

    /**
     * Set on the first accepted tap and cleared only by bindQuestion. Taps made during the 700 ms
     * or 1000 ms wait before the next question are therefore dropped.
     */
    private boolean answering;

    /**
     * VIP users get the answer highlighted at once. Others need a ready reward video, and the
     * highlight happens only in its onReward callback. If showing the ad fails, a new ad is
     * requested and a loading toast is shown, while any exception is printed and swallowed.
     */
    public void requestHint() {
        try {
            if (UserProxy.getInstance().isVip()) {
                revealRightAnswer();
                return;
            }
            if (!AdHelper.isReady("rewardVideo")) {
                Toast.makeText(App.getAppContext(), "没有提示哦", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean success = AdHelper.showRewardVideo(getActivity(), "rewardVideo", new SimpleAdListener() {
                @Override
                public void onReward() {
                    revealRightAnswer();
                }
            });
            if (!success) {
                AdHelper.requestAd("rewardVideo");
                Toast.makeText(App.getAppContext(), R.string.vedio_loading_tips, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHintClick(View view) {
        requestHint();
    }

    /**
     * 切换到下一题
     */
    private void onCorrectAnswer(boolean isCorrect) {
        advanceQuestion(isCorrect);
    }

    /**
     * 切换到下一题
     */
    private void onWrongAnswer(boolean isCorrect) {
        advanceQuestion(isCorrect);
    }

    /**
     * Runs from a delayed post, so it rebinds only while the view still exists. AnswerFinishEvent
     * is posted in either case, after the session has already moved to the next question.
     */
    private void advanceQuestion(boolean isCorrect) {
        CyQuestion next = session.nextQuestion();
        if (getView() != null) bindQuestion(next);
        EventBus.getDefault().post(new AnswerFinishEvent(isCorrect));
    }

    /**
     * Also runs delayed, so it checks that the view and context still exist before creating the
     * dialog.
     */
    private void showVipPrompt() {
        if (getView() == null || getContext() == null) return;
        PromptDialog dialog = PromptDialog.create(getContext(), 2, true);
        dialog.show();
    }

    private void showInitialQuestion() {
        if (!ViewUtils.isFragmentActive(this)) return;
        ((LinearLayout) rootView.findViewById(R.id.ad_container)).setVisibility(View.VISIBLE);
        bindQuestion(session.currentQuestion());
    }

    public static CyFragment newInstance() {
        return new CyFragment();
    }

    /**
     * 显示正确答案
     */
    private void revealRightAnswer() {
        try {
            String rightAnswer = session.currentQuestion().getRightAnswer();
            for (int i = 0; i < optionButtons.length; i++) {
                if (optionButtons[i].getText().equals(rightAnswer)) {
                    optionButtons[i].setBackgroundResource(R.drawable.shape_idiom_right);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示一个题目
     */
    private void bindQuestion(CyQuestion question) {
        answering = false;
        if (question != null) {
            answerPanel.setVisibility(View.VISIBLE);
            // Needs at least five options, one per button. Each text is also stored as the tag
            // that onClick later passes to checkAnswer.
            ArrayList<String> options = question.getAllOption();
            for (int i = 0; i < optionButtons.length; i++) {
                optionButtons[i].setText(options.get(i));
                optionButtons[i].setTag(options.get(i));
                optionButtons[i].setOnClickListener(this);
                optionButtons[i].setBackgroundResource(R.drawable.shape_idiom_default);
            }
        } else {
            ToastUtils.makeText(getContext(), "没有题目了", Toast.LENGTH_SHORT).show();
            answerPanel.setVisibility(View.INVISIBLE);
        }
        questionView.setQuestion(question);
        int index = session.currentIndex() + 1;
        int count = session.questions().size();
        if (index > count) index = count;
        progressView.setText("进度 " + index + "/" + count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_idiom_1:
            case R.id.btn_idiom_2:
            case R.id.btn_idiom_3:
            case R.id.btn_idiom_4:
            case R.id.btn_idiom_5:
                // Login and network are checked before the answering guard, so these toasts can
                // appear even while an answer is waiting to advance.
                if (UserManager.getInstance().getUser() == null
                        || !NetworkUtil.isNetworkAvailable(App.getAppContext())) {
                    ToastUtils.makeText(getContext(), "网络错误，请联网或重启App后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!session.canAnswer()) {
                    ToastUtils.makeText(getContext(), R.string.advance_prompt, Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    if (answering) return;
                    answering = true;
                    // 发一个作答事件
                    EventBus.getDefault().post(new AnswerStartEvent());
                    String answer = (String) v.getTag();
                    boolean isCorrect = session.checkAnswer(answer);
                    // Writes the tapped character into the grid's blank cell with right or wrong
                    // styling, before the delayed move to the next question.
                    questionView.setAnswer(answer, isCorrect);
                    if (isCorrect) {
                        // 发一个正确的事件
                        EventBus.getDefault().post(new CorrectAnswerEvent());
                        // VIP users and the first three indexes get gold at once. Other correct
                        // answers get the VIP prompt at 600 ms, just before the advance at 700 ms.
                        if (UserProxy.getInstance().isVip() || session.currentIndex() <= 2) {
                            String tip = App.getAppContext().getString(R.string.tutorial_answer_gold,
                                    UserProxy.getInstance().incrementGold("wiki"));
                            ToastUtils.makeText(App.getAppContext(), tip, Toast.LENGTH_SHORT).show();
                        } else {
                            rootView.postDelayed(this::showVipPrompt, 600);
                        }
                        rootView.postDelayed(() -> onCorrectAnswer(isCorrect), 700);
                    } else {
                        ToastUtils.makeText(getContext(), R.string.answer_wrong_tip, Toast.LENGTH_SHORT).show();
                        // A wrong answer waits 1000 ms so the wrong cell stays visible longer, and
                        // then advances anyway.
                        rootView.postDelayed(() -> onWrongAnswer(isCorrect), 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * EventBus registration here is paired with the unregister in onDestroyView. Option listeners
     * are attached in bindQuestion.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_cy, container, false);
        questionView = rootView.findViewById(R.id.question_view);
        answerPanel = rootView.findViewById(R.id.answer_panel);
        progressView = rootView.findViewById(R.id.tv_progress);
        optionButtons = new Button[]{
                rootView.findViewById(R.id.btn_idiom_1),
                rootView.findViewById(R.id.btn_idiom_2),
                rootView.findViewById(R.id.btn_idiom_3),
                rootView.findViewById(R.id.btn_idiom_4),
                rootView.findViewById(R.id.btn_idiom_5)
        };
        session = new CySession();
        session.setOnReadyListener(this::showInitialQuestion);
        rootView.findViewById(R.id.btn_hint)
                .setOnClickListener(v -> onHintClick(v));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the session and both stored progresses, then binds whatever currentQuestion returns
     * after the reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoClearQuestionProgressEvent(ClearProgressEvent event) {
        session.reset();
        CySession.clearProgress();
        BkSession.clearProgress();
        bindQuestion(session.currentQuestion());
        ToastUtils.makeText(getContext(), "已经清空了", Toast.LENGTH_SHORT).show();
    }

}
