package com.dramenix.dragonmap.model.book;

import com.dramenix.dragonmap.App;

import app.storage.BuyRecordDao;

/**
 * A topic (article) of a book. Its unlock (bought) state is kept locally in the purchase records,
 * keyed by "topic_" + id.
 */
public class Topic {
    private int id;
    private String title;
    private String url;
    private boolean needVideoUnlock;
    private transient boolean buy;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True when the topic must be unlocked by watching a reward video.
     */
    public boolean isNeedVideoUnlock() {
        return needVideoUnlock;
    }

    public boolean isBuy() {
        return buy;
    }

    private String getRecordId() {
        return "topic_" + id;
    }

    /**
     * Reads the unlock state from the local purchase records.
     */
    public void loadBuyStateFromLocal() {
        buy = BuyRecordDao.getInstance(App.getInstance()).hasRecord(getRecordId());
    }

    /**
     * Marks the topic unlocked and records it locally.
     */
    public void markBuy() {
        buy = true;
        BuyRecordDao.getInstance(App.getInstance()).addRecord(getRecordId(), "topic");
    }
}
