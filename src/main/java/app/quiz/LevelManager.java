package app.quiz;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.question.OfficialTitle;
import com.dramenix.dragonmap.util.base.DateUtils2;
import com.dramenix.dragonmap.util.base.SpUtil2;

import app.core.ServerTimeSync;

import java.util.ArrayList;
import java.util.List;

public class LevelManager {
    private int remainingTries;
    private int rightCount;
    private List<OfficialTitle> titles = new ArrayList<>();
    private static LevelManager instance;

    private LevelManager() {
        titles.add(new OfficialTitle("", 0));
        titles.add(new OfficialTitle("", 1));
        titles.add(new OfficialTitle("", 10));
        titles.add(new OfficialTitle("", 20));
        titles.add(new OfficialTitle("", 40));
        titles.add(new OfficialTitle("", 80));
        titles.add(new OfficialTitle("", 120));
        titles.add(new OfficialTitle("", 160));
        titles.add(new OfficialTitle("", 200));
        titles.add(new OfficialTitle("", 240));
        titles.add(new OfficialTitle("", 280));
        titles.add(new OfficialTitle("", 320));
        titles.add(new OfficialTitle("", 360));
        titles.add(new OfficialTitle("", 400));
        titles.add(new OfficialTitle("", 440));
        titles.add(new OfficialTitle("", 480));
        titles.add(new OfficialTitle("", 520));
        titles.add(new OfficialTitle("", 660));
        titles.add(new OfficialTitle("", 750));
        titles.add(new OfficialTitle("", 850));
        titles.add(new OfficialTitle("", 950));
        titles.add(new OfficialTitle("", 1050));
        titles.add(new OfficialTitle("", 1150));
        rightCount = (int) SpUtil2.getLong(App.getInstance(), "key_question_right_count", 0);
        long time = SpUtil2.getLong(App.getInstance(), "key_question_reset_tl_time", 0);
        long now = ServerTimeSync.getInstance().getServerTime();
        if (time == 0L || !DateUtils2.isSameDay(time, now)) {
            resetTries();
            SpUtil2.putLong(App.getInstance(), "key_question_reset_tl_time", now);
        } else {
            remainingTries = (int) SpUtil2.getLong(App.getInstance(), "key_question_remaining_acount", 40);
        }
    }

    private int getRightCount() {
        return rightCount;
    }

    /**
     * @return [0,titles.size()-1]
     */
    private int findTitleIndex() {
        for (int i = titles.size() - 1; i >= 0; i--) {
            OfficialTitle title = titles.get(i);
            if (rightCount >= title.getLimit()) {
                return i;
            }
        }
        return 0;
    }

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
        SpUtil2.putLong(App.getInstance(), "key_question_remaining_acount", remainingTries);
    }

    public void consumeTry() {
        remainingTries--;
        SpUtil2.putLong(App.getInstance(), "key_question_remaining_acount", remainingTries);
    }

    public String getCurrentTitle() {
        return titles.get(findTitleIndex()).getTitle();
    }

    public String getNextTitle() {
        int ti = findTitleIndex() + 1;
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
            return titles.get(ti).getLimit() - getRightCount();
        }
        return 0;
    }

    public void addTries(int n) {
        if (n <= 0) return;
        remainingTries += n;
        SpUtil2.putLong(App.getInstance(), "key_question_remaining_acount", remainingTries);
    }

    public void addRightAnswer() {
        rightCount++;
        SpUtil2.putLong(App.getInstance(), "key_question_right_count", rightCount);
    }

    public boolean isMusicEnabled() {
        return SpUtil2.getBoolean(App.getInstance(), "key_bg_music", true);
    }

    public void setMusicEnabled(boolean b) {
        SpUtil2.putBoolean(App.getInstance(), "key_bg_music", b);
    }
}
