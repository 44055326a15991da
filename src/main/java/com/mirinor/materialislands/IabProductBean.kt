/*
 * Keeps the latest drink list and weather product and pushes each update to every registered
 * subscriber. A subscriber added later gets the current values at once, so it never misses state
 * set before it registered; before any update that is an empty list and a null weather product.
 */
package com.mirinor.materialislands

class IabProductBean {

    private var drinkProductList: List<DrinkProduct> = mutableListOf()
    private var weatherProduct: IabProduct? = null
    private val iabProductMapSubscriberList = mutableListOf<IabProductMapSubscriber>()

    interface IabProductMapSubscriber {
        fun iabDrinkListWasUpdated(iabProductList: List<DrinkProduct>)
        fun iabWeatherWasUpdated(weatherProduct: IabProduct?)
    }

    fun updateDrinkProductList(drinkProductList: List<DrinkProduct>) {
        this.drinkProductList = drinkProductList
        iabProductMapSubscriberList.forEach {
            it.iabDrinkListWasUpdated(drinkProductList)
        }
    }

    fun updateWeatherProduct(weatherProduct: IabProduct) {
        this.weatherProduct = weatherProduct
        iabProductMapSubscriberList.forEach {
            it.iabWeatherWasUpdated(weatherProduct)
        }
    }

    fun addIabProductListSubscriber(iabProductMapSubscriber: IabProductMapSubscriber) {
        // Adding the same subscriber twice registers it twice, so it is notified twice per update,
        // and one removal drops only one of the copies.
        iabProductMapSubscriberList += iabProductMapSubscriber
        iabProductMapSubscriber.iabDrinkListWasUpdated(drinkProductList)
        iabProductMapSubscriber.iabWeatherWasUpdated(weatherProduct)

    }

    fun removeIabProductListSubscriber(iabProductMapSubscriber: IabProductMapSubscriber) {
        // Removing a subscriber that was never added leaves the list unchanged.
        iabProductMapSubscriberList -= iabProductMapSubscriber
    }


}
