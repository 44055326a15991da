/*
 * Binds island items to card rows. Each row loads the item's preview drawable through Picasso at a
 * fixed 200 by 200 size, and opens PreviewActivity with the tapped item. setIslandList swaps in a
 * new list and refreshes all rows.
 */
package com.mirinor.materialislands;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StaticRecyclerViewAdapter extends RecyclerView.Adapter<StaticHolders>  {

    /**
     * Sizes passed to Picasso's resize, which limits the decoded bitmap to these dimensions
     * instead of the drawable's full size.
     */
    private static final int TARGET_WIDTH = 200;
    private static final int TARGET_HEIGHT = 200;
    private List<IslandItem> itemList;
    private Context context;

    public StaticRecyclerViewAdapter(Context context, List<IslandItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public StaticHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.static_wp_list, parent, false);
        return new StaticHolders(layout);
    }

    @Override
    public void onBindViewHolder(final StaticHolders holder, final int position) {
        final IslandItem item = itemList.get(position);
        Picasso.with(context)
                .load(item.getPreviewImageDrawablePath())
                .resize(TARGET_WIDTH, TARGET_HEIGHT)
                .noFade()
                .placeholder(R.drawable.preview)
                .into(holder.staticIslandImage);
        // The content description comes from the item's title resource, so accessibility services
        // announce the island's name for the image.
        holder.staticIslandImage.setContentDescription(context.getString(item.getTitleStringResource()));
        // The listener captures this row's item, and each rebind replaces it, so a recycled holder
        // opens the item it currently shows.
        holder.cardView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PreviewActivity.class);
            // The item travels as an Intent extra under the key islandItem, so IslandItem must be
            // Parcelable or Serializable.
            intent.putExtra("islandItem", item);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setIslandList(List<IslandItem> islands) {
        this.itemList = islands;
        // notifyDataSetChanged redraws every row because no per-item difference is computed.
        notifyDataSetChanged();
    }

}
