/*
 * Adapter for a book's topic list, shown inside a dialog. The first half of the topics is free,
 * and the rest requires the book to be unlocked. Tapping an allowed topic closes the host dialog
 * and posts a TopicChangedEvent on the default EventBus. Tapping a locked topic opens a purchase
 * dialog whose buttons come back to this adapter's second onClick. A purchase there spends gold
 * and saves the unlocked book through BookDAO. setTopicList must run before binding, because it
 * also sets the free boundary.
 */
package com.dramenix.dragonmap.ui.book;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.db.BookDAO;
import com.dramenix.dragonmap.common.eventbus.TopicChangedEvent;
import com.dramenix.dragonmap.common.widget.GetMoneyDialog;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.Topic;
import com.dramenix.dragonmap.model.user.UserProxy;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookTopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MaterialDialog.SingleButtonCallback {

    private List<Topic> items = new ArrayList<>();

    /**
     * The dialog that hosts this list. It is dismissed on every row tap, and it may be null.
     */
    private MaterialDialog mDialog;
    private Book curBook;
    /**
     * Purchase-confirmation dialog. It is created per locked tap and cleared only by the cancel
     * button.
     */
    private MaterialDialog mMaterialDialog;
    private Topic curTopic;

    /**
     * Topics at indexes below this value are free. It is recomputed by every setTopicList call.
     */
    private int freePosition;

    public BookTopicListAdapter(MaterialDialog mDialog, Book book, Topic curTopic) {
        this.mDialog = mDialog;
        this.curBook = book;
        this.curTopic = curTopic;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_TOPIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_TOPIC:
                holder = new TopicHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_topic, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Topic topic = items.get(position);
        TopicHolder topicHolder = (TopicHolder) holder;
        // Numbers topics from 1. For example, position 0 with title "A" shows "1、A".
        topicHolder.title.setText((position + 1) + "、" + topic.getTitle());
        // Free and VIP labels are set only while the book is locked. Once it is bought, this bind
        // leaves their visibility alone.
        if (!curBook.isBuy()) {
            topicHolder.freeTV.setVisibility(isFree(position) ? View.VISIBLE : View.GONE);
            topicHolder.vipTV.setVisibility(!isFree(position) ? View.VISIBLE : View.GONE);
        }
        topicHolder.itemView.setTag(position);
        // Highlights the row whose topic equals the current one with translucent black, using
        // Topic's equals.
        topicHolder.itemView.setBackgroundColor(topic.equals(curTopic) ? Color.parseColor("#11000000") : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTopicList(List<Topic> topicList) {
        if (topicList != null) {
            items.clear();
            items.addAll(topicList);
            // Integer division puts the free boundary at half the topics. For example, 7 topics
            // give 3, so positions 0–2 are free; a single topic gives 0, so nothing is free.
            freePosition = items.size() / 2;
        }
    }

    private class TopicHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView freeTV;
        private TextView vipTV;

        public TopicHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            freeTV = (TextView) view.findViewById(R.id.freeTV);
            vipTV = (TextView) view.findViewById(R.id.vipTV);
            // All rows report taps to the adapter's onClick; the row's index comes from the tag
            // set in onBindViewHolder.
            itemView.setOnClickListener(BookTopicListAdapter.this);
        }
    }

    /**
     * Used by both binding and click handling, so the labels and the access rule always agree.
     */
    private boolean isFree(int index) {
        return index < freePosition;
    }

    @Override
    public void onClick(View v) {
        // The host dialog is closed before checking access, so it also closes when the topic turns
        // out to be locked.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        int position = (Integer) v.getTag();
        boolean isBuy = curBook.isBuy();
        // Bought books (or VIP or free books, per Book.isBuy) open any topic; otherwise only
        // indexes below freePosition do.
        if (isBuy || isFree(position)) {
            EventBus.getDefault().post(new TopicChangedEvent(position, items.get(position)));
        } else {
            Toast.makeText(App.getInstance(), R.string.book_no_buy, Toast.LENGTH_SHORT).show();
            // OK, get-money and cancel all route to this adapter's SingleButtonCallback; the price
            // is formatted into the confirmation text.
            mMaterialDialog = new MaterialDialog.Builder(AppUtils.getActivityFromView(v))
                    .theme(Theme.LIGHT)
                    .title(R.string.book_btn_3)
                    .content(v.getContext().getString(R.string.book_bug_confirm, curBook.getPrice()))
                    .positiveText(R.string.ok)
                    .neutralText(R.string.get_money)
                    .negativeText(R.string.cancel)
                    .canceledOnTouchOutside(true)
                    .onNegative(this)
                    .onPositive(this)
                    .onNeutral(this)
                    .build();
            mMaterialDialog.show();
        }
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Handles the purchase dialog's buttons.
        switch (dialogAction) {
            case NEGATIVE:
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
                break;
            case POSITIVE:
                int userGold = UserProxy.getInstance().getUser().getGold();
                int bookGold = curBook.getPrice();
                // Buys only when the user's gold covers the price, with exactly enough allowed.
                // For example, 200 gold against a 200 price succeeds and leaves 0.
                if (userGold >= bookGold) {
                    curBook.setBuy(true);
                    UserProxy.getInstance().decrementGold(bookGold);
                    // Saves the book with its new purchase flag under its id; this is what
                    // copyFromLocal reads on the next load.
                    BookDAO.getInstance(materialDialog.getContext()).doCreateOrUpdate(curBook.getId(), curBook);
                    Toast.makeText(App.getInstance(), R.string.buy_ok, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(App.getInstance(), R.string.tip_download_no_gold, Toast.LENGTH_SHORT).show();
                }
                break;
            case NEUTRAL:
                (new GetMoneyDialog()).show(materialDialog.getContext(), "buy_book");
                break;
        }
    }

    /**
     * The only view type; onCreateViewHolder builds TopicHolder for it.
     */
    public static final int TYPE_TOPIC = 9980;
}
