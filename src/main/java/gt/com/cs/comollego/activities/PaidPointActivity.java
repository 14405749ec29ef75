/*
 * Shows one paid point passed in as a PointInfo extra: its slug, its validity, and whether a
 * password and a description are set. Tapping either row opens PaidPointConfigActivity with type 0
 * or 1; a successful edit comes back through onActivityResult, updates the local point and is
 * broadcast to the app. Clean asks for confirmation, then asks the server to clear the point and
 * broadcasts its removal by ID. Every exit sends a refresh broadcast before finishing.
 */
package gt.com.cs.comollego.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.BaseModel;
import gt.com.cs.comollego.structures.PointInfo;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaidPointActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the config screen; results carrying any other code are ignored.
     */
    private static final int RESULT_FROM_CONFIG = 100;
    private PointInfo mPointInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_point);
        commonInit();
    }
    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.txtClean).setOnClickListener(this);
        findViewById(R.id.txtCreateImage).setOnClickListener(this);
        findViewById(R.id.layoutPassword).setOnClickListener(this);
        findViewById(R.id.layoutDescription).setOnClickListener(this);

        // recibo información
        mPointInfo = (PointInfo)getIntent().getSerializableExtra("PointInfo");
        // With no PointInfo extra the screen closes at once, since every handler below reads
        // mPointInfo.
        if (mPointInfo == null) {
            Utils.printDebug(mContext, getString(R.string.invalid_info));
            activityFinish();
        }
        else {
            // presento información
            ((TextView)findViewById(R.id.txtSlug)).setText(mPointInfo.strSlug);

            String strValid;
            // An exact, case-ignoring match on this expiration text marks a point with no end
            // date; any other value is shown after the valid-until label. Password and description
            // rows show their text, or the unchecked label when empty.
            if (mPointInfo.strExpiration.equalsIgnoreCase("01 Jan 2100")) {
                strValid =  getString(R.string.your_paid_comollego_point_is_indefinitely);
            }
            else {
                strValid = getString(R.string.your_paid_comollego_point_is_valid_until) + " " + mPointInfo.strExpiration;
            }
            ((TextView)findViewById(R.id.txtPointValid)).setText(strValid);
            ((TextView)findViewById(R.id.txtPassword)).setText(mPointInfo.strPassword.length() > 0 ? mPointInfo.strPassword : getString(R.string.unchecked));
            ((TextView)findViewById(R.id.txtDescription)).setText(mPointInfo.strDescription.length() > 0 ? mPointInfo.strDescription : getString(R.string.unchecked));
        }
    }
    /**
     * Type 0 edits the password and 1 the description. The config screen returns this same intent,
     * so the Type extra comes back with the result.
     */
    private void gotoConfigActivity(int nType) {
        Intent StartIntent = new Intent(this, PaidPointConfigActivity.class);
        StartIntent.putExtra("Type", nType);
        StartIntent.putExtra("PointInfo", mPointInfo);
        startActivityForResult(StartIntent, RESULT_FROM_CONFIG);
        overridePendingTransition(R.anim.start1, R.anim.start2);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RESULT_FROM_CONFIG) {
            int nType = data.getIntExtra("Type", 0);
            String strResult = data.getStringExtra("Result");
            // Example: after gotoConfigActivity(1) returns OK, nType is 1, so the description
            // takes the saved text and its row shows the checked label rather than the text.
            if (nType == 0) {
                mPointInfo.strPassword = strResult;
                ((TextView)findViewById(R.id.txtPassword)).setText(getString(R.string.checked));
            }
            else {
                mPointInfo.strDescription = strResult;
                ((TextView)findViewById(R.id.txtDescription)).setText(getString(R.string.checked));
            }
            // envia la informacion actualizada
            Intent UpdateIntent = new Intent("ACTION_UPDATE_PAID_POINT");
            // setPackage limits delivery to receivers in this app's package.
            UpdateIntent.setPackage(getPackageName());
            UpdateIntent.putExtra("PointInfo", mPointInfo);
            sendBroadcast(UpdateIntent);
        }
    }
    @Override
    public void activityFinish() {
        // Every exit, including the one after a successful clean, first asks listeners to refresh
        // the point list.
        sendBroadcast(new Intent("ACTION_REFRESH_MY_POINT"));
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBack:
                activityFinish();
                break;
            case R.id.txtClean:
                showConfirmDialog(getString(R.string.clean_paid_point_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cleanPointTask();
                    }
                });
                break;
            case R.id.txtCreateImage:
                // The slug fills the %s in the image-creation page address, which openWebUrl
                // opens.
                openWebUrl(String.format("http://paidpoints.example/crear/nick.php?name=%s", mPointInfo.strSlug));
                break;
            case R.id.layoutPassword:
                gotoConfigActivity(0);
                break;
            case R.id.layoutDescription:
                gotoConfigActivity(1);
                break;
            default:
                break;
        }
    }
    private void cleanPointTask() {
        // Returns without sending a request when there is no connection.
        if (!Utils.isConnectingToInternet(mContext))
            return;

        HashMap<String, Object> params = new HashMap();
        params.put("usuario", Global.gStrMyID);

        showProgressDialog(getString(R.string.loading));
        // The point ID goes as its own argument and the user ID in the body map; both callbacks
        // hide the progress dialog.
        APIService.createService(MyAPI.class).cleanPoint(mPointInfo.strID, params, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel data, Response response) {
                hideProgressDialog();
                // Code 0 means success: listeners drop the point by ID, then the screen closes,
                // which also sends the refresh broadcast. Other codes show the server's message.
                if (data.nCode == 0) {
                    Intent RemoveIntent = new Intent("ACTION_REMOVE_MY_POINT");
                    RemoveIntent.putExtra("PointID", mPointInfo.strID);
                    sendBroadcast(RemoveIntent);
                    activityFinish();
                }
                else showAlertDialog(data.strMessage, null);
            }
            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }
}
