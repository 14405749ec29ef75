/*
 * Stand-in for the Google Play in-app billing helper (the store can't be reached here): a bought SKU.
 */
package gt.com.cs.comollego.iab_util;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
