/*
 * Runs a crossword-style puzzle made of two strings that share one character. CyQuestionView draws
 * the grid with that shared cell hidden, and five buttons offer candidate characters. A tap must
 * pass the network, server-time and daily-try checks. It then sets answering so further taps are
 * ignored, shows the pick in the hidden cell and rewards a right answer. After a short delay the
 * fragment advances with quizController.next and binds the new question. Each bind also counts
 * toward the interstitial ad cadence. A hint highlights the right button, directly for VIP users
 * and after a rewarded ad for others. A ClearProgressEvent resets both quizzes.
 */
package com.dramenix.dragonmap.ui.discover.question;

import ads.AdManager;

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

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.question.CyQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.LoginUtils;
import com.dramenix.dragonmap.util.base.NetworkUtils;

import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;

import event.AnswerFinishEvent;
import app.event.ClearProgressEvent;
import app.event.PlayClickSoundEvent;
import event.RightAnswerEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.quiz.CyQuiz;
import app.quiz.WikiQuiz;

import app.support.AppUtils;

import app.core.ServerTimeSync;

import app.map.ToastHelper;

public class CyFragment extends BaseFragment implements View.OnClickListener {

    private CyQuiz quizController;
    private ViewGroup rootView;
    private TextView progressView;
    private CyQuestionView questionView;
    // 待选答案
    private ViewGroup emptyContainer;
    private Button[] optionButtons;
    private int answeredCount;
    /**
     * True from an accepted tap until the next bindQuestion, which covers the 700 or 1000 ms
     * before the next question appears.
     */
    private boolean answering;

    private void onHintClicked(View v) {
        onHintRequested();
    }

    private void onWrongAnswerDelayed(boolean answerResult) {
        onAnswerResult(answerResult);
    }

    /**
     * Runs from a delayed post, so it checks that the view and the context still exist before
     * showing the dialog.
     */
    private void showVipPrompt() {
        if (getView() == null || getContext() == null) return;
        TipReceiveCoinDialog.newInstance(getContext(), 2, true).show();
    }

    private void onRightAnswerDelayed(boolean answerResult) {
        onAnswerResult(answerResult);
    }

    /**
     * Shared by both delayed paths. It advances the controller, binds the new question only if the
     * view still exists, and posts AnswerFinishEvent only now, after the delay.
     */
    private void onAnswerResult(boolean answerResult) {
        CyQuestion question = quizController.next();
        if (getView() != null) bindQuestion(question);

        EventBus.getDefault().post(new AnswerFinishEvent(answerResult));
    }

