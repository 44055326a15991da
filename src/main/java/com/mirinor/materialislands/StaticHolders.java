/*
 * RecyclerView holder that looks up a card and its preview image once when created, so each bind
 * can reuse both views without searching the layout again.
 */
package com.mirinor.materialislands;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class StaticHolders extends RecyclerView.ViewHolder {

    public CardView cardView;
    public ImageView staticIslandImage;

    public StaticHolders(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.static_card_view);
        staticIslandImage = itemView.findViewById(R.id.static_wp_photo);
    }

}
