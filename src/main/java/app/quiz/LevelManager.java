/*
 * Singleton that tracks the player's rank and daily answer allowance, keeping both in preferences.
 * The constructor builds a fixed ladder of 23 titles, each with a minimum count of right answers,
 * then loads the right-answer count. It reloads the saved tries only when the last reset fell on
 * the same day as the server time; otherwise it refills tries to 40 and stamps the reset time.
 * That daily check runs only when the instance is created. Title lookups are derived from
 * rightCount, and each mutator writes its new value to preferences immediately.
 */
package app.quiz;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.question.OfficialTitle;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import app.core.ServerTimeSync;

import java.util.ArrayList;
import java.util.List;

public class LevelManager {
    private int remainingTries;
    private int rightCount;
    private List<OfficialTitle> titles = new ArrayList<>();
    private static volatile LevelManager instance;

    private LevelManager() {
        titles.add(new OfficialTitle("布衣", 0));
        titles.add(new OfficialTitle("秀才", 1));
        titles.add(new OfficialTitle("举人", 10));
        titles.add(new OfficialTitle("进士", 20));
        titles.add(new OfficialTitle("从九品", 40));
        titles.add(new OfficialTitle("正九品", 80));
        titles.add(new OfficialTitle("从八品", 120));
        titles.add(new OfficialTitle("正八品", 160));
        titles.add(new OfficialTitle("从七品", 200));
        titles.add(new OfficialTitle("正七品", 240));
        titles.add(new OfficialTitle("从六品", 280));
        titles.add(new OfficialTitle("正六品", 320));
        titles.add(new OfficialTitle("从五品", 360));
        titles.add(new OfficialTitle("正五品", 400));
        titles.add(new OfficialTitle("从四品", 440));
        titles.add(new OfficialTitle("正四品", 480));
        titles.add(new OfficialTitle("从三品", 520));
        titles.add(new OfficialTitle("正三品", 660));
        titles.add(new OfficialTitle("从二品", 750));
        titles.add(new OfficialTitle("正二品", 850));
        titles.add(new OfficialTitle("从一品", 950));
        titles.add(new OfficialTitle("正一品", 1050));
        titles.add(new OfficialTitle("宰相", 1150));
        rightCount = (int) PrefsUtils.getLong2(App.getInstance(), "key_question_right_count", 0);
        long time = PrefsUtils.getLong2(App.getInstance(), "key_question_reset_tl_time", 0);
        long now = ServerTimeSync.getInstance().getServerTime();
        // A stored time of 0 means tries were never reset. The day comparison uses server time
        // rather than the device clock.
        if (time == 0L || !DateUtils2.isSameDay(time, now)) {
            resetTries();
            PrefsUtils.putLong2(App.getInstance(), "key_question_reset_tl_time", now);
        } else {
            // If the key is missing, the default of 40 matches the value resetTries would store.
            remainingTries = (int) PrefsUtils.getLong2(App.getInstance(), "key_question_remaining_acount", 40);
        }
    }

    private int getRightCount() {
        return rightCount;
    }

    /**
     * @return [0,titles.size()-1]
     */
    private int findTitleIndex() {
        // The scan runs from the highest title down, and the first limit not above rightCount
        // wins. For example, a rightCount of 25 skips every limit of 40 and above and stops at the
        // limit-20 entry, index 3.
        for (int i = titles.size() - 1; i >= 0; i--) {
            OfficialTitle title = titles.get(i);
            if (rightCount >= title.getLimit()) {
                return i;
            }
        }
        // Reached only if rightCount is below the first limit of 0, that is, negative.
        return 0;
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * other threads, and the second null check stops two threads from both constructing it.
     */
    public static LevelManager getInstance() {
        if (null == instance) {
            synchronized (LevelManager.class) {
                if (null == instance) {
                    instance = new LevelManager();
                }
            }
        }
        return instance;
    }

    private void resetTries() {
        remainingTries = 40;
        PrefsUtils.putLong2(App.getInstance(), "key_question_remaining_acount", remainingTries);
    }

    public void consumeTry() {
        // There is no lower bound here, and hasRemainingTries in the quiz classes reads this
        // value.
        remainingTries--;
        PrefsUtils.putLong2(App.getInstance(), "key_question_remaining_acount", remainingTries);
    }

    public String getCurrentTitle() {
        return titles.get(findTitleIndex()).getTitle();
    }

    public String getNextTitle() {
        int ti = findTitleIndex() + 1;
        // At the top title there is no next entry, so an empty string is returned.
        if (ti < titles.size()) {
            return titles.get(ti).getTitle();
        }
        return "";
    }

    public List<OfficialTitle> getTitles() {
        return titles;
    }

    public int getRemainingTries() {
        return remainingTries;
    }

    public int getRightsToNextTitle() {
        int ti = findTitleIndex() + 1;
        if (ti < titles.size()) {
            // For example, a rightCount of 25 has next limit 40, which gives 15. At the top title
            // the result is 0.
            return titles.get(ti).getLimit() - getRightCount();
        }
        return 0;
    }

    public void addTries(int n) {
        // Zero or negative amounts are ignored, so this can only raise the count.
        if (n <= 0) return;
        remainingTries += n;
        PrefsUtils.putLong2(App.getInstance(), "key_question_remaining_acount", remainingTries);
    }

    public void addRightAnswer() {
        rightCount++;
        PrefsUtils.putLong2(App.getInstance(), "key_question_right_count", rightCount);
    }

    public boolean isMusicEnabled() {
        // Music counts as enabled until a value has been stored.
        return PrefsUtils.getBoolean2(App.getInstance(), "key_bg_music", true);
    }

    public void setMusicEnabled(boolean enabled) {
        PrefsUtils.putBoolean2(App.getInstance(), "key_bg_music", enabled);
    }
}
