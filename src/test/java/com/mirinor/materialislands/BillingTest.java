/*
 * Robolectric tests of MainActivity's donation and weather purchase controls, each started through
 * TestHost with a chosen set of product ids that count as bought. The tests wait until the drink
 * list holds six laid-out cards. They then read each card's name and price, tap cards or the
 * weather button, and check toasts and view visibility. The last test checks the string-to-product
 * mapping directly, with no activity.
 */
package com.mirinor.materialislands;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Starts MainActivity and waits until the six drink cards are laid out. */
    private static RecyclerView startWithDrinks(Set<String> boughtIds) {
        // Each test gets a fresh activity; the ids passed here are all that separates the unpaid
        // and paid cases.
        MainActivity activity = TestHost.startMainActivity(boughtIds);
        RecyclerView cards = activity.findViewById(R.id.donation_recycler_view);
        // Polls instead of reading at once, since getChildAt returns null for cards that are not
        // yet attached.
        TestHost.idleUntil(() -> cards.getChildCount() == 6);
        return cards;
    }

    /**
     * Child index stands for adapter position here because the list has not been scrolled and all
     * six cards are attached.
     */
    private static String text(RecyclerView cards, int position, int id) {
        // MainActivity cuts "(Islands)" off the store title and leaves the space before it
        return ((TextView) cards.getChildAt(position).findViewById(id)).getText().toString().trim();
    }

    @Test
    public void unpaidStartShowsBuyButtonAndDrinksInPriceOrder() {
        RecyclerView cards = startWithDrinks(Collections.emptySet());
        View root = cards.getRootView();

        assertEquals(View.VISIBLE, root.findViewById(R.id.purchaseWeatherButton).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.activateWeatherSwitch).getVisibility());
        // Two spans lay the six drinks out as three rows of two.
        assertEquals(2, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            shown.add(text(cards, i, R.id.donation_product_name) + " " + text(cards, i, R.id.donation_product_price));
        }
        // The expected order is ascending price, from 0.99 up to 9.99, with each name followed by
        // its price.
        assertEquals(Arrays.asList("Coffee $0.99", "Lemonade $1.49", "Beer $2.99", "Drink $3.99",
                "Wine $4.99", "Champagne $9.99"), shown);
    }

    @Test
    public void drinkTapAndWeatherBuyTapEndInFailureToast() {
        RecyclerView cards = startWithDrinks(Collections.emptySet());
        String failed = cards.getContext().getString(R.string.MAIN_ACTIVITY_PURCHASE_FAILED_PLEASE_TRY_AGAIN);

        // Child 2 is Beer at $2.99; with nothing bought, a tap on it ends in the purchase-failed
        // toast.
        cards.getChildAt(2).performClick();
        // The shown-toast count adds up within a test, so this waits for the first toast and the
        // weather tap then waits for the second.
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        cards.getRootView().findViewById(R.id.purchaseWeatherButton).performClick();
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidShowsWeatherSettingsAndBoughtDrinkThanks() {
        // With "weather" and "beer" bought, the weather switch and refresh button replace the buy
        // button, and the Beer card reads as donated.
        RecyclerView cards = startWithDrinks(new HashSet<>(Arrays.asList("weather", "beer")));
        View root = cards.getRootView();

        assertEquals(View.GONE, root.findViewById(R.id.purchaseWeatherButton).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.activateWeatherSwitch).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.refreshWeatherButton).getVisibility());
        assertEquals("Thank you!", text(cards, 2, R.id.donation_product_name));
        assertEquals("Donated", text(cards, 2, R.id.donation_product_price));
        // Coffee, which is not bought, keeps its plain name, so only the bought card changes.
        assertEquals("Coffee", text(cards, 0, R.id.donation_product_name));

        // A tap on a drink that is already bought gives the already-donated toast, not the failure
        // toast.
        cards.getChildAt(2).performClick();
        TestHost.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(cards.getContext().getString(R.string.support_adapter_you_have_already_donated_this_item),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownProductIdMapsToBeer() {
        // The lookup is case-sensitive: "coffee" maps to COFFEE, while "Coffee" is unknown and
        // falls back to BEER.
        assertEquals(StaticIabProductInformation.ProductId.BEER,
                StaticIabProductInformation.getIdProductFromStringId("Coffee"));
        assertEquals(StaticIabProductInformation.ProductId.COFFEE,
                StaticIabProductInformation.getIdProductFromStringId("coffee"));
    }
}
