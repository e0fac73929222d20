/*
 * RecyclerView adapter that renders three kinds of rows from one untyped list. The row kind is
 * decided by the runtime class of each entry. setBookList fills the list in a fixed order: a
 * question banner, a section title string, then the books. getItemViewType maps each entry to a
 * type constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it.
 * Taps on book rows go through this adapter's onClick and open the book's topic details; the
 * banner row handles its own tap.
 */
package com.dramenix.dragonmap.ui.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.BookList;
import app.support.AppUtils;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dramenix.dragonmap.util.other.AnalyzeUtil;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Untyped on purpose: it holds an Integer marker, String titles and Book objects side by side.
     */
    private List items = new ArrayList();

    public BookListAdapter() {

    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is neither Integer nor String is treated as a book and later cast to
        // Book.
        int type = TYPE_BOOK;
        Object object = items.get(position);
        // The Integer entry is the TYPE_QUESTION marker added in setBookList; only its class
        // matters here.
        if (object instanceof Integer) {
            type = TYPE_QUESTION;
        } else if (object instanceof String) {
            type = TYPE_TITLE;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null; only the three constants below are ever produced.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_QUESTION:
                holder = new QuestionHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_book_question, parent, false));
                break;
            case TYPE_TITLE:
                holder = new TitleHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_book_title, parent, false));
                break;
            case TYPE_BOOK:
                holder = new BookHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_book, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_QUESTION:
                // The question banner sets up its text and click handling in its constructor, so
                // binding does nothing.
                break;
            case TYPE_TITLE:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.title.setText((String) items.get(position));
                break;
            case TYPE_BOOK:
                Book book = (Book) items.get(position);
                BookHolder bookHolder = (BookHolder) holder;
                bookHolder.title.setText(book.getTitle());
                bookHolder.desc.setText(book.getInfo());
                // Shows the chapter count as the size of the book's topic list, highlighted with
                // an HTML font color. For example, 12 topics render "12章" in orange.
                String priceString = "章节数量：" + "<font color='#fd9003'>" + book.getTopicList().size() + "章</font>";
                bookHolder.price.setText(Html.fromHtml(priceString));
                // The tag carries the Book into onClick, which reads it back with getTag.
                bookHolder.itemView.setTag(book);
                Glide.with(App.getInstance())
                        .load(book.getThumb())
                        .placeholder(R.drawable.ic_book_ph)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(bookHolder.image);
                // Every book row shares this adapter as its listener; rows tell themselves apart
                // only by their tag.
                bookHolder.itemView.setOnClickListener(this);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces all rows; a null list leaves the current rows unchanged. Callers must call
     * notifyDataSetChanged afterwards, as BookFragment does.
     */
    public void setBookList(BookList bookList) {
        if (bookList != null) {
            items.clear();
            // Autoboxed to Integer, which is the class getItemViewType checks to produce the
            // banner row.
            items.add(TYPE_QUESTION);
            items.add(App.getInstance().getString(R.string.book_title));
            items.addAll(bookList.getData());
        }
    }

    @Override
    public void onClick(View v) {
        // Opens topic details for the tagged book and sends the book title as an analytics event;
        // views without a Book tag are ignored.
        Book book = (Book) v.getTag();
        if (book != null) {
            AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_BOOK, "book", book.getTitle());
            CommonActivity.openTopicDetails(AppUtils.getActivityFromView(v), book);
        }
    }

    private class BookHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView desc;
        private TextView price;
        private ImageView image;

        public BookHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            desc = (TextView) view.findViewById(R.id.desc);
            image = (ImageView) view.findViewById(R.id.image);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Sizes the cover from the first screen dimension: subtract 96dp, take a third, and
            // scale by 1.35. For example, 1080 px with 96dp = 288 px gives (1080 − 288) / 3 × 1.35
            // = 356.4, so the height is 356 px.
            params.height = (int) ((AppUtils.getScreenSize(App.getInstance())[0] - AppUtils.dp2px(App.getInstance(), 96)) / 3.0f * 1.35f);
            image.setLayoutParams(params);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    private class QuestionHolder extends RecyclerView.ViewHolder {

        public QuestionHolder(View view) {
            super(view);

            TextView subTitle = (TextView) view.findViewById(R.id.subTitle);
            SpannableString spanString = new SpannableString(App.getInstance().getString(R.string.knowledge_title_sub));
            // Colors characters from index 10 up to, but not including, 17 of the subtitle
            // resource string.
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE860")), 10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subTitle.setText(spanString);

            view.setOnClickListener(v -> {
                AnalyzeUtil.sendEvent(AnalyzeUtil.SCR_BOOK, AnalyzeUtil.KEY_ACTION, "question");
                Activity activity = AppUtils.getActivityFromView(v);
                // The view may not resolve to an Activity; in that case the tap is logged but
                // nothing opens.
                if (activity == null) {
                    return;
                }
                CommonActivity.openQuestionWorld(activity);
            });
        }
    }


    /**
     * Arbitrary but distinct view-type ids. TYPE_QUESTION also serves as the marker value stored
     * in items.
     */
    public static final int TYPE_QUESTION = 9980;
    public static final int TYPE_TITLE = 9981;
    public static final int TYPE_BOOK = 9982;
}
