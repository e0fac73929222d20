/*
 * Runs a multiple-choice quiz of up to four options over one of three tables, chosen by the title
 * argument, and keeps the current position in SharedPreferences under a per-table key. Loading a
 * question fetches its row, shows the HTML title with images that Glide loads in the background,
 * and lists the options. Picking an option scores it, awards gold or warns, and redraws with only
 * the chosen and correct options and the analysis. The choice is then saved. Previous and next
 * wrap around the table, but from an unanswered question the user may move only to one already
 * answered.
 */
package com.dramenix.dragonmap.ui.question;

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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import ads.AdManager;
import com.dramenix.dragonmap.common.db.KnowledgeDAO;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.question.ChoiceQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;

public class ChoiceQuestionFragment extends BaseFragment implements View.OnClickListener {
    public static final String TYPE_TITLE = "typeTitle";
    private boolean isInit;
    private ChoiceQuestion mWiki;
    private ViewGroup mRootView;
    private TextView titleTV;
    /**
     * The four option buttons in display order. Each button's index is also its tag and the answer
     * index it stands for.
     */
    private Button[] optionBtnArray;
    /**
     * Answer index picked for the current question, negative while unanswered. updateUI reads this
     * field rather than the question object.
     */
    private int mUserAnswer;
    private String mTableName;
    private int mMaxCount;
    private String mKeyPosition;
    private int mCurPosition;
    private TextView analysisContent;
    private String mTypeTitle;
    private CardView analysis;
    private int mLoadTimes;

