/*
 * Shows multiple-choice questions for one of three types, chosen in onCreate by matching the page
 * title, with up to four option buttons, an HTML title and an HTML analysis whose images load
 * asynchronously. loadQuestion reads a question, copies its saved answer into userAnswer, saves
 * the position and redraws through showQuestion. Tapping an option records the choice, shows a
 * gold or wrong-answer hint, redraws and saves the answer. A negative userAnswer means unanswered;
 * it decides both what showQuestion displays and whether navigation is allowed.
 */
package com.dramenix.dragonmap.ui.discover.question;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.manager.ad.AdManager;
import com.dramenix.dragonmap.manager.question.QuestionDao;
import com.dramenix.dragonmap.model.question.ChoiceQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.prefs.PrefsUtil;

public class ChoiceQuestionFragment extends BaseFragment implements OnClickListener {
    private int current;
    private int total;
    /**
     * Index 0 to 3 of the chosen option, or negative while unanswered. It is copied from the
     * question on load and set when an option is tapped.
     */
    private int userAnswer;
    /**
     * Read before it is incremented, so with the check every fifth load the ad appears on the 6th,
     * 11th, 16th load and so on.
     */
    private int answeredCount;
    private ViewGroup container;
    private TextView titleText;
    private Button[] optionButtons;
    private CardView analysisCard;
    private TextView analysisText;

    private String positionKey;
    private boolean initialized;
    private ChoiceQuestion question;
    private String questionType;
    private String typeTitle;

