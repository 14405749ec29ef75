/*
 * Shows a list of point offers, an optional free entry followed by in-app billing products, and
 * runs the purchase flow for the row the user taps. initView fills the list first and then calls
 * initInAppBilling. When setup succeeds, loadInAppItems asks for SKU details, and
 * mQueryFinishedListener rebuilds the shared Global.gInAppItemList and the list before querying
 * owned purchases, so mGotInventoryListener can consume one that is still pending. A new purchase
 * follows launchPurchaseFlow, mPurchaseFinishedListener, consumeAsync, mConsumeFinishedListener,
 * endPayment and paidPointTask, which reports the SKU to the server. onActivityResult has to pass
 * results to the helper, or the purchase callback never fires.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.iab_util.IabHelper;
import gt.com.cs.comollego.iab_util.IabResult;
import gt.com.cs.comollego.iab_util.Inventory;
import gt.com.cs.comollego.iab_util.Purchase;
import gt.com.cs.comollego.models.CreatePointModel;
import gt.com.cs.comollego.structures.InAppItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PointsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SKU of the billing library's reserved test product; it is left out of every query and loop
     * unless Global._DEBUG_ is set.
     */
    private static final String SKU_ANDROID_TEST_PURCHASE_GOOD = "android.test.purchased";
    private static final String PAYLOAD = "123456789123456789";
    /**
     * Request code handed to launchPurchaseFlow; handleActivityResult uses it to recognise the
     * purchase result in onActivityResult.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * Null until initInAppBilling runs; item clicks and onActivityResult check for null before
     * using it.
     */
    private IabHelper mHelper = null;

    private ListView mListView = null;
    private ListAdapter mListAdapter = null;

    /**
     * Rows behind the adapter, rebuilt by refreshList, so a list position indexes this list
     * directly and not Global.gInAppItemList.
     */
    private List<InAppItemInfo> mItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtCancel).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listView);
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                InAppItemInfo item = mItemList.get(position);
                // The free entry is recognised only by the display name refreshList gives it, so
                // the two strings must match; it opens LocationsActivity instead of starting
                // billing.
                if (item.strName.equals("PUNTO GRATUITO")) {
                    startActivity(new Intent(mContext, LocationsActivity.class));
                    overridePendingTransition(R.anim.start1, R.anim.start2);
                } else {
                    item = mItemList.get(position);
                    if (mHelper != null) {
                        // strSku comes from column 0 of Global.gInAppItemArray; the outcome
                        // reaches mPurchaseFinishedListener through onActivityResult.
                        mHelper.launchPurchaseFlow(PointsActivity.this, item.strSku, RC_REQUEST,
                                mPurchaseFinishedListener, PAYLOAD);
                    } else {
                        Utils.printDebug(mContext, "Can't use the In-App billing now.\nPlease try again after a moment.");
                    }
                }
            }
        });
        // The list is shown at once from whatever Global.gInAppItemList already holds, before
        // billing setup, and is rebuilt again when the inventory query finishes.
        refreshList();

        initInAppBilling();
    }

    /**
     * Clears and rebuilds mItemList: the free entry first when Global.gHasFreePoint is false, then
     * every entry of Global.gInAppItemList, then the adapter is told to redraw; with no free point
     * yet and 3 products, positions 0..3 are free, item0, item1, item2.
     */
    private void refreshList() {
        mItemList.clear();
        if (!Global.gHasFreePoint) {
            InAppItemInfo info = new InAppItemInfo();
            info.strName = "PUNTO GRATUITO";
            info.strDescription = "Vigencia del nombre por 30 días.\n" +
                    "Configurar nombre con prefijos preestablecidos.\n" +
                    "Solamente 1 punto gratuito simultáneamente.";
            info.strPrice = "GRATIS";
            mItemList.add(info);
        }

        // In debug mode, entries built from Global.gInAppItemArray with a fixed price are appended
        // to the shared Global.gInAppItemList, so rows appear without any billing query.
        if (Global._DEBUG_) {
            for (int i = 0; i < Global.gInAppItemArray.length; i++) {
                InAppItemInfo info = new InAppItemInfo();
                info.nIdx = i;
                info.strPrice = "$0.99";
                info.strSku = Global.gInAppItemArray[i][0];
                info.strName = Global.gInAppItemArray[i][1];
                // Columns of Global.gInAppItemArray: 0 SKU, 1 name, 2 duration as text parsed to
                // int, 3 description.
                info.nDuration = Utils.parseIntFromString(Global.gInAppItemArray[i][2]);
                info.strDescription = Global.gInAppItemArray[i][3];
                Global.gInAppItemList.add(info);
            }
        }
        for (InAppItemInfo item : Global.gInAppItemList) {
            mItemList.add(item);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void initInAppBilling() {
        try {
            String base64EncryptedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncryptedPublicKey);
            if (mHelper == null) {
                Utils.printDebug(mContext, "Unable to use In-app Billing.");
                return;
            }
            mHelper.enableDebugLogging(true);

            // Setup is asynchronous; inventory is queried only from this callback after a
            // successful result, so no query runs before the helper is ready.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Utils.printDebug(mContext, "Error occurs during setting up In-app Billing.");
                        Utils.printDebug(null, "Problem setting up In-app Billing: " + result);
                        return;
                    }
                    if (mHelper != null) {
                        Utils.printDebug(null, "Setup successful. Querying inventory.");
                        loadInAppItems();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInAppItems() {
        List<String> skuList = new ArrayList<>();
        // SKU list for the details query is column 0 of every Global.gInAppItemArray row, skipping
        // the test SKU outside debug mode.
        for (int i = 0; i < Global.gInAppItemArray.length; i++) {
            if (!Global.gInAppItemArray[i][0].equals(SKU_ANDROID_TEST_PURCHASE_GOOD) || Global._DEBUG_) {
                skuList.add(Global.gInAppItemArray[i][0]);

            }
        }
        // Passing true asks the helper to fetch SKU details (prices) for skuList along with the
        // inventory.
        mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
    }

    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Utils.printDebug(null, "Query inventory finished. : mQueryFinishedLister");

            if (result.isFailure()) {
                Utils.printDebug(null, "Failed to query inventory: " + result);
                return;
            }

            Utils.printDebug(null, "Query inventory was successful. : mQueryFinishedLister");
            // The shared list is emptied and refilled only with SKUs the store returned details
            // for, so a SKU unknown to the store gets no row; nIdx keeps the row's index in
            // Global.gInAppItemArray.
            Global.gInAppItemList.clear();
            for (int i = 0; i < Global.gInAppItemArray.length; i++) {
                if (!Global.gInAppItemArray[i][0].equals(SKU_ANDROID_TEST_PURCHASE_GOOD)
                        || Global._DEBUG_) {
                    if (inv.getSkuDetails(Global.gInAppItemArray[i][0]) != null) {
                        InAppItemInfo info = new InAppItemInfo();
                        info.nIdx = i;
                        info.strPrice = inv.getSkuDetails(Global.gInAppItemArray[i][0]).getPrice();
                        info.strSku = Global.gInAppItemArray[i][0];
                        info.strName = Global.gInAppItemArray[i][1];
                        info.nDuration = Utils.parseIntFromString(Global.gInAppItemArray[i][2]);
                        info.strDescription = Global.gInAppItemArray[i][3];
                        Utils.printDebug(null, "Price = [%s], Sku = [%s], Name = [%s]",
                                info.strPrice, info.strSku, info.strName);
                        Global.gInAppItemList.add(info);
                    }
                }
            }
            refreshList();
            // The owned-purchase query starts only after the product list is rebuilt, so
            // mConsumeFinishedListener can map a consumed SKU back to an entry of
            // Global.gInAppItemList.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    };

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Utils.printDebug(null, "Query inventory finished. : mGotInventoryListener");

            if (result.isFailure()) {
                // On failure in debug mode a leftover test purchase is consumed with no listener
                // so it can be bought again, and the code then falls through to the loop below;
                // any other failure returns here.
                if (Global._DEBUG_ && inventory != null
                        && inventory.hasPurchase(SKU_ANDROID_TEST_PURCHASE_GOOD)) {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_ANDROID_TEST_PURCHASE_GOOD), null);
                } else {
                    Utils.printDebug(null, "Failed to query inventory: " + result);
                    return;
                }
            }

            Utils.printDebug(null, "Query inventory was successful. : mGotInventoryListener");
            // Returns after the first verified purchase found, so one pending purchase is consumed
            // per query; any others are picked up by a later query.
            for (int i = 0; i < Global.gInAppItemArray.length; i++) {
                if (!Global.gInAppItemArray[i][0].equals(SKU_ANDROID_TEST_PURCHASE_GOOD)
                        || Global._DEBUG_) {
                    Purchase purchase = inventory.getPurchase(Global.gInAppItemArray[i][0]);
                    if (purchase != null && verifyDeveloperPayload(purchase)) {
                        Utils.printDebug(null, "We have payment. Consuming it.");
                        mHelper.consumeAsync(inventory.getPurchase(Global.gInAppItemArray[i][0]), mConsumeFinishedListener);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Finds the index in Global.gInAppItemList whose SKU matches the consumed purchase; if none
     * matches, the loop ends with i equal to the list size, which is logged and nothing is
     * provisioned.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Utils.printDebug(null, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                int i;
                for (i = 0; i < Global.gInAppItemList.size(); i++) {
                    InAppItemInfo info = Global.gInAppItemList.get(i);
                    if (purchase.getSku().equals(info.strSku)) {
                        Utils.printDebug(null, "Consumption successful. Provisioning.");
                        endPayment(i, 1);
                        break;
                    }
                }
                if (i == Global.gInAppItemList.size()) {
                    Utils.printDebug(null, "Error while complete processing: [%d] [%s]", i, purchase.getSku());
                }
            } else {
                Utils.printDebug(null, "Error while consuming: " + result);
            }
            Utils.printDebug(null, "End consumption flow.");
        }
    };

    /**
     * Logs the payload and returns true for every purchase, so both callers accept all purchases
     * they pass in.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        Utils.printDebug(null, "payload = [%s]", purchase.getDeveloperPayload());
        return true;
    }

    /**
     * A code of 1 means success and index must be valid in Global.gInAppItemList; any other code
     * only shows the failure message, which is why endPayment(0, 0) works even when the list is
     * empty.
     */
    private void endPayment(int index, int nErrorCode) {
        if (nErrorCode == 1) {
            Utils.printDebug(null, "End Payment - " + Global.gInAppItemList.get(index).nDuration);
            paidPointTask(Global.gInAppItemList.get(index).strSku);
        } else {
            Utils.printDebug(mContext, "Failed in-app purchase.");
        }
    }

    /**
     * A successful purchase is consumed right away, so the point is granted later in
     * mConsumeFinishedListener, not here; a failure goes to endPayment with code 0.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Utils.printDebug(null, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                Utils.printDebug(null, "Error purchasing: " + result);
                endPayment(0, 0);
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                Utils.printDebug(null, "Error purchasing. Authenticity verification failed.");
            } else {

                Utils.printDebug(null, "Purchase successful.");
                Utils.printDebug(null, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.printDebug(null, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // If billing was never set up, the result is dropped without calling the superclass.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // handleActivityResult returned false, meaning the result was not a purchase flow it
            // owns, so normal handling applies.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Utils.printDebug(null, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void activityFinish() {
        // Closes this screen with the matching exit animation; used by Cancel and after a paid
        // point is registered.
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                activityFinish();
                break;
        }
    }

    //****************************************************************************************************
    // API Calling Functions
    //

    private void paidPointTask(final String strSku) {
        // check internet connection
        if (!Utils.isConnectingToInternet(mContext))
            return;

        // In debug mode the server receives a fixed identifier instead of the purchased SKU.
        String id = strSku;
        if (Global._DEBUG_) {
            id = "gt.com.cs.comollego3";
        }
        // Request body: the user ID held in Global.gStrMyID and the product identifier.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("usuario", Global.gStrMyID);
        paramMap.put("identifier", id);

        showProgressDialog(getString(R.string.loading));
        APIService.createService(MyAPI.class).paidPoint(paramMap, new Callback<CreatePointModel>() {
            @Override
            public void success(CreatePointModel result, Response response) {
                hideProgressDialog();
                // nCode 0 means success: thank the user, close, and broadcast
                // ACTION_REFRESH_MY_POINT; any other code shows the server's message.
                if (result.nCode == 0) {
                    Utils.printDebug(mContext, getString(R.string.thanks_for_purchase));
                    activityFinish();
                    sendBroadcast(new Intent("ACTION_REFRESH_MY_POINT"));
                } else {
                    showAlertDialog(result.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                // Network or conversion failures get a generic message and the screen stays open.
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

    //******************************************************************************************
    // Adapter Class
    //******************************************************************************************

    private class ListAdapter extends BaseAdapter {
        /**
         * Caches a row's text views in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView txtName;
            public TextView txtDescription;
            public TextView txtPrice;
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public InAppItemInfo getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the ID, so IDs change whenever refreshList reorders rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InAppItemInfo item = getItem(position);

            ViewHolder holder;
            // A null convertView means a new row: inflate it and attach a holder; otherwise reuse
            // the attached holder. All three fields are set below in both cases, so a recycled row
            // never keeps old text.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_point, parent, false);
                holder = new ViewHolder();

                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
                holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(item.strName);
            holder.txtDescription.setText(item.strDescription);
            holder.txtPrice.setText(item.strPrice);

            return convertView;
        }
    }
}
