/*
 * Stand-in for the Google Play in-app billing helper (the store can't be reached here): a SKU's price in the store.
 */
package gt.com.cs.comollego.iab_util;

public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
