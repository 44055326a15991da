/*
 * Holds one row of the live-wallpaper list, looking up the name text, the clickable card and the
 * preview image once per inflated row so each bind can reuse them.
 */
package com.mirinor.materialislands;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

class LiveHolders extends RecyclerView.ViewHolder {
    TextView liveIslandName;
    CardView liveIslandCardView;
    AppCompatImageView liveIslandImageView;

    LiveHolders(View itemView) {
        super(itemView);
        this.liveIslandName = itemView.findViewById(R.id.live_wp_name);
        this.liveIslandCardView = itemView.findViewById(R.id.live_card_view);
        this.liveIslandImageView = itemView.findViewById(R.id.live_wp_image_view);
     }
}
