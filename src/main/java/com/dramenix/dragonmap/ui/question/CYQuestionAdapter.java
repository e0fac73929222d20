/*
 * Supplies a question's option strings to a grid, with one cell per array entry. Each cell is a
 * view from item_question_item whose text view shows the string and passes taps to the single
 * listener given at construction. Cells are recycled through a ViewHolder kept in the view's tag,
 * so a reused cell only has its text and listener bound again.
 */
package com.dramenix.dragonmap.ui.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramenix.dragonmap.R;

public class CYQuestionAdapter extends BaseAdapter {
    /**
     * Must be non-null. Its length is the cell count, and an entry's index is both its position
     * and its item id.
     */
    private String[] charArray;

    private View.OnClickListener mListener;


    public CYQuestionAdapter(String[] charArray, View.OnClickListener listener) {
        this.charArray = charArray;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return charArray.length;
    }

    @Override
    public Object getItem(int position) {
        return charArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A cell is inflated only when no recycled view is offered. Its holder is stored as the
        // tag so that later reuse skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.button = convertView.findViewById(R.id.text);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.button.setText(getItem(position).toString());
        // Set on every call because a recycled cell may have shown any position. All cells share
        // one listener, which receives the clicked view itself.
        mViewHolder.button.setOnClickListener(mListener);
        return convertView;
    }

    private static class ViewHolder {
        private TextView button;
    }
}
