/*
 * Stand-in for the Play Store's billing service, which is not rebuilt here. It reports billing as
 * supported, lists the requested products from its own small price list, owns no purchase, and
 * cannot sell: a buy request gets an error code.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answers the app's billing calls in the same process: product details come only from the fixed
 * price list, and no call reports a purchase.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    // product id, title, price text, price in micros
    private static final String[][] PRICE_LIST = {
            {"weather", "Live weather", "$1.99", "1990000"},
            {"coffee", "Coffee", "$0.99", "990000"},
            {"lemonade", "Lemonade", "$1.49", "1490000"},
            {"beer", "Beer", "$2.99", "2990000"},
            {"drink", "Drink", "$3.99", "3990000"},
            {"champagne", "Champagne", "$9.99", "9990000"},
            {"wine", "Wine", "$4.99", "4990000"},
    };

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> requested = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String[] product : PRICE_LIST) {
            if (requested != null && requested.contains(product[0])) {
                try {
                    details.add(new JSONObject()
                            .put("productId", product[0])
                            .put("title", product[1] + " (Islands)")
                            .put("description", product[1] + " for the developers")
                            .put("price", product[2])
                            .put("price_amount_micros", product[3])
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle bundle = new Bundle();
        // Every buy request fails here with code 3, whereas the Play service returns a BUY_INTENT
        // pending intent when a sale can start.
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        return bundle;
    }
}
