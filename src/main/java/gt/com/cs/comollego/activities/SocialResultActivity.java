/*
 * Shows the details of one search result fetched from the server, and lets the user route to it or
 * mark it as a favorite. initView reads the SearchInfo passed in the intent and starts
 * getSocialInfoTask. That task's callback stores the returned SocialInfo and then either asks for
 * a password or calls refreshPage, which reveals the description and the buttons. The route button
 * goes through openDefaultRouteApp to Waze, Uber, Google Maps or a generic chooser. The favorite
 * button posts to the server and updates the icon from the reply.
 */
package gt.com.cs.comollego.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.FavoriteModel;
import gt.com.cs.comollego.models.SocialModel;
import gt.com.cs.comollego.structures.SearchInfo;
import gt.com.cs.comollego.structures.SocialInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialResultActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Replaced in initView by the extra stored under "SearchResult"; its strID is the key sent
     * with both server requests.
     */
    private SearchInfo      mSearchInfo = new SearchInfo();
    /**
     * Holds a fresh SocialInfo until getSocialInfoTask succeeds; refreshPage, the password check
     * and the route code all read whichever object is stored here.
     */
    private SocialInfo      mSocialInfo = new SocialInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_result);
        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.imgHowArrive).setOnClickListener(this);
        findViewById(R.id.imgFavorite).setOnClickListener(this);

        // Expects the launching intent to carry a SearchInfo under this key; the slug is shown at
        // once while the rest of the page waits for the server.
        mSearchInfo = (SearchInfo)getIntent().getSerializableExtra("SearchResult");
        ((TextView)findViewById(R.id.txtKeyword)).setText(mSearchInfo.strSlug);
        ((TextView)findViewById(R.id.txtDescription)).setText("");
        // Every view that depends on the server reply starts hidden and is revealed later by the
        // success callback or by refreshPage.
        findViewById(R.id.editPassword).setVisibility(View.GONE);
        findViewById(R.id.imgHowArrive).setVisibility(View.GONE);
        findViewById(R.id.imgFavorite).setVisibility(View.GONE);

        ((EditText) findViewById(R.id.editPassword)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // Only the keyboard's Done action is handled; returning false for other actions
                 // leaves them to the default handling.
                 if (actionId == EditorInfo.IME_ACTION_DONE) {
                     // The typed text must equal the password from the SocialInfo exactly, since
                     // String.equals is case-sensitive, before the content is shown; otherwise a
                     // message appears and the field stays open.
                     if(((EditText)findViewById(R.id.editPassword)).getText().toString().equals(mSocialInfo.strPassword)) {
                         hideKeyboard();
                         refreshPage();
                     } else {
                         Utils.printDebug(mContext, getString(R.string.invalid_password));
                     }
                     return true;
                 }
                 return false;
             }
         });

        getSocialInfoTask();
    }

    /**
     * Reveals the fetched content: it hides the password field, fills in the description and sets
     * up the favorite icon. It shows the route button only when neither coordinate equals
     * -10000.0.
     */
    private void refreshPage(){
        findViewById(R.id.editPassword).setVisibility(View.GONE);

        if((mSocialInfo.nLat != -10000.0) && (mSocialInfo.nLng != -10000.0))
            findViewById(R.id.imgHowArrive).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.imgHowArrive).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.txtDescription)).setText(mSocialInfo.strDescription);
        // The favorite button appears only for a user with a stored ID; an nFavorite of 0 picks
        // the off icon, and any other value picks the on icon.
        if(Global.gStrMyID.length() > 0){
            ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(mSocialInfo.nFavorite == 0 ? R.drawable.icon_favorite_off : R.drawable.icon_favorite_on);
            findViewById(R.id.imgFavorite).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.imgFavorite).setVisibility(View.GONE);
        }

    }

    /**
     * Chooses the navigation app from the "ConfRoutes" setting by exact string match. Waze and
     * Uber are launched through their own URI schemes when installed; if they are missing, a
     * dialog offers Google Maps. Any other setting value opens the system chooser.
     */
    private void openDefaultRouteApp(){
        String strRoutes = Utils.getStringSetting(mContext, "ConfRoutes");
        if(strRoutes.equals("Google Maps")){
            openRouteWithGoogleMap(mSocialInfo.nLat, mSocialInfo.nLng);
        }else if(strRoutes.equals("Waze")){
            if(isPackageInstalled("com.waze")){
                // Locale.ENGLISH keeps a dot as the decimal separator, so a latitude of 14.6 is
                // written as 14.600000 rather than 14,600000, which would break the query.
                String urlString=String.format(Locale.ENGLISH, "waze://?ll=%f,%f&navigate=yes", mSocialInfo.nLat, mSocialInfo.nLng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                // Setting the package sends the intent straight to that app instead of to any
                // handler of the scheme.
                intent.setPackage("com.waze");
                startActivity(intent);
            }else{
                showNoFindSelectedAppDialog(mSocialInfo.nLat, mSocialInfo.nLng);
            }
        }else if(strRoutes.equals("Uber")){
            if(isPackageInstalled("com.ubercab")){
                String urlString=String.format(Locale.ENGLISH, "uber://?client_id=YOUR_UBER_CLIENT_ID&action=setPickup&dropoff[latitude]=%f&dropoff[longitude]=%f", mSocialInfo.nLat, mSocialInfo.nLng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                intent.setPackage("com.ubercab");
                startActivity(intent);
            }else{
                showNoFindSelectedAppDialog(mSocialInfo.nLat, mSocialInfo.nLng);
            }
        }else{
            openRouteChooseIntent(mSocialInfo.nLat, mSocialInfo.nLng);
        }
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so the user must pick Google Map
     * or Cancel, and Cancel does nothing further.
     */
    private void showNoFindSelectedAppDialog(final double nLat, final double nLng){
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.open_route_with));
        dialog.setMessage(getString(R.string.select_program_you_want_to_use));
        dialog.setPositiveButton("Google Map", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openRouteWithGoogleMap(nLat, nLng);
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Opens a directions URL in the Google Maps app when it is installed; without the app, it
     * falls back to the generic chooser so the request still goes somewhere.
     */
    private void openRouteWithGoogleMap(double nLat, double nLng){
        if(isPackageInstalled("com.google.android.apps.maps")) {
            String urlString = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=d&daddr=%f,%f", nLat, nLng);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        }else{
            openRouteChooseIntent(nLat, nLng);
        }
    }

    /**
     * The pin text, "comollego@" followed by the coordinates, is encoded with Uri.encode and put
     * into the query of a geo: URI, and a chooser titled with the navigation string lists the apps
     * that can open it.
     */
    private void openRouteChooseIntent(double nLat, double nLng){
        String pin = String.format(Locale.ENGLISH, "%s@%f,%f", "comollego", nLat, nLng);
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(pin, "UTF-8"));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.navigation)));
    }

    /**
     * Checks installation by asking PackageManager for the package info: the lookup throws
     * NameNotFoundException for an absent package, and that exception becomes a false return.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void activityFinish() {
        finish();
        // The exit animation pair is applied right after finish so it replaces the default closing
        // transition.
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txtBack:
                activityFinish();
                break;
            case R.id.imgHowArrive:
                openDefaultRouteApp();
                break;
            case R.id.imgFavorite:
                // Checks the stored user ID again because the favorite request sends it as the
                // usuario field.
                if(Global.gStrMyID.length() > 0){
                    setFavoriteTask();
                }
                break;
        }
    }


    /**
     * Loads the full record for mSearchInfo.strID on behalf of the current user. With no
     * connection it returns silently, so the page shows only the keyword. The progress dialog
     * shown here is hidden in both callbacks.
     */
    private void getSocialInfoTask(){
        if(Utils.isConnectingToInternet(mContext) == false)
            return;

        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("id", mSearchInfo.strID);
        postData.put("usuario", Global.gStrMyID);

        showProgressDialog(getString(R.string.loading));
        Callback<SocialModel> callback = new Callback<SocialModel>() {
            @Override
            public void success(SocialModel result, Response response) {
                hideProgressDialog();
                // An nCode of 0 means success; any other code shows the server's message and
                // closes the activity once the alert is acknowledged.
                if (result.nCode == 0) {
                    mSocialInfo = result.info;
                    // A non-empty password holds the content back until the editor listener
                    // verifies it; an empty password lets refreshPage show everything at once.
                    if(mSocialInfo.strPassword.length() > 0){
                        findViewById(R.id.editPassword).setVisibility(View.VISIBLE);
                    }else{
                        refreshPage();
                    }
                } else {
                    showAlertDialog(result.strMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activityFinish();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                // A request failure also ends the activity, since the page has nothing to show
                // without the record.
                showAlertDialog(getString(R.string.unexpected_server_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityFinish();
                    }
                });
            }
        };
        APIService.createService(MyAPI.class).getSocialInfo(postData, callback);
    }

    /**
     * Posts the user and record IDs to change the favorite; the server reply, not the icon shown
     * before, decides the new state.
     */
    private void setFavoriteTask(){
        if(Utils.isConnectingToInternet(mContext) == false)
            return;

        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("usuario", Global.gStrMyID);
        postData.put("id", mSearchInfo.strID);

        showProgressDialog(getString(R.string.set_favorite));
        Callback<FavoriteModel> callback = new Callback<FavoriteModel>() {
            @Override
            public void success(FavoriteModel result, Response response) {
                hideProgressDialog();
                if(result.nCode == 0){
                    // Reports RESULT_OK to the launching activity after any successful change,
                    // whichever way it went.
                    setResult(Activity.RESULT_OK);
                    // An nResult of 0 sets the off icon; any other value sets the on icon.
                    if(result.data.nResult == 0){
                        ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(R.drawable.icon_favorite_off);
                    }else{
                        ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(R.drawable.icon_favorite_on);
                    }
                }else{
                    // An error here leaves the activity open with the icon unchanged.
                    showAlertDialog(result.strMessage, null);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        };
        APIService.createService(MyAPI.class).setFavorite(postData, callback);
    }
}
