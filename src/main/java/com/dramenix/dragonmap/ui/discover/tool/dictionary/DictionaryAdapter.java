/*
 * Binds dictionary entries, each a map parsed by Gson, into rows that show a picture, the name
 * with its spelling, radicals, structure, stroke and part counts, and an HTML definition. Each
 * row's voice icon carries its entry's voices value as a tag and calls the listener given to the
 * constructor, which lets the activity play the clip. Views are found with findViewById on every
 * bind; the ViewHolder holds only the item view.
 */
package com.dramenix.dragonmap.ui.discover.tool.dictionary;

import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.ViewHolder> {

    private View.OnClickListener itemClickListener;
    private ArrayList<HashMap<String, Object>> items;

    public DictionaryAdapter(ArrayList<HashMap<String, Object>> items, View.OnClickListener listener) {
        this.items = items;
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params are set here to fill the list's width and
        // wrap the item's height.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_item, null);
        v.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        View v = holder.itemView;
        final TextView defText = v.findViewById(R.id.txt_baseDef);
        final ImageView picture = v.findViewById(R.id.img_picture);
        final TextView name = v.findViewById(R.id.txt_name);
        final ImageView voice = v.findViewById(R.id.img_voice);
        final TextView radicals = v.findViewById(R.id.txt_radicals);
        final TextView structure = v.findViewById(R.id.txt_structure);
        final TextView strokeNum = v.findViewById(R.id.txt_strokeNum);
        final TextView partNum = v.findViewById(R.id.txt_partNum);

        Glide.with(App.getInstance())
                .load(Uri.parse((String) items.get(position).get("picture")))
                .into(picture);
        // Name and spelling are joined by a full-width colon into one line.
        name.setText(items.get(position).get("name") + "：" + items.get(position).get("spell"));
        radicals.setText((CharSequence) items.get(position).get("radicals"));
        structure.setText((CharSequence) items.get(position).get("structure"));
        // Gson reads JSON numbers in an Object map as Double, so 12 arrives as 12.0; parsing it
        // and casting to long shows "12". String.valueOf also accepts a value that arrives as
        // text.
        strokeNum.setText(String.valueOf((long)Double.parseDouble(String.valueOf(items.get(position).get("strokeNum")))));
        partNum.setText(String.valueOf((long)Double.parseDouble(String.valueOf(items.get(position).get("partNum")))));
        // baseDef holds HTML markup, which is rendered as styled text.
        defText.setText(Html.fromHtml(items.get(position).get("baseDef").toString()));
        // This tag is what playVoice passes to the player as its data source.
        voice.setTag(items.get(position).get("voices").toString());
        voice.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor; each search supplies a new adapter
        // instead of changing this list.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }
}
