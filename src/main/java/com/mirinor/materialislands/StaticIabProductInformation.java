/*
 * Maps six product identifiers to drawable resources for their normal and donated states, and
 * converts lowercase string ids into those identifiers. Each mapping falls back to BEER for
 * anything it does not list, so an unrecognised string id ends up showing the beer images.
 */
package com.mirinor.materialislands;

public class StaticIabProductInformation {

    public enum ProductId {
        COFFEE,
        LEMONADE,
        BEER,
        DRINK,
        CHAMPAGNE,
        WINE;
    }

    public static int getProductImage(ProductId productId){
        switch (productId) {
            case COFFEE:
                return R.drawable.donate_coffee;
            case LEMONADE:
                return R.drawable.donate_lemonade;
            case BEER:
                return R.drawable.donate_beer;
            case DRINK:
                return R.drawable.donate_drink;
            case CHAMPAGNE:
                return R.drawable.donate_champagne;
            case WINE:
                return R.drawable.donate_wine;
            default:
                // Java needs a return on every path; with all six constants handled, this branch
                // only matters if more constants are added.
                return R.drawable.donate_beer;
        }
    }

    public static int getProductImageWhenDonated(ProductId productId){
        switch (productId) {
            case COFFEE:
                return R.drawable.donate_coffee_donated;
            case LEMONADE:
                return R.drawable.donate_lemonade_donated;
            case BEER:
                return R.drawable.donate_beer_donated;
            case DRINK:
                return R.drawable.donate_drink_donated;
            case CHAMPAGNE:
                return R.drawable.donate_champagne_donated;
            case WINE:
                return R.drawable.donate_wine_donated;
            default:
                // Same fallback as getProductImage, so the normal and donated images always come
                // from the same product.
                return R.drawable.donate_beer_donated;
        }
    }

    public static ProductId getIdProductFromStringId(String stringId){
        // Matching is exact and case-sensitive, so "Coffee" falls to the default; a null stringId
        // throws NullPointerException from the string switch.
        switch (stringId) {
            case "coffee":
                return ProductId.COFFEE;
            case "lemonade":
                return ProductId.LEMONADE;
            case "beer":
                return ProductId.BEER;
            case "drink":
                return ProductId.DRINK;
            case "champagne":
                return ProductId.CHAMPAGNE;
            case "wine":
                return ProductId.WINE;
            default:
                // Unknown ids map to BEER, which keeps them consistent with the image fallbacks
                // above.
                return ProductId.BEER;
        }
    }

}
