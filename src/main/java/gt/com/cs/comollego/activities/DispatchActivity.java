/*
 * Entry screen offering social login, email login, skipping registration, and two information
 * pages. Social login runs in three asynchronous steps: the SDK login result, a Graph request for
 * the user's profile, then a server call with that profile. On success the returned user id and
 * name go into Global and saved settings, and MainActivity opens. The SDK is initialized in
 * onCreate before the layout, the callback manager is built in initView, and onActivityResult
 * forwards every result to it so the login callback can fire.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.UserModel;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DispatchActivity extends BaseActivity implements View.OnClickListener {
    private CallbackManager mFacebookCallbackManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before setContentView and commonInit, so the SDK is ready before initView
        // registers the login callback.
        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.activity_dispatch);
        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.imgFBLogin).setOnClickListener(this);
        findViewById(R.id.imgEmailLogin).setOnClickListener(this);
        findViewById(R.id.txtJumpRegister).setOnClickListener(this);
        findViewById(R.id.txtAdvantagesToRegister).setOnClickListener(this);
        findViewById(R.id.txtSeeTutorial).setOnClickListener(this);

        mFacebookCallbackManager = CallbackManager.Factory.create();
        // Registered once per activity creation. onSuccess chains into a Graph request instead of
        // calling the server directly, since only the access token is available at this point.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Utils.printDebug(mContext, "success");
                GraphRequest _graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Each field goes through parseString so a null becomes an empty string
                        // before it is put into the request map.
                        String strFacebookID = parseString(object.optString("id"));
                        final String strEmail = parseString(object.optString("email"));
                        String strUserName = parseString(object.optString("name"));

                        HashMap<String, Object> _hash = new HashMap<String, Object>();
                        _hash.put("email", strEmail);
                        _hash.put("facebookid", strFacebookID);
                        _hash.put("nombre", strUserName);

                        loginWithFacebookTask(_hash);
                    }
                });

                Bundle _parameters = new Bundle();
                // The requested field list includes more fields than the three read in
                // onCompleted.
                _parameters.putString("fields", "id,name,email,gender, birthday");
                _graphRequest.setParameters(_parameters);
                _graphRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                Utils.printDebug(mContext, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Utils.printDebug(mContext, "error");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on without checking requestCode; the callback manager needs it to
        // deliver the login outcome.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void activityFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgFBLogin:
                // Starts the login flow; the outcome returns through onActivityResult to the
                // callback registered in initView.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                break;

            case R.id.imgEmailLogin:
                // The email and skip paths finish this screen, while the two information pages
                // open on top of it so back returns here.
                finish();
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.start1, R.anim.start2);
                break;

            case R.id.txtJumpRegister:
                finish();
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.start1, R.anim.start2);
                break;

            case R.id.txtAdvantagesToRegister:
                startActivity(new Intent(this, AdvantageActivity.class));
                overridePendingTransition(R.anim.start1, R.anim.start2);
                break;

            case R.id.txtSeeTutorial:
                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("WebUrl", "http://app-site.example/index.php/tutorial");
                startActivity(i);
                overridePendingTransition(R.anim.start1, R.anim.start2);
                break;
        }
    }

    private String parseString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Takes the map built in onCompleted with the email, facebookid and nombre keys.
     */
    private void loginWithFacebookTask(final HashMap<String, Object> _hash) {
        if (!Utils.isConnectingToInternet(mContext)) {
            return;
        }

        showProgressDialog(getString(R.string.login));

        final MyAPI _service = APIService.createService(MyAPI.class);
        _service.loginWithFacebook(_hash, new Callback<UserModel>() {
            @Override
            public void success(UserModel userModel, Response response) {
                hideProgressDialog();

                // An nCode of 0 means the login was accepted; the id and name are kept both in
                // memory and in settings under MyID and MyName.
                if (userModel.nCode == 0) {
                    Global.gStrMyID = userModel.userInfo.strID;
                    Global.gStrMyName = userModel.userInfo.strName;
                    Utils.setStringSetting(mContext, "MyID", userModel.userInfo.strID);
                    Utils.setStringSetting(mContext, "MyName", userModel.userInfo.strName);
                    Utils.printDebug(mContext, getString(R.string.logged_in));
                    // This screen is finished before MainActivity starts, which leaves it off the
                    // back stack.
                    finish();
                    startActivity(new Intent(mContext, MainActivity.class));
                    overridePendingTransition(R.anim.start1, R.anim.start2);
                } else {
                    showAlertDialog(userModel.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }
}
