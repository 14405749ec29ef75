/*
 * Collects name, email, password and repeated password, checks them in field order, and sends a
 * registration request to the server. The Register button and the Done key on the last field both
 * go through doRegister; Back returns to LoginActivity. On success the returned user is stored in
 * Global and in settings, and MainActivity replaces this screen.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.UserModel;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.txtRegister).setOnClickListener(this);

        // Pressing Done on the last field submits exactly as the Register button does.
        EditText editRepeatPassword = (EditText) findViewById(R.id.editRepeatPassword);
        editRepeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doRegister();
                    return true;
                }
                // Other editor actions return false so the field keeps its default handling.
                return false;
            }
        });
    }

    /**
     * Stops at the first empty field, marks it and focuses it; with a name but no email, only
     * email is flagged and the passwords are not checked. The match check runs only once all four
     * are non-empty, and lengths are not trimmed, so spaces count as input.
     */
    private void doRegister() {
        String strName = ((EditText) findViewById(R.id.editName)).getText().toString();
        if (strName.length() == 0) {
            ((EditText) findViewById(R.id.editName)).setError(getString(R.string.all_fields_are_required));
            showKeyboard(((EditText) findViewById(R.id.editName)));
            return;
        }
        String strEmail = ((EditText) findViewById(R.id.editEmail)).getText().toString();
        if (strEmail.length() == 0) {
            ((EditText) findViewById(R.id.editEmail)).setError(getString(R.string.all_fields_are_required));
            showKeyboard(((EditText) findViewById(R.id.editEmail)));
            return;
        }
        String strPassword = ((EditText) findViewById(R.id.editPassword)).getText().toString();
        if (strPassword.length() == 0) {
            ((EditText) findViewById(R.id.editPassword)).setError(getString(R.string.all_fields_are_required));
            showKeyboard(((EditText) findViewById(R.id.editPassword)));
            return;
        }
        String strRepeatPassword = ((EditText) findViewById(R.id.editRepeatPassword)).getText().toString();
        if (strRepeatPassword.length() == 0) {
            ((EditText) findViewById(R.id.editRepeatPassword)).setError(getString(R.string.all_fields_are_required));
            showKeyboard(((EditText) findViewById(R.id.editRepeatPassword)));
            return;
        }
        if (!strRepeatPassword.equals(strPassword)) {
            ((EditText) findViewById(R.id.editRepeatPassword)).setError(getString(R.string.password_is_not_matched));
            showKeyboard(((EditText) findViewById(R.id.editRepeatPassword)));
            return;
        }
        // Keyboard is hidden before the progress dialog appears.
        hideKeyboard();
        registerTask(strEmail, strPassword, strName);
    }

    @Override
    public void activityFinish() {
        // Leaving this screen always starts LoginActivity after finishing.
        finish();
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBack:
                activityFinish();
                break;

            case R.id.txtRegister:
                doRegister();
                break;
        }
    }

    //****************************************************************************************************
    // API Calling Functions
    //******************************************************************************************

    private void registerTask(final String strEmail, final String strPassword, final String strName) {
        // check internet connection
        if (!Utils.isConnectingToInternet(mContext))
            return;

        // Keys are the server's field names; the name goes under "nombre".
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("email", strEmail);
        paramMap.put("password", strPassword);
        paramMap.put("nombre", strName);

        showProgressDialog(getString(R.string.register));
        APIService.createService(MyAPI.class).register(paramMap, new Callback<UserModel>() {
            @Override
            public void success(UserModel result, Response response) {
                hideProgressDialog();
                // nCode 0 means success: ID and name go into Global for this session and into
                // settings under MyID, MyName, MyEmail and MyPassword, using the password as
                // typed; finish runs before MainActivity starts so Back does not return here.
                if (result.nCode == 0) {
                    Global.gStrMyID = result.userInfo.strID;
                    Global.gStrMyName = result.userInfo.strName;
                    // Save About Me
                    Utils.setStringSetting(mContext, "MyID", result.userInfo.strID);
                    Utils.setStringSetting(mContext, "MyName", result.userInfo.strName);
                    Utils.setStringSetting(mContext, "MyEmail", result.userInfo.strEmail);
                    Utils.setStringSetting(mContext, "MyPassword", strPassword);
                    Utils.printDebug(mContext, getString(R.string.logged_in));
                    finish();
                    startActivity(new Intent(mContext, MainActivity.class));
                    overridePendingTransition(R.anim.start1, R.anim.start2);
                } else {
                    // A nonzero code shows the server's message and keeps the form open for
                    // another try.
                    showAlertDialog(result.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                // Network or conversion failures show a generic error and keep the entered data.
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }
}
