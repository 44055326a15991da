/*
 * Holds one purchasable drink item: its enum id, store string id, display text, price strings,
 * whether it was bought, and two drawable resources. Being Serializable lets it travel where Java
 * serialization is used.
 */
package com.mirinor.materialislands

import java.io.Serializable

/**
 * isPurchased defaults to false, but the image parameters after it have no default, so callers
 * omitting it must pass those by name.
 */
class DrinkProduct(val productId: StaticIabProductInformation.ProductId,
                   val stringId: String,
                   val title: String,
                   val description: String,
                   val price: String,
                   val priceAmountMicros: String,
                   val isPurchased: Boolean = false,
                   val productImageResource: Int,
                   val productImageWhenDonatedResource: Int) : Serializable {
    override fun toString(): String {
        return ("DrinkProduct{" + "productId=" + productId + ", stringId='" + stringId + '\''
                + ", title='" + title + '\'' + ", description='" + description + '\''
                + ", price='" + price + '\'' + ", priceAmountMicros='" + priceAmountMicros + '\''
                + ", isPurchased=" + isPurchased + ", productImageResource=" + productImageResource
                + ", productImageWhenDonatedResource=" + productImageWhenDonatedResource + '}')
    }
}
