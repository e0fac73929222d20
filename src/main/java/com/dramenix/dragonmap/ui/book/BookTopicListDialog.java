/*
 * Shows a book's topics in a light-themed material dialog whose custom view holds a vertical list
 * scrolled to the current topic. show() inflates the layout, builds the dialog, and wires in an
 * adapter that gets the dialog, book and current topic. It then styles the window and displays it,
 * and dismiss() closes whatever show() last built.
 */
package com.dramenix.dragonmap.ui.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.book.Book;
import com.dramenix.dragonmap.model.book.Topic;
import app.support.AppUtils;

public class BookTopicListDialog {

    /**
     * Set by each show() call and null before the first one, which is why dismiss() checks it.
     */
    private MaterialDialog mDialog;

    public void show(Context context, Book book, Topic curTopic) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_topic_list, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(Theme.LIGHT);
        builder.customView(view, false);
        builder.autoDismiss(true);
        // The dialog is built here, before the adapter, so the adapter is handed the built
        // instance rather than null.
        mDialog = builder.build();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        BookTopicListAdapter adapter = new BookTopicListAdapter(mDialog, book, curTopic);
        adapter.setTopicList(book.getTopicList());
        recyclerView.setAdapter(adapter);
        // Finds the first topic whose id equals the current one, and with no match pos stays 0, so
        // the list opens at the top. Example: ids 4, 9, 12 with current 9 gives pos 1.
        int pos = 0;
        for (int i = 0; i < book.getTopicList().size(); i++) {
            if (book.getTopicList().get(i).getId() == curTopic.getId()) {
                pos = i;
                break;
            }
        }
        recyclerView.scrollToPosition(pos);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AppUtils.dp2px(context, 6));
        background.setColor(Color.WHITE);
        mDialog.getWindow().setBackgroundDrawable(background);

        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

}
