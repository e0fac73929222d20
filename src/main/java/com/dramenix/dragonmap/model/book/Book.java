/*
 * Book data read from the book list, plus per-user state (purchased flag and last-read topic) that
 * is merged in from local storage. The catalogue fields have getters only and no setters or
 * constructor, so they arrive already filled. Callers load the list, then call copyFromLocal on
 * each book to restore the stored state. After that, isBuy decides whether the book's topics are
 * unlocked, combining the stored flag with VIP status and price.
 */
package com.dramenix.dragonmap.model.book;

import android.content.Context;

import com.dramenix.dragonmap.common.db.BookDAO;
import com.dramenix.dragonmap.model.user.UserProxy;

import java.util.List;

public class Book {

    private int id;
    private String title;
    private String thumb;
    private int price;
    private String info;
    private List<Topic> topic;

    public int getId() {
        return id;
    }

    /**
     * Price zero or negative counts as free, so a missing price field (int default 0) makes the
     * book free.
     */
    public boolean isFree() {
        return this.price <= 0;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getPrice() {
        return price;
    }

    public String getInfo() {
        return info;
    }

    public List<Topic> getTopicList() {
        return topic;
    }

    /**
     * Per-user state that is not part of the catalogue data; copyFromLocal restores it and
     * purchase code sets it.
     */
    private boolean isBuy;

    private Topic lastTopic;

    public void setBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public void setLastTopic(Topic lastTopic) {
        this.lastTopic = lastTopic;
    }

    /**
     * Unlocked when any one holds: the user is VIP, the book was bought, or the price is zero or
     * below. VIP status is checked on every call, so the result can change without touching this
     * object.
     */
    public boolean isBuy() {
        return UserProxy.getInstance().isVip() || isBuy || this.price <= 0;
    }

    public Topic getLastTopic() {
        return this.lastTopic;
    }

    /**
     * Looks up the stored copy by this book's id and takes only its purchase flag and last topic.
     * Title, price and topics stay as loaded. If no stored copy exists, both fields keep their
     * current values.
     */
    public void copyFromLocal(Context ctx) {
        Book book = BookDAO.getInstance(ctx).findJsonByUrl(getId());
        if (book != null) {
            this.isBuy = book.isBuy;
            this.lastTopic = book.lastTopic;
        }
    }

}