    public static CyFragment newInstance() {
        return new CyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        rootView = (ViewGroup) inflater.inflate(R.layout.f_cy, container, false);
        questionView = rootView.findViewById(R.id.qv);

        emptyContainer = rootView.findViewById(R.id.rl_empty_container);

        progressView = rootView.findViewById(R.id.tv_cy_progress);

        optionButtons = new Button[5];
        optionButtons[0] = rootView.findViewById(R.id.btn_c0);
        optionButtons[1] = rootView.findViewById(R.id.btn_c1);
        optionButtons[2] = rootView.findViewById(R.id.btn_c2);
        optionButtons[3] = rootView.findViewById(R.id.btn_c3);
        optionButtons[4] = rootView.findViewById(R.id.btn_c4);

        quizController = new CyQuiz();
        // The first question is bound from this callback, not here.
        quizController.load(() -> loadCurrentQuestion());

        rootView.findViewById(R.id.btn_hint).setOnClickListener(v -> onHintClicked(v));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    private void loadCurrentQuestion() {
        if (!AppUtils.isFragmentAlive(this)) {
            return;
        }
        LinearLayout loading = rootView.findViewById(R.id.ll_loading);
        loading.setVisibility(View.VISIBLE);
        bindQuestion(quizController.getCurrentQuestion());
    }

    private void bindQuestion(CyQuestion q) {
        // Clearing answering here lets option taps work again for the new question.
        answering = false;
        if (q != null) {
            emptyContainer.setVisibility(View.VISIBLE);
            // Expects at least five options, one per button. The option text also serves as the
            // tag that onClick checks as the answer.
            ArrayList<String> options = q.getAllOption();
            for (int i=0; i<optionButtons.length; i++) {
                optionButtons[i].setText(options.get(i));
                optionButtons[i].setTag(options.get(i));
                optionButtons[i].setOnClickListener(this);
                optionButtons[i].setBackgroundResource(R.drawable.bg_cy_option_normal);
            }
        } else {
            // A null question means none are left: the option row is hidden and the grid draws
            // nothing.
            ToastHelper.makeText(App.getInstance(), "没有题目了", Toast.LENGTH_SHORT).show();
            emptyContainer.setVisibility(View.INVISIBLE);
        }
        questionView.setQuestion(q);

        int p = quizController.getPosition() + 1;
        int t = quizController.getQuestions().size();
        // Clamped because the position can run past the end after the last answer. With 10
        // questions and position 10, the label shows 10/10 rather than 11/10.
        if (p > t) {
            p = t;
        }
        progressView.setText("进度 " + p + "/" + t);

        // answeredCount counts binds, including the first load, so the ad shows on the 4th, 7th
        // and later binds.
        if (answeredCount != 0 && (answeredCount % 3 == 0)) {
            AdManager.showInterNoGap(getActivity(), AdManager.getInterPlacement());
        }
        answeredCount++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_c0:
            case R.id.btn_c1:
            case R.id.btn_c2:
            case R.id.btn_c3:
            case R.id.btn_c4:
                // These checks run before the answering guard, so a blocked tap only shows a
                // toast.
                if (ServerTimeSync.getInstance().getOffset() == null || !NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    ToastHelper.makeText(App.getInstance(), "网络错误，请联网或重启App后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!quizController.hasRemainingTries()) {
                    ToastHelper.makeText(App.getInstance(), R.string.daily_limit_reached, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Ignores taps while a picked answer waits for its delayed advance.
                    if (answering) {
                        return;
                    }
                    answering = true;
                    EventBus.getDefault().post(new PlayClickSoundEvent());
                    String answerSelected = (String) v.getTag();
                    boolean answerResult = quizController.checkAnswer(answerSelected);
                    // Writes the pick into the grid's hidden cell. A wrong pick switches that cell
                    // to the wrong style.
                    questionView.setCellText(answerSelected, answerResult);

                    if (answerResult) {
                        // 记录答对了一道
                        EventBus.getDefault().post(new RightAnswerEvent());

                        // Non-VIP users get the coin dialog from 0-based position 3 on, shown at
                        // 600 ms, just before the 700 ms advance. Others receive 2 gold at once.
                        if (!UserProxy.getInstance().isVip() && quizController.getPosition() > 2) {
                            rootView.postDelayed(() -> showVipPrompt(), 600);
                        } else {
                            int goldEarned = UserProxy.getInstance().incrementGold(2);
                            ToastHelper.makeText(App.getInstance(), App.getInstance().getString(R.string.toast_earn_gold, goldEarned), Toast.LENGTH_SHORT).show();
                        }

                        rootView.postDelayed(() -> onRightAnswerDelayed(answerResult), 700);
                    } else {
                        ToastHelper.makeText(App.getInstance(), R.string.toast_bingo_wrong, Toast.LENGTH_SHORT).show();
                        // Wrong answers wait longer, 1000 ms, so the red cell stays visible before
                        // the next question appears.
                        rootView.postDelayed(() -> onWrongAnswerDelayed(answerResult), 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoClearQuestionProgressEvent(ClearProgressEvent event) {
        // Resets this controller and the saved progress of both quiz types, then binds whatever
        // question is current after the reset.
        quizController.reset();
        CyQuiz.resetProgress();
        WikiQuiz.clearSavedProgress();
        bindQuestion(quizController.getCurrentQuestion());
        ToastHelper.makeText(App.getInstance(), "已经清空了", Toast.LENGTH_SHORT).show();
    }

    private void showAnswer() {
        highlightRightAnswer();
    }

    /**
     * Marks each button whose text equals the current question's right answer. The other buttons
     * keep their style until the next bind.
     */
    private void highlightRightAnswer() {
        try {
            String answer = quizController.getCurrentQuestion().getRightAnswer();
            for (int i=0; i<optionButtons.length; i++) {
                if (optionButtons[i].getText().equals(answer)) {
                    optionButtons[i].setBackgroundResource(R.drawable.bg_cy_option_right);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * VIP users see the answer at once. Other users need AdManager.isFrequencyAllowed to pass and
     * then a rewarded ad, whose callback highlights the answer.
     */
    public void onHintRequested() {
        try {
            if (UserProxy.getInstance().isVip()) {
                highlightRightAnswer();
                return;
            }

            if (!AdManager.isFrequencyAllowed()) {
                ToastHelper.makeText(App.getInstance(), "没有提示哦", Toast.LENGTH_SHORT).show();
                return;
            }
            LoginUtils.tryShowRewardAd(getActivity(), () -> showAnswer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