    public ChoiceQuestionFragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance(String typeTitle) {
        ChoiceQuestionFragment fragment = new ChoiceQuestionFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_TITLE, typeTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTypeTitle = getArguments().getString(TYPE_TITLE);
        }
        // The title must equal one of these three strings, since onCreateView calls equals on
        // mKeyPosition.
        if (getString(R.string.question_title_bk).equals(mTypeTitle)) {
            mTableName = "wikipedia";
            mKeyPosition = "key_wiki_position";
        } else if (getString(R.string.question_title_njjzw).equals(mTypeTitle)) {
            mTableName = "njjzw";
            mKeyPosition = "key_njjzw_position";
        } else if (getString(R.string.question_title_ljtl).equals(mTypeTitle)) {
            mTableName = "iq";
            mKeyPosition = "key_iq_position";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_wikipedia, container, false);
        // The "key_wiki_position" table is loaded at once instead of waiting for onLazyLoad to be
        // triggered, and isInit keeps a later trigger from loading it twice.
        if (mKeyPosition.equals("key_wiki_position")) {
            onLazyLoad();
        }
        return mRootView;
    }

    @Override
    protected void onLazyLoad() {
        if (isInit || mRootView == null) {
            return;
        }
        isInit = true;
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.inflate_choice_question, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(childView, params);
        mMaxCount = KnowledgeDAO.getQuestionCountByTable(getActivity(), mTableName);
        mCurPosition = (int) SharedPreferencesUtil.getParams(getContext(), mKeyPosition, 1L);
        titleTV = mRootView.findViewById(R.id.title);
        optionBtnArray = new Button[]{
                mRootView.findViewById(R.id.option1),
                mRootView.findViewById(R.id.option2),
                mRootView.findViewById(R.id.option3),
                mRootView.findViewById(R.id.option4),
        };
        analysis = mRootView.findViewById(R.id.analysis);
        analysisContent = mRootView.findViewById(R.id.aContent);
        // Passes false so the saved question loads even though mUserAnswer has not been set from a
        // question yet.
        loadWiki(mCurPosition, false);
        mRootView.findViewById(R.id.previous).setOnClickListener(this);
        mRootView.findViewById(R.id.progress).setOnClickListener(this);
        mRootView.findViewById(R.id.next).setOnClickListener(this);
        if (UserProxy.getInstance().isVip()) {
            mRootView.findViewById(R.id.bannerLayout).setVisibility(View.GONE);
        }
    }

    /**
     * The refusal test runs before the null check. It applies only when the current question is
     * unanswered, the call came from navigation, and the target exists and is also unanswered. A
     * missing row then leaves all state unchanged.
     */
    private void loadWiki(int position, boolean checkUserAnswer) {
        ChoiceQuestion tempGeoTopic = KnowledgeDAO.getChoiceQuestionByTableNameAndId(App.getInstance(), mTableName, position);
        if (mUserAnswer < 0 && checkUserAnswer) {
            if (tempGeoTopic != null && tempGeoTopic.getUserAnswer() < 0) {
                Toast.makeText(getContext(), R.string.question_tip_no_answer, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (tempGeoTopic == null) return;
        mCurPosition = position;
        mWiki = tempGeoTopic;
        // Taken from the stored row, so a question answered earlier reopens in its answered state.
        mUserAnswer = mWiki.getUserAnswer();
        SharedPreferencesUtil.putParams(getContext(), mKeyPosition, mCurPosition);
        updateUI();
        // Shows the ad on loads 6, 11, 16 and so on, since mLoadTimes is checked before it is
        // incremented.
        if (mLoadTimes != 0 && mLoadTimes % 5 == 0) {
            AdManager.showInter(getActivity(), "inter");
        }
        mLoadTimes++;
    }

    public void updateUI() {
        titleTV.setText(Html.fromHtml(mWiki.getTitleWithImage(), new MyImageGetter(titleTV), null));
        String[] options = mWiki.getOptions();
        String[] optionPrefix = new String[]{"A、", "B、", "C、", "D、",};
        // Every button is first reset to hidden, white background and black text so no styling
        // from the previous question survives. At most four options can be shown, with the
        // prefixes A to D.
        for (int i = 0; i < optionBtnArray.length; i++) {
            optionBtnArray[i].setVisibility(View.GONE);
            optionBtnArray[i].setBackgroundResource(R.drawable.btn_question_details_white);
            optionBtnArray[i].setTextColor(Color.BLACK);
            if (i < options.length) {
                optionBtnArray[i].setText(new StringBuilder(optionPrefix[i])
                        .append(options[i]));
            }
            if (i < options.length) {
                if (mUserAnswer < 0) {
                    optionBtnArray[i].setVisibility(View.VISIBLE);
                } else {
                    // Once answered, only the correct option and the user's pick stay visible.
                    // Green is set after gray, so a correct pick shows green, and a wrong pick
                    // shows gray beside the green correct option.
                    if (i == mWiki.getAnswer() || i == mUserAnswer) {
                        optionBtnArray[i].setVisibility(View.VISIBLE);
                        if (i == mUserAnswer) {
                            optionBtnArray[i]
                                    .setBackgroundResource(R.drawable.btn_question_details_gray);
                        }
                        if (i == mWiki.getAnswer()) {
                            optionBtnArray[i]
                                    .setBackgroundResource(R.drawable.btn_question_details_green);
                        }
                        optionBtnArray[i].setTextColor(Color.WHITE);
                    }
                }
            } else {
                optionBtnArray[i].setVisibility(View.GONE);
            }
            // The tag holds the index that the option cases in onClick read back as the answer.
            optionBtnArray[i].setTag(i);
            optionBtnArray[i].setOnClickListener(this);
        }
        analysis.setVisibility(mUserAnswer < 0 ? View.GONE : View.VISIBLE);
        analysisContent.setText(Html.fromHtml(mWiki.getAnalysisImageWithImage(), new MyImageGetter(analysisContent), null));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous:
                int pre = mCurPosition - 1;
                loadWiki(pre <= 0 ? mMaxCount : pre, true);
                break;
            case R.id.progress:
                new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).title(R.string.dialog_title).content(getString(R.string.question_tip_progress_content, mTypeTitle,
                        mMaxCount, mCurPosition)).autoDismiss(false).canceledOnTouchOutside(true).positiveText
                        (R.string.know).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
                break;
            case R.id.next:
                int next = mCurPosition + 1;
                loadWiki(next > mMaxCount ? 1 : next, true);
                break;
            case R.id.option1:
            case R.id.option2:
            case R.id.option3:
            case R.id.option4:
                // Taps are ignored when the question's isAnswer() is true.
                if (mWiki.isAnswer()) return;
                int position = (int) view.getTag();
                mUserAnswer = position;
                // Scoring and the redraw both use the mUserAnswer field, so the question object is
                // updated and saved only afterwards.
                checkAnswer();
                updateUI();
                mWiki.setUserAnswer(mUserAnswer);
                KnowledgeDAO.updateChoiceQuestionByTableNameAndId(getContext(), mTableName, mWiki);
                break;
            default:
                break;
        }
    }

    /**
     * Compares the chosen index with the correct one. A match adds UserProxy.GOLD_QUESTION gold
     * and shows incrementGold's return value through the tip string; anything else only shows a
     * toast.
     */
    private void checkAnswer() {
        boolean result = mUserAnswer == mWiki.getAnswer();
        if (result) {
            Toast.makeText(App.getInstance(), App.getInstance()
                    .getString(R.string.tip_increment_gold, UserProxy.getInstance().incrementGold(UserProxy.GOLD_QUESTION)), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.question_tip_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Html.fromHtml calls getDrawable for each image source it parses. It gets an empty drawable
     * at once, which is filled when Glide delivers the bitmap.
     */
    private class MyImageGetter implements Html.ImageGetter {
        private TextView textview;

        public MyImageGetter(TextView view) {
            super();
            this.textview = view;
        }

        @Override
        public Drawable getDrawable(String source) {
            final MyDrawable drawble = new MyDrawable();
            Glide.with(App.getInstance()).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                    // The bounds are set to the bitmap size so the span makes room for it. Setting
                    // the same text again makes the TextView lay out its spans with the new size.
                    drawble.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                    drawble.setBitmap(resource);
                    textview.setText(textview.getText());
                    textview.invalidate();
                }
            });
            return drawble;
        }

        class MyDrawable extends BitmapDrawable {
            private Bitmap bitmap;

            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                // Nothing is drawn until Glide has supplied the bitmap.
                if (bitmap != null) {
                    // Centres the image across the canvas: a 1000px canvas and a 400px bitmap give
                    // x = 600, so the bitmap is drawn at 300.
                    int x = canvas.getWidth() - bitmap.getWidth();
                    canvas.drawBitmap(bitmap, x / 2, 0, getPaint());
                }
            }

            public void setBitmap(Bitmap b) {
                bitmap = b;
            }
        }
    }
}
