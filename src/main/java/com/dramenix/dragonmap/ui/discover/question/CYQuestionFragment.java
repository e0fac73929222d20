/*
 * Shows one "cy" question at a time, with a cover image, a row of answer cells, an options grid
 * and an analysis card, and lets the user move through questions or reveal an answer. onCreate
 * fixes the question type and preference key. onCreateView builds the outer container, and
 * onLazyLoad later fills it once and loads the saved position. Every move goes through
 * loadQuestion, which updates the shared fields current and question, saves the position and
 * redraws through showQuestion. Revealing an answer costs 5 gold, then marks the question
 * finished, saves it and redraws it.
 */
package com.dramenix.dragonmap.ui.discover.question;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.manager.ad.AdManager;
import com.dramenix.dragonmap.manager.question.QuestionDao;
import com.dramenix.dragonmap.model.question.CYQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.DisplayUtil;
import com.dramenix.dragonmap.util.prefs.PrefsUtil;

public class CYQuestionFragment extends BaseFragment implements OnClickListener {
    /**
     * 1-based number of the question on screen; saved after each successful load and read back
     * with a default of 1.
     */
    private int current;
    private int total;
    /**
     * Counts successful loads, including the first one; the ad check reads it before it is
     * incremented.
     */
    private int answeredCount;
    private ViewGroup container;
    LinearLayout answerLayout;
    private GridView optionsGrid;
    private ImageView coverImage;
    private CardView analysisCard;
    private TextView analysisText;

    /**
     * Makes onLazyLoad run its setup only once, however often it is triggered.
     */
    private boolean initialized;

    /**
     * Null until the first successful loadQuestion call; showQuestion and the answer button read
     * it.
     */
    CYQuestion question;
    private String positionKey;
    String questionType;
    private String typeTitle;

