/*
 * Shows a multiple-choice quiz one question at a time, backed by a BkSession that holds the
 * question list, the current index and the chosen answers. The session's ready listener binds the
 * first question. The previous and next buttons then walk the list with wrap-around, and a
 * question opens only if the session is finished or reports that question unlocked. Tapping an
 * option submits it to the session, posts start, finish and correct events on the EventBus, grants
 * gold or shows a prompt, and rebinds the same question so its answered state appears. A
 * ClearProgressEvent resets the session and wipes stored progress for both BkSession and
 * CySession, while HTML images in the text load through Glide and appear once ready.
 */
package com.dramenix.dragonmap.ui.home.question;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.dramenix.dragonmap.model.question.BkQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BkFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView typeView;
    private TextView progressView;
    private TextView[] optionViews;
    private ViewGroup analysisContainer;
    private TextView analysisView;
    private ViewGroup rootView;

    /**
     * Created in onCreateView. Every method here reads the current index, the question list and
     * the chosen answer from it, so it is the single source of quiz state for the fragment.
     */
    private BkSession progressStore;

    /**
     * Counts successful navigations in showQuestionAt. It is checked before it is incremented, so
     * an interstitial shows when it is a nonzero multiple of 5: on the 6th navigation the counter
     * is 5, and on the 11th it is 10.
     */
    private int interAdCounter;

    /**
     * Runs as the session's ready callback. The active check skips touching views when the
     * fragment is no longer active.
     */
    private void showInitialQuestion() {
        if (!ViewUtils.isFragmentActive(this)) return;
        ((LinearLayout) rootView.findViewById(R.id.ad_container)).setVisibility(View.VISIBLE);
        bindQuestion(progressStore.currentQuestion());
    }

    public static BkFragment newInstance() {
        return new BkFragment();
    }

    /**
     * Wraps the index around both ends. With 10 questions, index -1 becomes 9 and index 10 becomes
     * 0, so pressing previous on the first question jumps to the last one.
     */
    private void showQuestionAt(int index) {
        if (index < 0) {
            index = progressStore.questions().size() - 1;
        } else if (index >= progressStore.questions().size()) {
            index = 0;
        }
        BkQuestion question = (BkQuestion) progressStore.questions().get(index);
        // For a locked question the session cursor is left unchanged and only a toast is shown.
        if (progressStore.isFinished() || progressStore.isUnlocked(question)) {
            // bindQuestion reads chosenAnswer and currentIndex from the session, so goTo must move
            // the cursor before the bind.
            BkQuestion ques = progressStore.goTo(index);
            bindQuestion(ques);
            if (interAdCounter != 0 && interAdCounter % 5 == 0) { // 每 5 题展示一次插屏
                AdHelper.showInterstitial(getActivity(), "inter");
            }
            interAdCounter++;
        } else {
            ToastUtils.makeText(getContext(), R.string.question_locked_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示一个题目，并根据之前作答情况显示不同的状态
     */
    public void bindQuestion(BkQuestion question) {
        // Holds the 1-based option number chosen for the current question, or a negative value if
        // it is unanswered. It decides whether every option shows or only the right and chosen
        // ones.
        int answer = progressStore.chosenAnswer();
        titleView.setText(Html.fromHtml(question.getTitleWithImage(), new HtmlImageGetter(titleView), null));
        typeView.setText(question.getTypeStr());
        progressView.setText("进度 " + (progressStore.currentIndex() + 1) + "/" + progressStore.questions().size());
        final String[] options = question.getOptions();
        final String[] choices = {"A、", "B、", "C、", "D、"};
        final int defaultTextColor = Color.parseColor("#692500");
        final int rightColor = Color.parseColor("#074F00");
        final int wrongColor = Color.parseColor("#770000");
        // The four views are reused between questions, so each is first reset to the default style
        // and hidden. Views past options.length stay hidden.
        for (int i = 0; i < optionViews.length; i++) {
            // 选项恢复默认样式
            optionViews[i].setBackgroundResource(R.drawable.shape_choices_default);
            optionViews[i].setTextColor(defaultTextColor);
            optionViews[i].setVisibility(View.GONE);
            if (i < options.length) {
                optionViews[i].setText(new StringBuilder(choices[i]).append(options[i]));
                if (answer < 0) { // 没答过，全部展示
                    optionViews[i].setVisibility(View.VISIBLE);
                } else {
                    // After an answer, only the correct option and the chosen one stay visible.
                    // When they are the same option, the right style is applied last and overrides
                    // the wrong one, so answer 2 with correct answer 2 shows option B in green
                    // only.
                    if (i + 1 == question.getAnswer() || i + 1 == answer) {
                        optionViews[i].setVisibility(View.VISIBLE);
                        if (i + 1 == answer) {//做错的题高亮显示之前的错误答案
                            optionViews[i].setBackgroundResource(R.drawable.shape_choices_wrong);
                            optionViews[i].setTextColor(wrongColor);
                        }
                        if (i + 1 == question.getAnswer()) {// 展示正确答案
                            optionViews[i].setBackgroundResource(R.drawable.shape_choices_right);
                            optionViews[i].setTextColor(rightColor);
                        }
                    }
                }
            }
            // The tag is the 1-based option number that onClick passes to submitAnswer. The
            // listener is set even on hidden views.
            optionViews[i].setTag(i + 1);
            optionViews[i].setOnClickListener(this);

        }
        // The analysis is shown only once the current question has an answer.
        analysisContainer.setVisibility(answer < 0 ? View.GONE : View.VISIBLE);
        analysisView.setText(Html.fromHtml(question.getAnalysisImageWithImage(), new HtmlImageGetter(analysisView), null));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_previous:
                showQuestionAt(progressStore.currentIndex() - 1);
                break;

            case R.id.btn_next:
                showQuestionAt(progressStore.currentIndex() + 1);
                break;

            case R.id.btn_select_1:
            case R.id.btn_select_2:
            case R.id.btn_select_3:
            case R.id.btn_select_4:
                // Once the session is finished, option taps are ignored entirely and only browsing
                // remains.
                if (progressStore.isFinished()) {
                    return; // 已经答完，不允许再作答
                }
                // A logged-in user and a network connection are checked before the session's own
                // canAnswer gate.
                if (UserManager.getInstance().getUser() == null
                        || !NetworkUtil.isNetworkAvailable(App.getAppContext())) {
                    ToastUtils.makeText(getContext(), "网络错误，请联网或重启App后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!progressStore.canAnswer()) {
                    ToastUtils.makeText(getContext(), R.string.advance_prompt, Toast.LENGTH_SHORT).show();
                    break;
                }
                // 发一个开始作答的事件
                EventBus.getDefault().post(new AnswerStartEvent());
                // The tag value 1 to 4 goes to the session, which records it and reports
                // correctness. AnswerStartEvent is posted before this call and AnswerFinishEvent
                // after it.
                boolean isCorrect = progressStore.submitAnswer((int) v.getTag());
                // 发一个作答完成的事件
                EventBus.getDefault().post(new AnswerFinishEvent(isCorrect));
                if (isCorrect) {
                    // 发一个正确的事件
                    EventBus.getDefault().post(new CorrectAnswerEvent());
                    // Gold is added straight away for VIP users or on the first three questions
                    // (index 0 to 2). Other correct answers open a PromptDialog and add no gold
                    // here.
                    if (UserProxy.getInstance().isVip() || progressStore.currentIndex() <= 2) {
                        String tip = App.getAppContext().getString(R.string.tutorial_answer_gold,
                                UserProxy.getInstance().incrementGold("wiki"));
                        ToastUtils.makeText(App.getAppContext(), tip, Toast.LENGTH_SHORT).show();
                    } else {
                        PromptDialog dialog = PromptDialog.create(getContext(), 2, true);
                        dialog.show();
                    }
                } else {
                    ToastUtils.makeText(getContext(), R.string.answer_wrong_tip, Toast.LENGTH_SHORT).show();
                }
                // Rebinds the same question so the chosen option, the right option and the
                // analysis appear.
                bindQuestion(progressStore.currentQuestion());
                break;
        }
    }


    /**
     * Registers with the EventBus here, paired with the unregister in onDestroyView. Option
     * listeners are not set here but in bindQuestion.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bk, container, false);
        titleView = rootView.findViewById(R.id.title);
        typeView = rootView.findViewById(R.id.question_type);
        progressView = rootView.findViewById(R.id.question_index);
        optionViews = new TextView[]{
                rootView.findViewById(R.id.btn_select_1),
                rootView.findViewById(R.id.btn_select_2),
                rootView.findViewById(R.id.btn_select_3),
                rootView.findViewById(R.id.btn_select_4)
        };
        analysisContainer = rootView.findViewById(R.id.analysis_container);
        analysisView = rootView.findViewById(R.id.analysis);
        progressStore = new BkSession();
        progressStore.setOnReadyListener(this::showInitialQuestion);
        rootView.findViewById(R.id.btn_previous).setOnClickListener(this);
        rootView.findViewById(R.id.btn_next).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the in-memory session, clears stored progress for both quiz types, and moves back to
     * the first question with goTo(0) before binding it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoClearQuestionProgressEvent(ClearProgressEvent event) {
        progressStore.reset();
        BkSession.clearProgress();
        CySession.clearProgress();
        BkQuestion ques = progressStore.goTo(0);
        bindQuestion(ques);
        ToastUtils.makeText(getContext(), "已经清空了", Toast.LENGTH_SHORT).show();
    }

    /**
     * Html.fromHtml needs a drawable at once, so an empty placeholder is returned and filled in
     * later. When Glide delivers the bitmap, the placeholder gets the bitmap's bounds and the text
     * is reassigned so the span is measured again.
     */
    private class HtmlImageGetter implements Html.ImageGetter {

        private TextView textView;

        public HtmlImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final CenteredBitmapDrawable drawable = new CenteredBitmapDrawable();
            RequestBuilder<Bitmap> requestBuilder = Glide.with(App.getAppContext()).asBitmap();
            requestBuilder.load(source);
            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    drawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                    drawable.setBitmap(resource);
                    // Reassigning the same text makes the TextView lay out the image span again
                    // with its new bounds. The invalidate then redraws it.
                    textView.setText(textView.getText());
                    textView.invalidate();
                }
            });
            return drawable;
        }

        /**
         * Draws the loaded bitmap over the base drawing. Before the bitmap arrives it draws
         * nothing extra.
         */
        class CenteredBitmapDrawable extends BitmapDrawable {
            private Bitmap bitmap;

            void setBitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                if (bitmap != null) {
                    // The horizontal offset is half the leftover canvas width. A 1000 px canvas
                    // with a 600 px bitmap draws at x 200.
                    int padding = canvas.getWidth() - bitmap.getWidth();
                    canvas.drawBitmap(bitmap, padding / 2, 0, getPaint());
                }
            }
        }
    }
}
