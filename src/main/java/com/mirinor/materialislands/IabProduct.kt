/*
 * Carries a store product's string id, title, description, price text, micros amount and purchase
 * state; unlike DrinkProduct it has no enum id or images.
 */
package com.mirinor.materialislands

import java.io.Serializable

class IabProduct(val stringId: String, val title: String, val description: String,
                 val price: String, val priceAmountMicros: String, val isPurchased: Boolean) : Serializable {
    /**
     * Quotes every string field so empty values still show in debug output.
     */
    override fun toString(): String {
        return "IabProduct{" +
                "stringId='" + stringId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", price='" + price + '\'' +
                ", priceAmountMicros='" + priceAmountMicros + '\'' +
                ", isPurchased=" + isPurchased +
                '}'
    }
}
