/*
 * Runs the login form. It checks that both fields are non-empty, then posts email and password to
 * the server. On a zero result code it stores the returned user ID and name in Global and in
 * settings, then replaces itself with MainActivity. Leaving by back goes to DispatchActivity, and
 * the register link swaps this screen for RegisterActivity. Global.gStrMyID set here is the user
 * ID later sent with requests such as point deletion.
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		commonInit();
	}

	@Override
	public void initView() {
		findViewById(R.id.txtBack).setOnClickListener(this);
		findViewById(R.id.txtDeposit).setOnClickListener(this);
		findViewById(R.id.txtRegister).setOnClickListener(this);

		// Debug builds pre-fill the form with the email and password saved by the last successful
		// login.
		if (Global._DEBUG_)
		{
			((EditText)findViewById(R.id.editEmail)).setText(Utils.getStringSetting(mContext, "MyEmail"));
			((EditText)findViewById(R.id.editPassword)).setText(Utils.getStringSetting(mContext, "MyPassword"));
		}

		((EditText)findViewById(R.id.editPassword)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the keyboard submits like the login button; returning true consumes it,
				// and any other action passes through.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					doLogin();
					return true;
				}
				return false;
			}
		});
	}

	private void doLogin() {
		String strEmail = ((EditText)findViewById(R.id.editEmail)).getText().toString();
		// Fields are checked in order and only the first empty one gets an error and the keyboard,
		// so the user fixes them one at a time.
		if (strEmail.length() == 0)
		{
			((EditText)findViewById(R.id.editEmail)).setError(getString(R.string.all_fields_are_required));
			showKeyboard((EditText)findViewById(R.id.editEmail));
			return;
		}

		String strPassword = ((EditText)findViewById(R.id.editPassword)).getText().toString();
		if (strPassword.length() == 0)
		{
			((EditText)findViewById(R.id.editPassword)).setError(getString(R.string.all_fields_are_required));
			showKeyboard((EditText)findViewById(R.id.editPassword));
			return;
		}

		hideKeyboard();
		loginTask(strEmail, strPassword);
	}

	/**
	 * Overrides the base finish so leaving this screen always opens DispatchActivity instead of
	 * returning to the previous screen.
	 */
	@Override
	public void activityFinish()
	{
		finish();
		startActivity(new Intent(this, DispatchActivity.class));
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtBack:
				this.activityFinish();
				break;
			case R.id.txtDeposit:
				doLogin();
				break;
			case R.id.txtRegister:
				this.finish();
				startActivity(new Intent(this, RegisterActivity.class));
				overridePendingTransition(R.anim.start1, R.anim.start2);
				break;
		}
	}

	/**
	 * The password is final because the success callback stores the typed password, not a value
	 * taken from the response.
	 */
	private void loginTask(String strEmail, final String strPassword) {
		if ( ! Utils.isConnectingToInternet(mContext)) return;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", strEmail);
		params.put("password", strPassword);

		showProgressDialog(getString(R.string.login));
		MyAPI myAPI = APIService.createService(MyAPI.class);
		myAPI.login(params, new Callback<UserModel>() {
			@Override
			public void success(UserModel model, Response response) {
				hideProgressDialog();
				// Code 0 is success; the settings keys written here are the same ones the debug
				// pre-fill reads back.
				if (model.nCode == 0)
				{
					Global.gStrMyID 	= model.userInfo.strID;
					Global.gStrMyName = model.userInfo.strName;
					Utils.setStringSetting(mContext, "MyID", model.userInfo.strID);
					Utils.setStringSetting(mContext, "MyName", model.userInfo.strName);
					Utils.setStringSetting(mContext, "MyEmail", model.userInfo.strEmail);
					Utils.setStringSetting(mContext, "MyPassword", strPassword);
					Utils.printDebug(mContext, getString(R.string.logged_in));

					finish();
					startActivity(new Intent(mContext, MainActivity.class));
					overridePendingTransition(R.anim.start1, R.anim.start2);
				}
				else
				{
					showAlertDialog(model.strMessage, null);
				}
			}

			// Network or parsing failures show a generic error and leave the form filled for
			// another try.
			@Override
			public void failure(RetrofitError error) {
				hideProgressDialog();
				showAlertDialog(getString(R.string.unexpected_server_error), null);
			}
		});
	}
}
