/*
 * Shows island items as cards with a preview image and title; tapping a card opens the system
 * screen for that island's live wallpaper service. The tapped item's title text picks the service
 * class. If no activity handles that request, the general live wallpaper chooser opens with a
 * toast naming the island. If that also fails, a toast says no picker was found. setIslandList
 * swaps the whole list and refreshes every row.
 */
package com.mirinor.materialislands;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This is the adapter for the recycler view in activity_live.xml layout
 * In onclick listener section you must add custom logic to start the intent for the service required
 */
class LiveRecyclerViewAdapter extends RecyclerView.Adapter<LiveHolders> {

    private static final String TAG = LiveRecyclerViewAdapter.class.getSimpleName();
    @NonNull
    private List<IslandItem> itemList;
    /**
     * Preview images are resized to this 300 by 300 pixel box before display.
     */
    private static final int TARGET_HEIGHT = 300;
    private static final int TARGET_WIDTH = 300;
    @NonNull
    private Context context;

    /**
     * Keeps the given list itself, not a copy.
     */
    LiveRecyclerViewAdapter(@NonNull Context context, @NonNull List<IslandItem> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    @Override
    public LiveHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.live_wp_list, parent, false);

        return new LiveHolders(itemView);
    }

    @Override
    public void onBindViewHolder(LiveHolders holder, int position) {
        final IslandItem islandItem = itemList.get(position); // use this to pick correct wallpaper
        Picasso.with(context).load(islandItem.getPreviewImageDrawablePath()).noFade().resize(TARGET_WIDTH, TARGET_HEIGHT)
                .placeholder(R.drawable.preview).into(holder.liveIslandImageView);
        holder.liveIslandName.setText(islandItem.getTitleStringResource());

        holder.liveIslandCardView.setOnClickListener(new View.OnClickListener() { // inner class to delegate onclick
            @Override
            @SuppressLint("InlinedApi") // just want to suppress warning in the implementation of setAction
            public void onClick(View v) {
                try {
                    // Branches compare this localized title text with each title resource in
                    // order, and the first match wins. If none matches, the intent carries no
                    // component extra and is still started.
                    String currentIsland = context.getString(islandItem.getTitleStringResource());
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER); // move straight to current wallpaper

                    // specialized code to add any wallpaper service here...
                    if (currentIsland.equals(context.getString(R.string.title_isle_of_alps))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, NatureWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_ice))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, IcebergWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_sand))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, SandWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_lava))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, LavaWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_paradise))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, ParadiseWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_urbanity))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, UrbanWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_trees))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, TreesWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_easter_island))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, EasterWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_stonehenge))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, StonehengeWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_winter))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, WinterWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_tajmahal))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, TajmahalWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_jacko))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, JackoWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_power))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, PowerWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_fuji))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, FujiWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_paris))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, ParisWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_chichenitza))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, ChichenitzaWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_isle_of_colosseum))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, ColosseumWallpaperService.class));
                    } else if (currentIsland.equals(context.getString(R.string.title_daily_random_isle))) {
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(context, RandomIslandWallpaperService.class));
                    }
                    // An ActivityNotFoundException here means no activity handles the change
                    // request, which leads to the chooser fallback below.
                    context.startActivity(intent); // start service/settings screen for selected wallpaper
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent intent = new Intent();
                        // The chooser lists every live wallpaper, so the toast tells the user
                        // which island to pick.
                        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        context.startActivity(intent);  // as a fallback, open live wallpaper chooser, but inform user which to pick
                        // The format string receives the island title as its argument.
                        String toast = String.format(context.getString(R.string.LIVE_RECYCLER_VIEW_ADAPTER_PICK_ISLAND_IN_LIST), context.getString(islandItem.getTitleStringResource()));
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                    catch (ActivityNotFoundException e) {
                        // no live wallpaper picker found
                        Toast.makeText(context, context.getString(R.string.LIVE_RECYCLER_VIEW_ADAPTER_NO_LIVE_WALLPAPER_PICKER_FOUND), Toast.LENGTH_SHORT).show();
                    }
                }
            }// onClick
        });// OnClickListener
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    // Programatically set new list of data to this adapter
    void setIslandList(@NonNull List<IslandItem> islandList) {
        // Replaces the reference and rebinds all rows, since no single item change is reported.
        this.itemList = islandList;
        this.notifyDataSetChanged();
    }
}
