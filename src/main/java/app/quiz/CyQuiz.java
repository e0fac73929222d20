/*
 * Holds a quiz of CyQuestion items read from a Base64-encoded JSON asset, with a current position
 * saved in preferences under "key_cy_position_v2". load restores the saved position at once, then
 * decodes and parses the asset on an IO thread. It runs the callback on the main thread only if
 * parsing succeeded; questions stays null until then, so getCurrentQuestion, checkAnswer and
 * getQuestions belong after the callback. next advances and saves the position, reset zeroes only
 * the in-memory position, and resetProgress zeroes only the saved one. Remaining tries come from
 * the shared LevelManager.
 */
package app.quiz;

import android.util.Base64;

import androidx.annotation.Nullable;

import app.util.file.AssetFileReader;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.question.CyQuestion;
import com.dramenix.dragonmap.util.base.JsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CyQuiz {
    private int position;
    private List<CyQuestion> questions;
    private final String answerFileName = "u_answer";

    public static void resetProgress() {
        PrefsUtils.putLong2(App.getInstance(), "key_cy_position_v2", 0);
    }

    /**
     * The String parameter is the dummy item emitted by Observable.just in load. Any failure while
     * reading, decoding or parsing returns false and leaves questions unchanged.
     */
    private Boolean loadData(@Nullable String nothing) throws Exception {
        try {
            String json = AssetFileReader.readAsset(App.getInstance(), "cy_quiz.dat");
            json = new String(Base64.decode(json, Base64.DEFAULT), "UTF-8");
            questions = JsonUtil.fromJsonType(json, new CyQuestionListType().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void reset() {
        position = 0;
    }

    public int getPosition() {
        return position;
    }

    public CyQuestion getCurrentQuestion() {
        // Once next() moves past the last question, position equals the list size and null is
        // returned.
        if (position >= questions.size()) {
            return null;
        }
        return questions.get(position);
    }

    public List<CyQuestion> getQuestions() {
        return questions;
    }

    public boolean hasRemainingTries() {
        return LevelManager.getInstance().getRemainingTries() > 0;
    }

    public boolean checkAnswer(String answer) {
        CyQuestion question = getCurrentQuestion();
        // The comparison is an exact, case-sensitive string match against the current question's
        // right answer.
        return question.getRightAnswer().equals(answer);
    }

    public void load(@Nullable Runnable callback) {
        // The position is restored synchronously, so it is already valid before the asset finishes
        // loading.
        position = (int) PrefsUtils.getLong2(App.getInstance(), "key_cy_position_v2", 0);
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(this::loadData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean && callback != null) {
                            callback.run();
                        }
                    }

                    // loadData catches its own exceptions, so a load failure arrives as false in
                    // onNext rather than here.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public CyQuestion next() {
        position++;
        // Saving after each advance lets a restart resume at the following question.
        PrefsUtils.putLong2(App.getInstance(), "key_cy_position_v2", position);
        return getCurrentQuestion();
    }
}
