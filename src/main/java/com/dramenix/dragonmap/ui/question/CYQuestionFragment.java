/*
 * Runs a fill-in puzzle read from the "cy" table. The first lazy load inflates the puzzle layout,
 * restores the saved position and shows that question; after that, previous and next wrap around
 * the table and save the new position. Each question shows an image, a row of empty answer slots
 * and a grid of option strings. Tapping an option moves its text into the first empty slot, and
 * tapping a filled slot returns the text to its option. Once the slots' joined text matches the
 * answer, the question is marked finished, gold is awarded and the row is saved. Finished
 * questions show the answer and analysis instead of the grid, and an unfinished one can be
 * unlocked for 5 gold.
 */
package com.dramenix.dragonmap.ui.question;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import ads.AdManager;
import com.dramenix.dragonmap.common.db.KnowledgeDAO;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.model.question.CYQuestion;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;
import com.dramenix.dragonmap.util.base.SharedPreferencesUtil;

public class CYQuestionFragment extends BaseFragment implements View.OnClickListener {
    public static final String TYPE_TITLE = "typeTitle";
    /**
     * Set by the first onLazyLoad that gets past its guard, so the layout is added and a question
     * loaded only once.
     */
    private boolean isInit;
    /**
     * Question on screen, null until the first load. Its finished flag decides in loadQuestion
     * whether the user may move to an unsolved question.
     */
    private CYQuestion mCYQuestion;
    private ViewGroup mRootView;
    private LinearLayout mAnswerLayout;
    private GridView mOptionView;
    private String mTableName;
    /**
     * Row count of the table, used as the wrap-around bound for previous and next.
     */
    private int mMaxCount;
    /**
     * SharedPreferences key that keeps the current position between sessions.
     */
    private String mKeyPosition;
    private int mCurPosition;
    private TextView analysisContent;
    private String mTypeTitle;
    private CardView analysis;
    private ImageView imageIV;
    /**
     * Count of successful loads, used to show an interstitial every tenth load after the first.
     */
    private int mLoadTimes;

    public CYQuestionFragment() {
        // Required empty public constructor
    }