    /**
     * Returns without changing anything when the lookup finds no question or the move is refused,
     * so current, the saved position and the screen stay as they were.
     */
    private void loadQuestion(int number) {
        CYQuestion temp = QuestionDao.getCYQuestion(App.getInstance(), questionType, number);
        if (temp == null) {
            return;
        }
        // A move is refused only when both the current and the target question are unfinished; for
        // example, from unfinished question 3 to unfinished 4 shows the prompt, but moving to a
        // finished question is allowed. On the first load question is null, so the check is
        // skipped.
        if (question != null && !question.isFinished() && !temp.isFinished()) {
            Toast.makeText(getContext(), R.string.cy_question_wrong_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        current = number;
        question = temp;

        // Saved as a long under positionKey, which onCreate must set before this runs.
        PrefsUtil.putLong(getContext(), positionKey, current);
        showQuestion();
        // Show an interstitial ad after every ten questions
        if (answeredCount != 0 && answeredCount % 10 == 0) {
            AdManager.showAd(getActivity(), "inter", null);
        }
        answeredCount++;
    }

    /**
     * Does nothing until onCreateView has set container. The answer layout is added into container
     * before the lookups, so findViewById on container finds its views.
     */
    @Override protected void onLazyLoad() {
        if (initialized || container == null) {
            return;
        }
        initialized = true;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cy_question_answers_layout, null, false);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // total bounds the wrap-around navigation in onClick.
        total = QuestionDao.getQuestionsCount(getActivity(), questionType);
        current = (int) PrefsUtil.getLong(getContext(), positionKey, 1L);

        answerLayout = container.findViewById(R.id.answer_layout);
        optionsGrid = container.findViewById(R.id.cy_question_options_grid);

        coverImage = container.findViewById(com.appsflyer.R.id.image);
        analysisCard = container.findViewById(R.id.analysis_card);
        analysisText = container.findViewById(R.id.analysis_text);

        // Runs after all views are found, because showQuestion writes into them.
        loadQuestion(current);

        View previous = container.findViewById(R.id.previous_question_btn);
        previous.setOnClickListener(this);
        View more = container.findViewById(R.id.more_btn);
        more.setOnClickListener(this);
        View next = container.findViewById(R.id.next_question_btn);
        next.setOnClickListener(this);
        View answer = container.findViewById(R.id.answer_btn);
        answer.setOnClickListener(this);

        // VIP users do not see the banner area.
        if (UserProxy.getInstance().isVip()) {
            View bannerLayout = container.findViewById(R.id.banner_layout);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects question to be non-null and all views found. It rebuilds the answer cells and the
     * options adapter on every call, so it can be called again after a question changes.
     */
    public void showQuestion() {
        RequestBuilder<Drawable> request = Glide.n(App.getInstance()).load(question.getImageUrl());
        DrawableTransitionOptions transition = new DrawableTransitionOptions();
        transition.e();
        request.transition(transition);
        request.into(coverImage);

        // This local points to the same object as the field.
        CYQuestion question = this.question;
        answerLayout.removeAllViews();
        char[] answerArray = question.getAnswer().toCharArray();
        // Seven answer cells fit across the screen width minus the margins
        int size = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dp2px(getActivity(), 20.0F)) / 7;
        // One cell per answer character. The loop bound and answerArray come from the same string,
        // so each index is valid.
        for (int i = 0; i < question.getAnswer().length(); i += 1) {
            Button btn = new Button(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Finished questions show each answer character in its cell, and unfinished ones show
            // empty cells.
            btn.setText(question.isFinished() ? String.valueOf(answerArray[i]) : "");
            btn.setTextColor(getResources().getColor(R.color.black));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
            btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            btn.setPadding(0, 0, 0, 0);
            btn.setGravity(Gravity.CENTER);
            Drawable drawable = getResources().getDrawable(R.drawable.cy_answer_item_background);
            btn.setBackgroundDrawable(drawable);
            // Only the cells of an unfinished question respond to taps.
            if (!question.isFinished()) {
                btn.setOnClickListener(new AnswerClickListener(this));
            }
            answerLayout.addView(btn, params);
        }

        // The listener is bound to this question object, so rebuilding the adapter here keeps it
        // matched to the question on screen.
        OptionsAdapter adapter = new OptionsAdapter(question.getOptionsArray(),
                new OptionSelectListener(this, question));
        optionsGrid.setAdapter(adapter);

        // These two views swap: a finished question shows its analysis and hides the options, and
        // an unfinished one does the reverse.
        analysisCard.setVisibility(question.isFinished() ? View.VISIBLE : View.GONE);
        optionsGrid.setVisibility(question.isFinished() ? View.GONE : View.VISIBLE);
        analysisText.setText(question.getAnalysis());
    }

    @Override public void onClick(View view) {
        com.bytedance.applog.l.a.onClick(view);
        switch (view.getId()) {
            case R.id.previous_question_btn: {
                // Navigation wraps around: with total = 50, going back from 1 gives 50.
                int position = current - 1;
                if (position <= 0) {
                    position = total;
                }

                loadQuestion(position);
                break;
            }
            case R.id.more_btn: {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.theme(Theme.LIGHT);
                builder.F(R.string.hint);
                // The hint is formatted with the type title, the question count and the current
                // number.
                builder.f(getString(R.string.question_hint, typeTitle, total, current));
                builder.a(false);
                builder.d(true);
                builder.z(R.string.ok);
                builder.y(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.b().show();
                break;
            }
            case R.id.next_question_btn: {
                // Going forward from total wraps to 1.
                int position = current + 1;
                if (position > total) {
                    position = 1;
                }
                loadQuestion(position);
                break;
            }
            case R.id.answer_btn: {
                // A finished question has nothing left to reveal, so no dialog is shown.
                if (question.isFinished()) {
                    Toast.makeText(getActivity(), R.string.question_finished_hint, Toast.LENGTH_SHORT).show();
                    break;
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.theme(Theme.LIGHT);
                builder.F(R.string.hint);
                builder.f(getString(R.string.show_answer_hint));
                builder.a(false);
                builder.d(true);
                builder.z(R.string.see_ad);
                MaterialDialog.Builder noStrokeBuilder = builder.s(R.string.cancel);
                noStrokeBuilder.w(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                noStrokeBuilder.y(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // When decrementGold(5) returns true, the question is marked finished,
                        // saved through QuestionDao and redrawn, which shows the answer and
                        // analysis. When it returns false, only a toast appears and nothing
                        // changes.
                        if (UserProxy.getInstance().decrementGold(5)) {
                            question.setFinished(true);
                            QuestionDao.updateCYQuestion(getContext(), questionType, question);
                            showQuestion();
                        } else {
                            Toast.makeText(App.getInstance(), R.string.gold_not_enough_hint, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                noStrokeBuilder.b().show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // typeTitle is used only in the hint dialog; the question type below is fixed and does not
        // depend on it.
        if (getArguments() != null) {
            typeTitle = getArguments().getString("typeTitle");
        }

        questionType = "cy";
        positionKey = "key_cy_position";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.cy_question_layout, container, false);
        return this.container;
    }
}
