/*
 * Runs a quiz of BkQuestion items, keeping the chosen option per question id in a private file
 * "u_answer" and the selected position in preferences under "key_wiki_position_v2". load restores
 * the position at once, then on an IO thread decodes the Base64 JSON asset and reads the answer
 * file. It calls back on the main thread only when the questions parsed. Both questions and
 * answers stay null until loadData runs, so the other members are for use after the callback.
 * answer records a choice and rewrites the whole map in the background, and clearSavedProgress
 * wipes both stores.
 */
package app.quiz;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.Nullable;

import app.util.file.AssetFileReader;
import app.util.file.StreamUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.model.question.BkQuestion;
import com.dramenix.dragonmap.util.base.JsonUtil;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WikiQuiz {
    private int position;
    private List<BkQuestion> questions;
    private Map<Integer, Integer> answers;

    public static void clearSavedProgress() {
        PrefsUtils.putLong2(App.getInstance(), "key_wiki_position_v2", 0);
        new File(App.getInstance().getFilesDir(), "u_answer").delete();
    }

    /**
     * Only an asset failure returns false. A missing or malformed answer file is just logged, and
     * true is still returned.
     */
    private Boolean loadData(@Nullable String nothing) throws Exception {
        try {
            String json = AssetFileReader.readAsset(App.getInstance(), "wiki_quiz.dat");
            json = new String(Base64.decode(json, Base64.DEFAULT), "UTF-8");
            questions = JsonUtil.fromJsonType(json, new WikiQuestionListType().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The map is created before the file is read, so it exists even when the file is
            // absent. Entries parsed before a bad one are kept.
            answers = new HashMap<>();
            InputStream is = App.getInstance().openFileInput("u_answer");
            String encoded = StreamUtils.readString(is, "UTF-8");
            // For example, "3,1#7,0#" splits into "3,1" and "7,0", because String.split drops the
            // trailing empty item, and this yields {3=1, 7=0}. An empty file fails on parseInt,
            // leaving the map empty.
            String[] items = encoded.split("#");
            for (String item : items) {
                String[] nv = item.split(",");
                answers.put(Integer.parseInt(nv[0]), Integer.parseInt(nv[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The map is written in the same "id,index#" format that loadData parses. Failures are only
     * logged, and the result is always true.
     */
    private Boolean saveAnswers(@Nullable String nothing) throws Exception {
        try {
            StringBuilder builder = new StringBuilder();
            Set<Integer> keys = answers.keySet();
            for (Integer key : keys) {
                builder.append(key);
                builder.append(",");
                builder.append(answers.get(key));
                builder.append("#");
            }
            // MODE_PRIVATE replaces any existing file, so each save stores the full map rather
            // than appending.
            OutputStream os = App.getInstance().openFileOutput("u_answer",
                    Context.MODE_PRIVATE);
            StreamUtils.writeString(builder.toString(), os);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only memory is cleared here; the answer file and the saved position keep their contents
     * until the next save or clearSavedProgress.
     */
    public void reset() {
        position = 0;
        answers.clear();
    }

    public int getPosition() {
        return position;
    }

    public BkQuestion getCurrentQuestion() {
        return questions.get(position);
    }

    public int getCurrentAnswer() {
        // The value is the option index stored by answer, and -1 marks a question with no recorded
        // choice.
        if (isCurrentAnswered()) {
            return answers.get(getCurrentQuestion().getId());
        }
        return -1;
    }

    public List<BkQuestion> getQuestions() {
        return questions;
    }

    public boolean isAnswered(BkQuestion question) {
        return answers.containsKey(question.getId());
    }

    public boolean hasRemainingTries() {
        return LevelManager.getInstance().getRemainingTries() > 0;
    }

    public boolean isCurrentAnswered() {
        return isAnswered(getCurrentQuestion());
    }

    public void load(@Nullable Runnable callback) {
        position = (int) PrefsUtils.getLong2(App.getInstance(), "key_wiki_position_v2", 0);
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

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Results and errors are both ignored, so the caller is never told whether the write
     * succeeded.
     */
    public void saveAsync() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(this::saveAnswers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public boolean answer(int index) {
        // A repeated answer overwrites the earlier choice for the same id. The return value
        // compares the index with the question's correct answer.
        answers.put(getCurrentQuestion().getId(), index);
        saveAsync();
        return getCurrentQuestion().getAnswer() == index;
    }

    public BkQuestion selectQuestion(int index) {
        position = index;
        // The selection is saved, so load returns to this question after a restart.
        PrefsUtils.putLong2(App.getInstance(), "key_wiki_position_v2", position);
        return getCurrentQuestion();
    }
}
