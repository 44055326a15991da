/*
 * Shows the wallpaper islands as a two-column staggered grid. onCreateView inflates the layout and
 * stores the RecyclerView, and onResume, which runs after it, sets the layout manager and a fresh
 * adapter each time the fragment resumes. The list and the time-of-day preview of the random
 * island are therefore rebuilt on every return to the screen. The items come in a fixed order,
 * with the daily random island appended last.
 */
package com.mirinor.materialislands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class LiveWallpaperFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView : RecyclerView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Tells RecyclerView its own size does not depend on adapter contents, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true)

        // Two spans scrolling vertically; in a staggered grid each item keeps its own height
        // instead of being aligned to a row.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager

        // A new adapter each resume rebuilds the items from current state, so a preview whose time
        // of day has changed since the last visit is picked up.
        recyclerView.adapter = LiveRecyclerViewAdapter(requireContext(), getListItemData())
    }

    /**
     * Builds 18 items: the 17 named islands in exactly this order, each resolved by
     * IslandItemContentProvider for the current context, followed by the random-island entry.
     */
    private fun getListItemData(): List<IslandItem> {
        val listItems = mutableListOf<IslandItem>()
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.COLOSSEUM)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.TAJMAHAL)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.CHICHENITZA)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.FUJI)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.EASTER)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.PARIS)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.SAND)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.ICEBERG)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.STONEHENGE)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.WINTER)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.ALPS)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.LAVA)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.POWER)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.PARADISE)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.TREES)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.URBANITY)
        listItems += IslandItemContentProvider.getCurrentIsland(requireContext(), IslandItemContentProvider.Islands.JACKO)
        listItems += getCurrentRandomIsland()
        return listItems
    }
    /**
     * Chooses only the preview drawable by time of day, checking night first, then morning, then
     * noon, and falling back to evening; the title is the same in every case and the other fields
     * are empty strings or zero.
     */
    private fun getCurrentRandomIsland(): IslandItem {
        return if (WallpaperServiceHelperMethods.isNight(requireContext())) {
            IslandItem(R.string.title_daily_random_isle, "", "", 0, 0, R.drawable.static_preview_random_isle_night)
        } else {
            if (WallpaperServiceHelperMethods.isMorning(requireContext())) {
                IslandItem(R.string.title_daily_random_isle, "", "", 0, 0, R.drawable.static_preview_random_isle_morning)
            } else if (WallpaperServiceHelperMethods.isNoon(requireContext())) {
                IslandItem(R.string.title_daily_random_isle, "", "", 0, 0, R.drawable.static_preview_random_isle_noon)
            } else {//if it is evening
                IslandItem(R.string.title_daily_random_isle, "", "", 0, 0, R.drawable.static_preview_random_isle_evening)
            }
        }
    }
}
