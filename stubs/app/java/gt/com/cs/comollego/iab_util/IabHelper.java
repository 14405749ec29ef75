/*
 * Stand-in for the Google Play in-app billing helper (the store can't be reached here): setup succeeds, the inventory holds the asked SKUs with a price and no purchase, and a purchase is unpaid unless a test's own call has marked that SKU bought.
 */
package gt.com.cs.comollego.iab_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final String PRICE = "$0.99";

    // SKUs bought and not yet consumed; only a test's own call adds to it
    private static final Set<String> sBoughtSkus = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Marks a SKU as bought: for tests only. */
    public static void setBought(String sku) {
        sBoughtSkus.add(sku);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku, PRICE));
            }
        }
        for (String sku : sBoughtSkus) {
            inventory.addPurchase(new Purchase(sku, ""));
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (sBoughtSkus.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, extraData));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        sBoughtSkus.remove(purchase.getSku());
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No store screen is ever started, so no result is ever this helper's
        return false;
    }
}
