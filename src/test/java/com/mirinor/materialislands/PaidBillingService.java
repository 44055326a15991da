/*
 * Takes the unpaid service's purchase reply and replaces its purchased-item list with the ids
 * given at construction, so a test can choose which products appear bought.
 */
package com.mirinor.materialislands;

import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.Set;

/** Test code alone: the billing stand-in, owning the products it is given. */
final class PaidBillingService extends UnpaidBillingService {
    /**
     * Stored as given, not copied, so a later change to the caller's set changes later replies.
     */
    private final Set<String> boughtIds;

    PaidBillingService(Set<String> boughtIds) {
        this.boughtIds = boughtIds;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(boughtIds));
        return bundle;
    }
}
