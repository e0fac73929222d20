/*
 * Shows one multiple-choice question at a time from a WikiQuiz controller and renders the HTML
 * title and analysis, with images that Glide fetches. When the controller finishes loading it
 * calls loadCurrentQuestion, which binds the current question. A tap on an option goes through
 * onClick, which checks the network, the server time and the remaining tries, then records the
 * answer, posts EventBus events, and either awards gold or opens a coin dialog. The previous and
 * next buttons call showQuestion, which wraps around the list and moves only once an answer
 * exists. A ClearProgressEvent wipes the saved progress of both quiz kinds and binds the first
 * question again.
 */
package com.dramenix.dragonmap.ui.discover.question;

import ads.AdManager;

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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.question.BkQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.NetworkUtils;

import com.dramenix.dragonmap.common.widget.TipReceiveCoinDialog;

import event.AnswerFinishEvent;
import app.event.ClearProgressEvent;
import app.event.PlayClickSoundEvent;
import event.RightAnswerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.quiz.CyQuiz;
import app.quiz.WikiQuiz;

import app.support.AppUtils;

import app.core.ServerTimeSync;

import app.map.ToastHelper;

public class BkFragment extends BaseFragment implements View.OnClickListener {

    private WikiQuiz quizController;
    private ViewGroup container;

    private TextView titleView;
    private TextView typeView;
    private TextView progressView;
    private ViewGroup analysisContainer;
    private TextView analysisView;

    // 选项
    private TextView[] optionViews;

    /**
     * Counts successful moves between questions. showQuestion shows an interstitial ad when this
     * count is a nonzero multiple of 3 before it is incremented, so ads appear on the 4th, 7th,
     * 10th move and so on.
     */
    private int answeredCount;

    /**
     * Supplies drawables for img tags in the HTML text. Each call returns an empty drawable at
     * once and fills it in later, when Glide finishes, so the text appears first and the images
     * follow.
     */
    private class HtmlImageGetter implements Html.ImageGetter {
        private TextView textView;