    public static BaseFragment newInstance(String typeTitle) {
        CYQuestionFragment fragment = new CYQuestionFragment();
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
        mTableName = "cy";
        mKeyPosition = "key_cy_position";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_cy, container, false);
        return mRootView;
    }

    @Override
    protected void onLazyLoad() {
        // Returns early when setup is already done or before onCreateView has produced the root
        // view, so an early call leaves setup to a later one.
        if (isInit || mRootView == null) {
            return;
        }
        isInit = true;
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.inflate_cy, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(childView, params);
        mMaxCount = KnowledgeDAO.getQuestionCountByTable(getActivity(), mTableName);
        // Positions start at 1, so with nothing saved the first question is shown.
        mCurPosition = (int) SharedPreferencesUtil.getParams(getContext(), mKeyPosition, (long) 1);
        mAnswerLayout = mRootView.findViewById(R.id.geo_detail_answer);
        mOptionView = mRootView.findViewById(R.id.geo_detail_option);
        imageIV = mRootView.findViewById(R.id.image);
        analysis = mRootView.findViewById(R.id.analysis);
        analysisContent = mRootView.findViewById(R.id.aContent);
        // The views must be looked up before this call, because loadQuestion ends in updateUI,
        // which uses them.
        loadQuestion(mCurPosition);
        mRootView.findViewById(R.id.previous).setOnClickListener(this);
        mRootView.findViewById(R.id.progress).setOnClickListener(this);
        mRootView.findViewById(R.id.next).setOnClickListener(this);
        mRootView.findViewById(R.id.answer).setOnClickListener(this);
        if (UserProxy.getInstance().isVip()) {
            mRootView.findViewById(R.id.bannerLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Refuses the move when both the current question and the target are unfinished, so the user
     * can leave an unsolved question only for one already solved. An id with no row leaves
     * everything unchanged.
     */
    private void loadQuestion(int position) {
        CYQuestion tempGeoTopic = KnowledgeDAO.getCYQuestionByTableNameAndId(App.getInstance(), mTableName, position);
        if (tempGeoTopic == null) return;
        if (mCYQuestion != null && !mCYQuestion.isFinished()) {
            if (!tempGeoTopic.isFinished()) {
                Toast.makeText(getContext(), R.string.question_tip_no_answer, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mCurPosition = position;
        mCYQuestion = tempGeoTopic;
        // The position is saved only after a load succeeds, so a refused move keeps the old saved
        // position.
        SharedPreferencesUtil.putParams(getContext(), mKeyPosition, mCurPosition);
        updateUI();
        // mLoadTimes counts earlier loads and is 10 on the 11th load, so the ad appears on loads
        // 11, 21, 31 and so on, never on the first.
        if (mLoadTimes != 0 && mLoadTimes % 10 == 0) {
            AdManager.showInter(getActivity(), "inter");
        }
        mLoadTimes++;
    }

    /**
     * Rebuilds the slot row and the option grid from scratch on each call, which drops any
     * half-placed characters. For a finished question the grid is hidden, the analysis card is
     * shown and the slots carry the answer.
     */
    public void updateUI() {

        Glide.with(App.getInstance()).load(mCYQuestion.getImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imageIV);
        fillAnswerLayout(mCYQuestion);
        fillOptionLayout(mCYQuestion);
        analysis.setVisibility(mCYQuestion.isFinished() ? View.VISIBLE : View.GONE);
        mOptionView.setVisibility(mCYQuestion.isFinished() ? View.GONE : View.VISIBLE);
        analysisContent.setText(mCYQuestion.getAnalysis());
    }

    private void fillAnswerLayout(CYQuestion mCYQuestion) {
        mAnswerLayout.removeAllViews();
        char[] answerArray = mCYQuestion.getAnswer().toCharArray();
        // Slots are square and sized to fit seven across the screen width minus 20dp. On a 1080px
        // screen at density 3 that is (1080 - 60) / 7 = 145px.
        int width = (AppUtils.getScreenWidth(getContext()) - AppUtils.dp2px(getActivity(), 20)) / 7;
        for (int i = 0; i < mCYQuestion.getAnswer().length(); i++) {
            final Button button = new Button(getActivity());
            // Unfinished questions start with every slot empty, while finished ones show the
            // answer one character per slot.
            button.setText(mCYQuestion.isFinished() ? String.valueOf(answerArray[i]) : "");
            button.setTextColor(getResources().getColor(R.color.geo_topic_answer));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            button.setPadding(0, 0, 0, 0);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_geo_answer_bg));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            // Finished slots get no listener, so the revealed answer cannot be edited.
            if (!mCYQuestion.isFinished()) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button = (Button) view;
                        // Empty slots and slots without a source option button in their tag are
                        // ignored. Otherwise the text goes back to the option it came from and the
                        // slot empties, which makes it the next target for a tapped option.
                        if (button.getText().length() <= 0 || button.getTag() == null) {
                            return;
                        }
                        Button optionButton = (Button) button.getTag();
                        optionButton.setText(button.getText());
                        button.setText("");
                    }
                });
            }
            mAnswerLayout.addView(button, params);
        }
    }

    /**
     * Binds options through a new adapter on each call. The listener moves text from the tapped
     * option into the first empty slot, left to right, and tags that slot with the option button
     * so the slot can later give the text back.
     */
    private void fillOptionLayout(CYQuestion item) {
        mOptionView.setAdapter(new CYQuestionAdapter(item.getOptionsArray(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                // An option whose text has already moved into a slot is empty and is ignored.
                if (button.getText().length() == 0) {
                    return;
                }
                Button optionButton = null;
                for (int i = 0; i < mAnswerLayout.getChildCount(); i++) {
                    Button temp = (Button) mAnswerLayout.getChildAt(i);
                    if (temp.getText().length() == 0) {
                        optionButton = temp;
                        break;
                    }
                }
                // When no slot is empty nothing moves, but the check below still runs.
                if (optionButton != null) {
                    optionButton.setText(button.getText());
                    optionButton.setTag(button);
                    button.setText("");
                }
                // check answer
                StringBuilder userAnswerBuilder = new StringBuilder();
                for (int i = 0; i < mAnswerLayout.getChildCount(); i++) {
                    Button temp = (Button) mAnswerLayout.getChildAt(i);
                    userAnswerBuilder.append(temp.getText());
                }
                // The answer is judged only once the joined slot text is as long as the answer,
                // for example when all four slots of a four-character answer are filled. A wrong
                // full answer only shows a toast and leaves the slots for the user to clear.
                if (userAnswerBuilder.length() == item.getAnswer().length()) {
                    if (userAnswerBuilder.toString().equals(item.getAnswer())) {
                        // The flag is set first so that the save stores the solved state and
                        // updateUI rebuilds the view as finished.
                        mCYQuestion.setFinished(true);
                        Toast.makeText(App.getInstance(), App.getInstance()
                                .getString(R.string.tip_increment_gold, UserProxy.getInstance().incrementGold(UserProxy.GOLD_QUESTION)), Toast.LENGTH_SHORT).show();
                        KnowledgeDAO.updateCYQuestionByTableNameAndId(getContext(), mTableName, mCYQuestion);
                        updateUI();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.question_tip_wrong), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous:
                int pre = mCurPosition - 1;
                // Moving back from position 1 gives 0, which wraps to the last question,
                // mMaxCount.
                loadQuestion(pre <= 0 ? mMaxCount : pre);
                break;
            case R.id.progress:
                // autoDismiss is off, so the positive callback has to dismiss the dialog itself.
                new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).title(R.string.dialog_title).content(getString(R.string.question_tip_progress_content, mTypeTitle,
                        mMaxCount, mCurPosition)).autoDismiss(false).canceledOnTouchOutside(true).positiveText
                        (R.string.know).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
                break;
            case R.id.next:
                int next = mCurPosition + 1;
                // Moving past mMaxCount wraps to question 1.
                loadQuestion(next <= mMaxCount ? next : 1);
                break;
            case R.id.answer:
                // Unlocking costs 5 gold. decrementGold reports whether the user could pay, and
                // only then is the question marked finished, saved and redrawn, without the gold
                // reward that solving it gives.
                if (mCYQuestion.isFinished()) {
                    Toast.makeText(getActivity(), R.string.question_tip_no_need, Toast.LENGTH_SHORT).show();
                } else {
                    new MaterialDialog.Builder(getActivity()).theme(Theme.LIGHT).title(R.string.dialog_title).content(getString(R.string.question_tip_unlock)).autoDismiss
                            (false).canceledOnTouchOutside(true).positiveText(R.string.ok).negativeText
                            (R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            if (UserProxy.getInstance().decrementGold(5)) {
                                mCYQuestion.setFinished(true);
                                KnowledgeDAO.updateCYQuestionByTableNameAndId(getContext(), mTableName, mCYQuestion);
                                updateUI();
                            } else {
                                Toast.makeText(App.getInstance(), R.string.tip_download_no_gold, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).build().show();
                }
                break;
            default:
                break;
        }
    }

}
