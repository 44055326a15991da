/*
 * Maps drink product ids to drawable resources and parses product id strings into ids. Each of the
 * two image lookups starts from the beer drawable and overrides it for every other id, so BEER
 * gets its image from the initial value. getIdProductFromStringId turns a lowercase name into an
 * enum constant and falls back to BEER for anything it does not recognise.
 */
package com.mirinor.materialislands;

public class StaticDrinkProcuctInformation {

        public enum ProductId {
            COFFEE, LEMONADE, BEER, DRINK, CHAMPAGNE, WINE;
        }

        /**
         * A null id makes the switch throw NullPointerException.
         */
        public static int getProductImage(ProductId productId) {

            // BEER has no case of its own, so this initial value is its result.
            int productImage = R.drawable.donate_beer;

            switch (productId) {
                case COFFEE:
                    productImage = R.drawable.donate_coffee;
                    break;
                case LEMONADE:
                    productImage = R.drawable.donate_lemonade;
                    break;
                case DRINK:
                    productImage = R.drawable.donate_drink;
                    break;
                case CHAMPAGNE:
                    productImage = R.drawable.donate_champagne;
                    break;
                case WINE:
                    productImage = R.drawable.donate_wine;
                    break;
            }
            return productImage;
        }

        public static int getProductImageWhenDonated(ProductId productId) {

            // Same pattern as getProductImage, using the donated drawables; BEER again comes from
            // this initial value.
            int productImage = R.drawable.donate_beer_donated;

            switch (productId) {
                case COFFEE:
                    productImage = R.drawable.donate_coffee_donated;
                    break;
                case LEMONADE:
                    productImage = R.drawable.donate_lemonade_donated;
                    break;
                case DRINK:
                    productImage = R.drawable.donate_drink_donated;
                    break;
                case CHAMPAGNE:
                    productImage = R.drawable.donate_champagne_donated;
                    break;
                case WINE:
                    productImage = R.drawable.donate_wine_donated;
                    break;
            }
            return productImage;
        }

        public static ProductId getIdProductFromStringId(String stringId) {

            ProductId id;
            // Matching is exact and case-sensitive: "Coffee" falls to the default and yields BEER.
            // A null string throws NullPointerException.
            switch (stringId) {
                case "coffee":
                    id = ProductId.COFFEE;
                    break;
                case "lemonade":
                    id = ProductId.LEMONADE;
                    break;
                case "beer":
                    id = ProductId.BEER;
                    break;
                case "drink":
                    id = ProductId.DRINK;
                    break;
                case "champagne":
                    id = ProductId.CHAMPAGNE;
                    break;
                case "wine":
                    id = ProductId.WINE;
                    break;
                // Any unrecognised name maps to BEER instead of failing.
                default:
                    id = ProductId.BEER;
            }
            return id;
        }
    }