        public HtmlImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            HtmlImageGetter.ScaledBitmapDrawable drawable = new ScaledBitmapDrawable();
            // The request goes through the application context, so it is tied to the app's
            // lifetime rather than to this fragment's. The callback touches only the captured
            // TextView.
            Glide.with(App.getInstance()).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // A drawable created this way has empty bounds, so the image took no space
                    // until now. Setting the bounds to the bitmap size and setting the same text
                    // again makes the TextView lay out again with room for the image.
                    drawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                    drawable.setBitmap(resource);
                    textView.setText(textView.getText());
                    textView.invalidate();
                }
            });
            return drawable;
        }

        /**
         * Draws the loaded bitmap centred horizontally on the canvas instead of at the drawable's
         * left edge.
         */
        class ScaledBitmapDrawable extends BitmapDrawable {
            private Bitmap bitmap;

            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                if (bitmap != null) {
                    // Example: a 720 px wide canvas and a 400 px bitmap give dw = 320, so the
                    // bitmap is drawn at x = 160, aligned to the top.
                    int dw = canvas.getWidth() - bitmap.getWidth();
                    canvas.drawBitmap(bitmap,  dw/2, 0, getPaint());
                }
            }

            public void setBitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
            }
        }
    }

    public static BkFragment newInstance() {
        return new BkFragment();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        this.container = (ViewGroup) inflater.inflate(R.layout.f_bk, container, false);
        titleView = this.container.findViewById(R.id.tv_title);
        typeView = this.container.findViewById(R.id.tv_type);
        progressView = this.container.findViewById(R.id.tv_progress);

        optionViews = new TextView[4];
        optionViews[0] = this.container.findViewById(R.id.tv_A);
        optionViews[1] = this.container.findViewById(R.id.tv_B);
        optionViews[2] = this.container.findViewById(R.id.tv_C);
        optionViews[3] = this.container.findViewById(R.id.tv_D);

        analysisContainer = this.container.findViewById(R.id.ll_result_container);
        analysisView = this.container.findViewById(R.id.tv_analysis);

        quizController = new WikiQuiz();
        // Binding waits for this callback instead of running here, so the first question is shown
        // only after load reports back.
        quizController.load(() -> loadCurrentQuestion());

        this.container.findViewById(R.id.btn_next).setOnClickListener(this);
        this.container.findViewById(R.id.btn_pre).setOnClickListener(this);
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onCreateView, so events stop reaching this fragment
        // once its views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns without binding when AppUtils reports that the fragment is not alive, so a late load
     * callback does not write into views that no longer exist.
     */
    private void loadCurrentQuestion() {
        if (!AppUtils.isFragmentAlive(this)) {
            return;
        }
        LinearLayout loading = container.findViewById(R.id.ll_loading);
        loading.setVisibility(View.VISIBLE);
        bindQuestion(quizController.getCurrentQuestion());
    }

    /**
     * Wraps the index so that Previous on the first question goes to the last one and Next on the
     * last one goes to the first. With 10 questions, -1 becomes 9 and 10 becomes 0. The list must
     * not be empty, because get(0) would then fail.
     */
    private void showQuestion(int position) {
        if (position < 0) {
            position = quizController.getQuestions().size()-1;
        } else if (position >= quizController.getQuestions().size()) {
            position = 0;
        }

        BkQuestion bkQuestion = quizController.getQuestions().get(position);
        // A move is allowed when the current question is answered or the target one was answered
        // earlier. The user can revisit past questions but must answer before reaching a new one.
        if (quizController.isCurrentAnswered() || quizController.isAnswered(bkQuestion)) {
            bindQuestion(quizController.selectQuestion(position));
            if (answeredCount != 0 && (answeredCount % 3 == 0)) {
                AdManager.showInterNoGap(getActivity(), AdManager.getInterPlacement());
            }
            answeredCount++;
        } else {
            ToastHelper.makeText(App.getInstance(), R.string.toast_answer_first, Toast.LENGTH_SHORT).show();
        }

    }

    public void bindQuestion(BkQuestion question) {
        // A negative value means the current question is unanswered. Otherwise it is the 1-based
        // option the user picked, on the same scale as question.getAnswer().
        int answeredOption = quizController.getCurrentAnswer();

        // Each call creates a new image getter bound to this TextView, and Html.fromHtml asks it
        // for every img source.
        titleView.setText(Html.fromHtml(question.getTitleWithImage(), new HtmlImageGetter(titleView), null));

        typeView.setText(question.getTypeStr());
        // getPosition is 0-based, hence the +1: position 0 of 20 shows 1/20.
        progressView.setText("进度 " + (quizController.getPosition() + 1) + "/" + quizController.getQuestions().size());

        String[] typeOption = question.getOptions();
        String[] headerOption = {
                "A、",
                "B、",
                "C、",
                "D、",
        };
        int normalColor = Color.parseColor("#692500");
        int rightColor = Color.parseColor("#074F00");
        int wrongColor = Color.parseColor("#770000");
        // Every option is reset first and shown again only when needed. Views past the number of
        // options stay GONE.
        for (int i=0; i<optionViews.length; i++) {
            optionViews[i].setBackgroundResource(R.drawable.bg_wiki_normal);// 需要在gone之前复位
            optionViews[i].setTextColor(normalColor);
            optionViews[i].setVisibility(View.GONE);

            if (i < typeOption.length) {
                optionViews[i].setText(new StringBuilder(headerOption[i]).append(typeOption[i]));
                // Once the question is answered, only the right option and the picked one are
                // visible. The wrong style is applied before the right style, so a correct pick
                // ends up green. Example: with answer 2 and pick 3, B is green and C is red; with
                // pick 2, only B shows, in green.
                if (answeredOption >= 0) {
                    int optionIndex = i+1;
                    if (optionIndex == question.getAnswer() || optionIndex == answeredOption) {
                        optionViews[i].setVisibility(View.VISIBLE);
                    }
                    if (optionIndex == answeredOption) {
                        optionViews[i].setBackgroundResource(R.drawable.bg_wiki_wrong);
                        optionViews[i].setTextColor(wrongColor);
                    }
                    if (optionIndex == question.getAnswer()) {
                        optionViews[i].setBackgroundResource(R.drawable.bg_wiki_right);
                        optionViews[i].setTextColor(rightColor);
                    }
                } else {
                    optionViews[i].setVisibility(View.VISIBLE);// 答案区
                }
            }
            // onClick passes this 1-based tag to quizController.answer.
            optionViews[i].setTag(i+1); // 1,2,3,4
            optionViews[i].setOnClickListener(this);
        }

        analysisContainer.setVisibility(answeredOption < 0 ? View.GONE : View.VISIBLE);// 显示答案区
        analysisView.setText(Html.fromHtml(question.getAnalysisImageWithImage(), new HtmlImageGetter(analysisView), null));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                showQuestion(quizController.getPosition() + 1);
                break;
            case R.id.btn_pre:
                showQuestion(quizController.getPosition() - 1);
                break;
            case R.id.tv_A:
            case R.id.tv_B:
            case R.id.tv_C:
            case R.id.tv_D:
                // Taps on an answered question are ignored, because its result is already bound.
                if (quizController.isCurrentAnswered()) {
                    return;
                }
                // Answering needs both a server time offset and a network connection. Without
                // either, the tap is rejected before any try is used.
                if (ServerTimeSync.getInstance().getOffset() == null || !NetworkUtils.isNetworkAvailable(App.getInstance())) {
                    ToastHelper.makeText(App.getInstance(), "网络错误，请联网或重启App后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no tries left for the day, the answer is not recorded.
                if (!quizController.hasRemainingTries()) {
                    ToastHelper.makeText(App.getInstance(), R.string.daily_limit_reached, Toast.LENGTH_SHORT).show();
                    return;
                }
                EventBus.getDefault().post(new PlayClickSoundEvent());
                Integer answer = (Integer) v.getTag();

                // answer records the pick and returns whether it was right. The events posted next
                // let other listeners react to the result.
                boolean result = quizController.answer(answer);
                EventBus.getDefault().post(new AnswerFinishEvent(result));
                if (result) {
                    EventBus.getDefault().post(new RightAnswerEvent());
                    // Non-VIP users get the coin dialog for 2 from 0-based position 3 on, that is,
                    // from the fourth question. Everyone else is credited 2 gold at once, and the
                    // toast shows the value that incrementGold returns.
                    if (!UserProxy.getInstance().isVip() && quizController.getPosition() > 2) {
                        TipReceiveCoinDialog.newInstance(getContext(), 2, true).show();
                    } else {
                        int goldEarned = UserProxy.getInstance().incrementGold(2);
                        ToastHelper.makeText(App.getInstance(), App.getInstance().getString(R.string.toast_earn_gold, goldEarned), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastHelper.makeText(App.getInstance(), R.string.toast_bingo_wrong, Toast.LENGTH_SHORT).show();
                }

                // Binding the same question again switches it to its answered layout, with the
                // right and wrong colors and the analysis.
                bindQuestion(quizController.getCurrentQuestion());

                break;
        }
    }

    /**
     * Clears the saved progress of both quiz types, so whichever fragment receives this event
     * resets both. It then binds the first question of this quiz.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoClearQuestionProgressEvent(ClearProgressEvent event) {
        quizController.reset();
        WikiQuiz.clearSavedProgress();
        CyQuiz.resetProgress();
        bindQuestion(quizController.selectQuestion(0));
        ToastHelper.makeText(App.getInstance(), "已经清空了", Toast.LENGTH_SHORT).show();
    }
}
