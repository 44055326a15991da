/*
 * Shows a fixed catalogue of island wallpapers as a vertically scrolling staggered grid with five
 * columns. onCreateView inflates the layout and stores its RecyclerView, and onResume later gives
 * that view a new layout manager and a new StaticRecyclerViewAdapter. The adapter's list comes
 * from getListItemData, which asks IslandItemContentProvider for 85 IslandItem entries: seventeen
 * islands with five variants each, all fetched with the fragment's context. The shared
 * recyclerView field means onCreateView must run before onResume, and the whole grid is rebuilt
 * each time onResume runs.
 */
package com.mirinor.materialislands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Keeps no item data between resumes. Its only state is the RecyclerView reference, and the item
 * list lives only inside the adapter that onResume creates.
 */
class StaticWallpaperFragment : Fragment() {
    /**
     * Set in onCreateView and read in onResume. Reading it before onCreateView has run throws
     * UninitializedPropertyAccessException, so any new method that touches it must run after the
     * view exists.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Column count of the grid. getListItemData adds five variants per island, so when the items
     * share one height each island fills one row of five, and the 85 entries make 17 rows.
     * Changing this value keeps the item order but breaks that pairing of one island to one row.
     */
    private val SPAN_COUNT = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Passing true would make inflate return the container instead of the
        // inflated layout.
        val view = inflater.inflate(R.layout.fragment_recycler_view, container, false)
        // Keeps the grid view for onResume, which attaches the layout manager and adapter. Nothing
        // is attached here, so the view stays empty until the fragment resumes.
        recyclerView = view.findViewById(R.id.recycler_view)
        // Returns the inflated root rather than the RecyclerView, so the layout is free to wrap
        // the grid in other views.
        return view
    }

    /**
     * Runs every time the fragment returns to the foreground, not only the first time. Each return
     * builds a fresh layout manager, a fresh adapter and a fresh list of 85 items, and the scroll
     * position of the old manager is not handed to the new one.
     */
    override fun onResume() {
        // Must be called first: Fragment checks that the superclass method ran and throws
        // SuperNotCalledException otherwise.
        super.onResume()
        // VERTICAL makes the five spans into columns that scroll up and down. A staggered grid
        // puts each new item into the column that is currently shortest, so items of unequal
        // height can drift away from the one-island-per-row pattern.
        val sgLayoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        // RecyclerView lays out nothing without a layout manager, so this must be in place for the
        // adapter's items to appear.
        recyclerView.layoutManager = sgLayoutManager
        // During onResume the fragment is attached, so activity is non-null here.
        recyclerView.adapter = StaticRecyclerViewAdapter(activity, getListItemData())
    }

    /**
     * Builds the list in display order, so each entry's index is islandIndex × 5 + variantIndex.
     * The variants are morning 0, noon 1, evening 2, night 3 and night black 4. For example, FUJI
     * is the fourth island (islandIndex 3), so its evening entry sits at 3 × 5 + 2 = 17. Each call
     * uses context!!, which throws if the fragment is detached; the only caller is onResume, when
     * a context is present.
     */
    private fun getListItemData(): MutableList<IslandItem> {
        // Starts empty and grows by one entry per add call. Nothing is removed or reordered
        // afterwards, so the finished list holds exactly 85 entries (17 islands × 5).
        var listArray: MutableList<IslandItem> = mutableListOf<IslandItem>()

        // The three-argument calls leave the background colour mode to getIsland itself. Only the
        // two night variants of each island pass a mode explicitly.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.COLOSSEUM, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.COLOSSEUM, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.COLOSSEUM, IslandItemContentProvider.TimeSpans.EVENING))
        // The NIGHT time span appears twice per island, told apart only by the
        // BackgroundColorMode: NIGHT here and NIGHT_BLACK on the next line. The two night entries
        // of each island therefore sit next to each other.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.COLOSSEUM, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.COLOSSEUM, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // Same five-step pattern as COLOSSEUM: morning, noon, evening, then the two night modes.
        // This block fills indices 5 to 9.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TAJMAHAL, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TAJMAHAL, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TAJMAHAL, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TAJMAHAL, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TAJMAHAL, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // Fills indices 10 to 14. With equal-height items it is the third row of the grid.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.CHICHENITZA, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.CHICHENITZA, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.CHICHENITZA, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.CHICHENITZA, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.CHICHENITZA, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // Fills indices 15 to 19, including the worked example above: FUJI evening at 17.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.FUJI, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.FUJI, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.FUJI, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.FUJI, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.FUJI, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.EASTER, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.EASTER, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.EASTER, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.EASTER, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.EASTER, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARIS, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARIS, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARIS, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARIS, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARIS, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // SAND is the seventh island, so its block covers 6 × 5 = 30 through 34.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.SAND, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.SAND, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.SAND, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.SAND, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.SAND, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ICEBERG, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ICEBERG, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ICEBERG, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ICEBERG, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ICEBERG, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.STONEHENGE, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.STONEHENGE, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.STONEHENGE, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.STONEHENGE, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.STONEHENGE, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // WINTER is the tenth island, so its entries occupy indices 45 to 49.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.WINTER, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.WINTER, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.WINTER, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.WINTER, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.WINTER, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ALPS, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ALPS, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ALPS, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ALPS, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.ALPS, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // LAVA is the twelfth island, so its block covers 11 × 5 = 55 through 59.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.LAVA, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.LAVA, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.LAVA, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.LAVA, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.LAVA, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.POWER, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.POWER, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.POWER, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.POWER, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.POWER, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // PARADISE fills indices 65 to 69. Inserting a block anywhere above this point shifts
        // every later index by five.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARADISE, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARADISE, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARADISE, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARADISE, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.PARADISE, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TREES, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TREES, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TREES, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TREES, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.TREES, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.URBANITY, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.URBANITY, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.URBANITY, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.URBANITY, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.URBANITY, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // Last of the seventeen blocks, filling indices 80 to 84. A new island appended after this
        // block leaves every existing index where it is.
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.JACKO, IslandItemContentProvider.TimeSpans.MORNING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.JACKO, IslandItemContentProvider.TimeSpans.NOON))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.JACKO, IslandItemContentProvider.TimeSpans.EVENING))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.JACKO, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT))
        listArray.add(IslandItemContentProvider.getIsland(context!!, IslandItemContentProvider.Islands.JACKO, IslandItemContentProvider.TimeSpans.NIGHT, IslandItemContentProvider.BackgroundColorMode.NIGHT_BLACK))

        // Returned as a MutableList that onResume hands straight to the adapter. The fragment
        // keeps no reference of its own to the list afterwards.
        return listArray
    }
}
