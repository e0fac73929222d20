/*
 * Plays through the quiz screen that CommonActivity.openQuestionWorld opens, checking label text
 * and the latest toast after each tap. The question tab (tv_A to tv_C, btn_next, btn_pre) and the
 * tab_cy puzzle (btn_c0 to btn_c4) share one remaining-tries counter, a gold label and a title
 * label. Answers are kept in the u_answer file and tries in preferences. Calling
 * Background.freshProcess and then open() again shows what survives a restart. Every test starts
 * after freshProcess and a server time sync, and ad test fill is switched off after each one.
 */
package com.dramenix.dragonmap.ui.discover.question;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.user.UserProxy;
import com.dramenix.dragonmap.ui.discover.Background;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import ads.AdManager;
import app.core.ServerTimeSync;
import server.DragonServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quiz world: gold, tries and titles; the encyclopedia quiz and its saved progress; the idiom puzzle. */
@RunWith(RobolectricTestRunner.class)
public class QuizWorldTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One shared DragonServer is started once, before any test in the class.
        DragonServer.startShared();
    }

    @Before
    public void setUp() {
        Background.freshProcess();
        // Each test syncs server time. The tries test writes the current server time under
        // key_question_reset_tl_time, so both run on the same clock.
        Background.syncServerTime();
    }

    @After
    public void tearDown() {
        // Only the reward-video test turns test fill on. Resetting it here keeps later tests
        // ad-free, even if that test fails.
        TTAdSdk.setTestFill(false);
    }

    /** Opens the quiz world as the Discover tab's button does, with its first question shown. */
    private static CommonActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.openQuestionWorld(from);
        CommonActivity quiz = Background.follow(from, CommonActivity.class);
        // The screen is ready only once tv_A exists and tv_progress starts with the progress
        // prefix. Background.until polls for this, so tests can read labels straight after open().
        Background.until(() -> quiz.findViewById(R.id.tv_A) != null && text(quiz, R.id.tv_progress).startsWith("进度"));
        return quiz;
    }

    private static String text(Activity activity, int id) {
        // The cast and getText would throw on an id missing from the current view tree, which is
        // why the waits check findViewById against null first.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRightAndAWrongAnswerAndTheProgressKeptAcrossARestart() {
        CommonActivity quiz = open();
        // A fresh start shows question 1 of 10, 40 tries left and the first title.
        assertEquals("进度 1/10", text(quiz, R.id.tv_progress));
        assertEquals("今日剩余答题次数：40", text(quiz, R.id.question_count_text));
        assertEquals("官衔：布衣", text(quiz, R.id.progress_text));
        quiz.findViewById(R.id.tv_A).performClick();
        // A right answer on tv_A adds 2 gold and spends one try (40 to 39), and this first right
        // answer already moves the title to the next one.
        assertEquals("答对了，获得2金币", ShadowToast.getTextOfLatestToast());
        assertEquals("金币：2", text(quiz, R.id.gold_text));
        assertEquals("今日剩余答题次数：39", text(quiz, R.id.question_count_text));
        assertEquals("官衔：秀才", text(quiz, R.id.progress_text));

        quiz.findViewById(R.id.btn_next).performClick();
        // On question 2, tv_B is wrong. A try is still spent (39 to 38), but gold stays at 2 and
        // the title does not change.
        quiz.findViewById(R.id.tv_B).performClick();
        assertEquals("答错了，再接再厉", ShadowToast.getTextOfLatestToast());
        assertEquals("金币：2", text(quiz, R.id.gold_text));
        assertEquals("今日剩余答题次数：38", text(quiz, R.id.question_count_text));
        assertEquals("官衔：秀才", text(quiz, R.id.progress_text));
        // The restart below reads progress back, so the test waits until u_answer has content.
        Background.until(() -> new File(App.getInstance().getFilesDir(), "u_answer").length() > 0);

        Background.freshProcess();
        quiz = open();
        // After the restart the screen reopens on question 2 of 10 with 38 tries, so both the
        // position and the count survived.
        assertEquals("进度 2/10", text(quiz, R.id.tv_progress));
        assertEquals("今日剩余答题次数：38", text(quiz, R.id.question_count_text));
        quiz.findViewById(R.id.tv_C).performClick();
        // answered already: taps change nothing
        assertEquals("今日剩余答题次数：38", text(quiz, R.id.question_count_text));
        quiz.findViewById(R.id.btn_pre).performClick();
        // btn_pre still works on answered questions and goes back to 1/10.
        assertEquals("进度 1/10", text(quiz, R.id.tv_progress));
    }

    @Test
    public void withoutTriesNothingIsAnsweredUntilMoreAreTaken() {
        // today's tries used up
        PrefsUtils.putLong2(App.getInstance(), "key_question_reset_tl_time", ServerTimeSync.getInstance().getServerTime());
        // A count of 0, with a reset time of now, reads as used up for today. Tapping an answer
        // then only shows the out-of-tries toast, and gold stays at 0.
        PrefsUtils.putLong2(App.getInstance(), "key_question_remaining_acount", 0);
        CommonActivity quiz = open();
        quiz.findViewById(R.id.tv_A).performClick();
        assertEquals("今天的答题次数用完了，请领取更多次数", ShadowToast.getTextOfLatestToast());
        assertEquals("金币：0", text(quiz, R.id.gold_text));
        quiz.findViewById(R.id.reward_button).performClick();
        // Without ads allowed, the reward button only refuses with a toast, and the count stays at
        // 0.
        assertEquals("暂时不可以领取哦", ShadowToast.getTextOfLatestToast());
        assertEquals("今日剩余答题次数：0", text(quiz, R.id.question_count_text));

        // a reward video gives 30 more
        Background.adsAllowed();
        TTAdSdk.setTestFill(true);
        AdManager.initAds(App.getInstance());
        quiz.findViewById(R.id.reward_button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TTAdSdk.closeShowingAd(true));
        shadowOf(getMainLooper()).idle();
        // The sequence is the same as the planet test's video: test fill, initAds, a tap, two
        // seconds for the video, closing it, then an idle. From 0 the count then reads 30.
        assertEquals("今日剩余答题次数：30", text(quiz, R.id.question_count_text));
    }

    @Test
    public void anIdiomLevelIsSolvedAndTheNextShown() {
        CommonActivity quiz = open();
        quiz.findViewById(R.id.tab_cy).performClick();
        // The tab_cy views are looked up only after switching tabs, so the wait checks that
        // tv_cy_progress exists before reading 1/8 from it.
        Background.until(() -> quiz.findViewById(R.id.tv_cy_progress) != null
                && text(quiz, R.id.tv_cy_progress).equals("进度 1/8"));
        int[] options = {R.id.btn_c0, R.id.btn_c1, R.id.btn_c2, R.id.btn_c3, R.id.btn_c4};
        // 画蛇添足 / 足智多谋 share 足
        for (int id : options) {
            // Every button showing the shared character is tapped.
            if (text(quiz, id).equals("足")) {
                quiz.findViewById(id).performClick();
            }
        }
        assertEquals("答对了，获得2金币", ShadowToast.getTextOfLatestToast());
        // The level moves on only after this 700 ms wait, when the progress reads 2/8.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("进度 2/8", text(quiz, R.id.tv_cy_progress));
        // A right puzzle answer spends a try just as on the question tab: 40 to 39.
        assertEquals("今日剩余答题次数：39", text(quiz, R.id.question_count_text));
        // 守株待兔 / 兔死狐悲: a wrong character also moves on, after a second
        for (int id : options) {
            if (!text(quiz, id).equals("兔")) {
                quiz.findViewById(id).performClick();
                // The break makes sure exactly one wrong answer is given, on the first button not
                // showing the answer.
                break;
            }
        }
        assertEquals("答错了，再接再厉", ShadowToast.getTextOfLatestToast());
        // After a wrong answer the test waits 1000 ms rather than 700 before the progress reads
        // 3/8.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("进度 3/8", text(quiz, R.id.tv_cy_progress));
        // The title comes from the one right answer so far and is not lowered by the wrong one.
        assertEquals("官衔：秀才", text(quiz, R.id.progress_text));
    }

    @Test
    public void theIdiomPuzzleIsShownAndCanBeAnsweredAgainAfterItsLastLevelIsCleared() {
        Background.adsAllowed();
        // The test allows ads and signs in with logIn(true, 0) before opening, then plays through
        // all eight levels.
        Background.logIn(true, 0);
        CommonActivity quiz = open();
        quiz.findViewById(R.id.tab_cy).performClick();
        Background.until(() -> quiz.findViewById(R.id.tv_cy_progress) != null
                && text(quiz, R.id.tv_cy_progress).equals("进度 1/8"));
        assertTrue(quiz.findViewById(R.id.qv).isShown());
        assertTrue(quiz.findViewById(R.id.btn_c0).isShown());
        // all eight levels, right or wrong
        for (int i = 0; i < 8; i++) {
            quiz.findViewById(R.id.btn_c0).performClick();
            // btn_c0 is tapped whatever it shows. The 1000 ms wait covers the longer wrong-answer
            // pause, so each pass reaches the next level.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        assertEquals("没有题目了", ShadowToast.getTextOfLatestToast());
        // After the eighth level, the toast says no questions are left and the option buttons are
        // no longer shown.
        assertFalse(quiz.findViewById(R.id.btn_c0).isShown());

        quiz.findViewById(R.id.clear_bar).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("进度 1/8", text(quiz, R.id.tv_cy_progress));
        assertTrue(quiz.findViewById(R.id.btn_c0).isShown());
    }

    @Test
    public void leavingTheIdiomTabRightAfterARightAnswerStillCountsIt() {
        // the fourth idiom: past the first three, a right answer brings the VIP prompt
        PrefsUtils.putLong2(App.getInstance(), "key_cy_position_v2", 3);
        CommonActivity quiz = open();
        quiz.findViewById(R.id.tab_cy).performClick();
        Background.until(() -> quiz.findViewById(R.id.tv_cy_progress) != null
                && text(quiz, R.id.tv_cy_progress).equals("进度 4/8"));
        int[] options = {R.id.btn_c0, R.id.btn_c1, R.id.btn_c2, R.id.btn_c3, R.id.btn_c4};
        // 对牛弹琴 / 琴棋书画 share 琴
        for (int id : options) {
            if (text(quiz, id).equals("琴")) {
                quiz.findViewById(id).performClick();
            }
        }
        // Switching to tab_bk straight after the right answer, then waiting 1000 ms, must not
        // finish the activity or lose the spent try. The count still reads 39.
        quiz.findViewById(R.id.tab_bk).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertFalse(quiz.isFinishing());
        assertEquals("今日剩余答题次数：39", text(quiz, R.id.question_count_text));
    }

    @Test
    public void titlesMusicAndClearingTheProgress() {
        Background.adsAllowed();
        Background.logIn(true, 0);
        CommonActivity quiz = open();
        quiz.findViewById(R.id.tv_A).performClick();
        // There must be saved progress in u_answer for clear_bar to delete, so the test waits for
        // it.
        Background.until(() -> new File(App.getInstance().getFilesDir(), "u_answer").length() > 0);

        quiz.findViewById(R.id.progress_text).performClick();
        MaterialDialog titles = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Tapping the title label opens a dialog whose list holds 23 titles.
        assertEquals(23, ((RecyclerView) titles.getCustomView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        titles.dismiss();

        CheckBox music = quiz.findViewById(R.id.music_check);
        assertTrue(music.isChecked());
        music.performClick();
        // The default passed here is true, so reading false proves unchecking the box wrote the
        // preference straight away.
        assertFalse(PrefsUtils.getBoolean2(App.getInstance(), "key_bg_music", true));

        quiz.findViewById(R.id.clear_bar).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("已经清空了", ShadowToast.getTextOfLatestToast());
        // Confirming the clear deletes the u_answer file itself.
        assertFalse(new File(App.getInstance().getFilesDir(), "u_answer").exists());
        // the title and the gold stay
        assertEquals("官衔：秀才", text(quiz, R.id.progress_text));
        // Gold is read from UserProxy's user rather than from the label: 2, from the one right
        // answer.
        assertEquals(2, UserProxy.getInstance().getUser().getGold());

        Background.freshProcess();
        quiz = open();
        // The music setting survives the restart.
        assertFalse(((CheckBox) quiz.findViewById(R.id.music_check)).isChecked());
        quiz.findViewById(R.id.tv_A).performClick();
        // With progress cleared, question 1 can be answered again and pays gold again.
        assertEquals("答对了，获得2金币", ShadowToast.getTextOfLatestToast());
    }
}
