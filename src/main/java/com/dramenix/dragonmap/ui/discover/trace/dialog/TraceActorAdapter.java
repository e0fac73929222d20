/*
 * Lists actors in a RecyclerView with one row marked by a check image, starting from the actor
 * whose id matches the current trace's actor id. Clicking a row makes it the selected one and
 * redraws the list, and getSelectedActor returns the actor at the current selection. All rows
 * share the single view type 9981 and load their image resource through Glide.
 */
package com.dramenix.dragonmap.ui.discover.trace.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.trace.TraceActor;
import com.dramenix.dragonmap.model.trace.TraceItem;

import java.util.List;

/**
 * 留念大使适配器
 */
public class TraceActorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {
  private List<TraceActor> actors;
  /**
   * Position of the checked row; it keeps the int default of 0 when no actor id matches the
   * trace's.
   */
  private int selectedIndex;

  public TraceActorAdapter(TraceItem currentTrace, List<TraceActor> actors) {
    this.actors = actors;

    // Stops at the first match, so when ids repeat the earliest actor is selected.
    for(int i = 0; i < actors.size(); i ++){
      if(currentTrace.getActorId().equals(actors.get(i).getId())){
        selectedIndex = i;
        break;
      }
    }
  }

  public TraceActor getSelectedActor(){
    return actors.get(selectedIndex);
  }

  @Override
  public int getItemCount() {
    return actors.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ActorViewHolder viewHolder = (ActorViewHolder) holder;
    TraceActor item = actors.get(position);

    // Only the row at selectedIndex shows its check image; every other row hides it with GONE.
    viewHolder.check.setVisibility(position == selectedIndex ? View.VISIBLE: View.GONE);
    // The position is stored as the tag so the shared click listener can tell which row was
    // tapped.
    viewHolder.itemView.setTag(position);
    viewHolder.itemView.setOnClickListener(this);

    Glide.with(App.getInstance())
        .load(item.getImageResId())
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(viewHolder.image);
  }

  @Override
  public void onClick(View view) {
    // notifyDataSetChanged rebinds every row, which moves the check image off the old selection as
    // well as onto the new one.
    selectedIndex = (int)view.getTag();
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    switch (viewType){
      // getItemViewType always returns 9981, so each holder is built from this branch.
      case 9981:
        return new ActorViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.dramenix.dragonmap.R.layout.item_view_trace_widget, null, false));
      default:
        return null;
    }
  }

  @Override
  public int getItemViewType(int position) {
    return 9981;
  }

  private class ActorViewHolder extends RecyclerView.ViewHolder{
    public ImageView check;
    public ImageView image;

    public ActorViewHolder(@NonNull View itemView) {
      super(itemView);
      check = itemView.findViewById(com.dramenix.dragonmap.R.id.check);
      image = itemView.findViewById(com.dramenix.dragonmap.R.id.image);
    }
  }
}