    /**
     * isNext is false only for the initial load in onLazyLoad, which skips the answered check; the
     * previous and next buttons both pass true.
     */
    private void loadQuestion(int number, boolean isNext) {
        ChoiceQuestion temp = QuestionDao.getChoiceQuestion(App.getInstance(), questionType, number);
        // Moving on is only allowed once the current or the target question is answered
        if (temp != null && userAnswer < 0 && isNext && temp.getUserAnswer() < 0) {
            Toast.makeText(getContext(), R.string.cy_question_wrong_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        if (temp == null) {
            return;
        }
        current = number;
        question = temp;
        // Resets the choice to the new question's saved answer, so showQuestion draws it as
        // answered or unanswered.
        userAnswer = question.getUserAnswer();
        PrefsUtil.putLong(getContext(), positionKey, current);
        showQuestion();
        // Show an interstitial ad after every five questions
        if (answeredCount != 0 && answeredCount % 5 == 0) {
            AdManager.showAd(getActivity(), "inter", null);
        }
        answeredCount++;
    }

    @Override protected void onLazyLoad() {
        // Runs its setup once, and only after onCreateView has set container.
        if (initialized || container == null) {
            return;
        }
        initialized = true;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.choice_question_answers_layout, null, false);
        container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        total = QuestionDao.getQuestionsCount(getActivity(), questionType);
        current = (int) PrefsUtil.getLong(getContext(), positionKey, 1L);

        titleText = container.findViewById(com.appsflyer.R.id.title);
        // The array order matches the tag index each button gets in showQuestion and the index
        // compared with the question's answer.
        optionButtons = new Button[]{container.findViewById(R.id.option_0),
                container.findViewById(R.id.option_1),
                container.findViewById(R.id.option_2),
                container.findViewById(R.id.option_3)};
        analysisCard = container.findViewById(R.id.analysis_card);
        analysisText = container.findViewById(R.id.analysis_text);
        loadQuestion(current, false);

        View previous = container.findViewById(R.id.previous_question_btn);
        previous.setOnClickListener(this);
        View more = container.findViewById(R.id.more_btn);
        more.setOnClickListener(this);
        View next = container.findViewById(R.id.next_question_btn);
        next.setOnClickListener(this);

        if (UserProxy.getInstance().isVip()) {
            View bannerLayout = container.findViewById(R.id.banner_layout);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons are reused across questions, so each one is first reset to hidden with the normal
     * background and black text before this question's state is applied.
     */
    public void showQuestion() {
        titleText.setText(Html.fromHtml(question.getTitleWithImage(), new HtmlImageGetter(titleText), null));

        String[] options = question.getOptions();
        String[] startArray = new String[]{"A、", "B、", "C、", "D、"};

        // The loop is bounded by the four buttons, so any options beyond the fourth are not shown.
        // Buttons with no option stay hidden.
        for (int i = 0; i < optionButtons.length; i++) {
            optionButtons[i].setVisibility(View.GONE);
            optionButtons[i].setBackgroundResource(R.drawable.option_normal_background);
            optionButtons[i].setTextColor(Color.BLACK);

            if (i < options.length) {
                optionButtons[i].setText(new StringBuilder(startArray[i]).append(options[i]));
            }

            if (i < options.length) {
                if (userAnswer < 0) {
                    optionButtons[i].setVisibility(View.VISIBLE);
                } else {
                    // Once answered, only the chosen and the correct option stay visible
                    if (i == question.getAnswer() || i == userAnswer) {
                        optionButtons[i].setVisibility(View.VISIBLE);
                        if (i == userAnswer) {
                            optionButtons[i].setBackgroundResource(R.drawable.option_error_background);
                        }
                        if (i == question.getAnswer()) {
                            optionButtons[i].setBackgroundResource(R.drawable.option_correct_background);
                        }
                        optionButtons[i].setTextColor(Color.WHITE);
                    }
                }
            } else {
                optionButtons[i].setVisibility(View.GONE);
            }

            // onClick reads this tag back as the chosen index.
            optionButtons[i].setTag(i);
            optionButtons[i].setOnClickListener(this);
        }

        // The analysis is shown only once the question has an answer.
        analysisCard.setVisibility(userAnswer < 0 ? View.GONE : View.VISIBLE);
        analysisText.setText(Html.fromHtml(question.getAnalysisImageWithImage(), new HtmlImageGetter(analysisText), null));
    }

    @Override public void onClick(View view) {
        com.bytedance.applog.l.a.onClick(view);
        switch (view.getId()) {
            case R.id.previous_question_btn: {
                int position = current - 1;
                if (position <= 0) {
                    position = total;
                }

                loadQuestion(position, true);
                break;
            }
            case R.id.option_0:
            case R.id.option_1:
            case R.id.option_2:
            case R.id.option_3: {
                // When question.isAnswer() is true, the tap changes nothing.
                if (question.isAnswer()) {
                    return;
                }

                userAnswer = (int) view.getTag();

                boolean isCorrect = userAnswer == question.getAnswer();
                if (isCorrect) {
                    // The gold amount returned by incrementGold("wiki") is formatted into the
                    // hint, and the same argument is used for every choice type.
                    Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.user_gold_amount_hint,
                            UserProxy.getInstance().incrementGold("wiki")), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.option_wrong_hint, Toast.LENGTH_SHORT).show();
                }
                // Redrawing before setUserAnswer works because showQuestion reads the userAnswer
                // field, which is already set. The answer is then saved, so reloading this
                // question later shows it as answered.
                showQuestion();
                question.setUserAnswer(userAnswer);
                QuestionDao.updateChoiceQuestion(getContext(), questionType, question);
                break;
            }
            case R.id.next_question_btn: {
                int position = current + 1;
                if (position > total) {
                    position = 1;
                }
                loadQuestion(position, true);
                break;
            }
            case R.id.more_btn: {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.theme(Theme.LIGHT);
                builder.F(R.string.hint);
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
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the pager adapter and selects the question type and the preference
        // key for the saved position.
        if (getArguments() != null) {
            typeTitle = getArguments().getString("typeTitle");
        }

        // A title that matches none of the three strings leaves questionType and positionKey null,
        // and onCreateView then reads positionKey.
        if (getString(R.string.wikipedia).equals(typeTitle)) {
            questionType = "wikipedia";
            positionKey = "key_wiki_position";
        } else if (getString(R.string.njjzw).equals(typeTitle)) {
            questionType = "njjzw";
            positionKey = "key_njjzw_position";
        } else if (getString(R.string.iq).equals(typeTitle)) {
            questionType = "iq";
            positionKey = "key_iq_position";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is assigned before onLazyLoad is called here, so its null check passes. The
        // other types wait for the lazy trigger.
        this.container = (ViewGroup) inflater.inflate(R.layout.question_content_layout, container, false);
        // The wiki tab is shown first, so it loads right away
        if (positionKey.equals("key_wiki_position")) {
            onLazyLoad();
        }
        return this.container;
    }

    /**
     * Resolves an img source in the HTML by returning an empty drawable at once and filling it
     * when Glide delivers the bitmap, then redrawing the owning TextView.
     */
    private class HtmlImageGetter implements ImageGetter {

        private TextView textView;

        public HtmlImageGetter(TextView textView) {
            this.textView = textView;
        }

        /**
         * Draws the stored bitmap centered across the canvas width, at the top.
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
                    // For example, on a canvas 1000 px wide, a 400 px bitmap gives an offset of
                    // 600 and is drawn at x = 300.
                    int offset = (canvas.getWidth() - bitmap.getWidth());
                    canvas.drawBitmap(bitmap,  offset / 2,0, getPaint());
                }
            }
        }

        @Override
        public Drawable getDrawable(String s) {
            // Returned before the image has loaded. A new drawable has empty bounds, so it takes
            // no space until the bitmap arrives.
            final CenteredBitmapDrawable drawable = new CenteredBitmapDrawable();
            RequestBuilder<Bitmap> request = Glide.n(App.getInstance()).i();
            request.load(s);
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Sizing the drawable to the bitmap makes the next layout reserve room for it.
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.setBitmap(bitmap);
                    // Re-set the text so the loaded image gets laid out
                    textView.setText(textView.getText());
                    textView.invalidate();
                }
            });

            return drawable;
        }
    }
}
