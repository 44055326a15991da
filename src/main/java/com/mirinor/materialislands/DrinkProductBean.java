/*
 * Holds the current list of drink products as an app-wide singleton and pushes each new list to
 * its subscribers. The setter stores the list as given, without copying it, and then calls every
 * registered subscriber synchronously, in the order they were added. A component that arrives
 * later reads the latest list through the getter.
 */
package com.mirinor.materialislands;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DrinkProductBean {

    @NonNull
    private List<DrinkProduct> drinkProductList = new ArrayList<>();
    private List<DrinkProductListSubscriber> drinkProductListSubscriberList =
            new ArrayList<>();

    public void setDrinkProductList(@NonNull List<DrinkProduct> drinkProductList) {
        this.drinkProductList = drinkProductList;

        for (DrinkProductListSubscriber drinkProductListSubscriber :
                drinkProductListSubscriberList) {
            drinkProductListSubscriber.drinkProductListWasUpdated(drinkProductList);
        }
    }

    public void addDrinkProductListSubscriber(@NonNull DrinkProductListSubscriber drinkProductListSubscriber) {
        // Duplicates are not filtered, so a subscriber added twice is notified twice, and one
        // remove call drops only its first occurrence.
        drinkProductListSubscriberList.add(drinkProductListSubscriber);
    }

    public void removeDrinkProductListSubscriber(@NonNull DrinkProductListSubscriber drinkProductListSubscriber) {
        drinkProductListSubscriberList.remove(drinkProductListSubscriber);
    }

    public interface DrinkProductListSubscriber {
        void drinkProductListWasUpdated(List<DrinkProduct>  drinkProductList);
    }

    @NonNull
    public List<DrinkProduct> getDrinkProductList() {
        return drinkProductList;
    }
}
