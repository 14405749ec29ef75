/*
 * Edits one field of a paid point, its password for type 0 or its description otherwise, both read
 * from the launching intent. Save rejects empty text, posts the field name, value and point ID to
 * the server, and on code 0 returns the text as Result with RESULT_OK. Cancel closes without
 * setting a result, so the caller leaves the point unchanged.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.BaseModel;
import gt.com.cs.comollego.structures.PointInfo;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaidPointConfigActivity extends BaseActivity implements View.OnClickListener {
    private int mType = 0; // 0: Password, 1: Description
    /**
     * Placeholder until initView replaces it with the point from the launching intent.
     */
    private PointInfo mPointInfo = new PointInfo("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_point_config);
        commonInit();
    }
    @Override
    public void initView() {
        findViewById(R.id.txtCancel).setOnClickListener(this);
        findViewById(R.id.txtSave).setOnClickListener(this);

        // recibo el punto
        mPointInfo = (PointInfo)getIntent().getSerializableExtra("PointInfo");
        mType = getIntent().getIntExtra("Type", 0);

        // Both modes prefill the current value; only description mode switches the field to
        // multi-line.
        if (mType == 0) {
            ((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.password1));
            ((EditText)findViewById(R.id.editText)).setHint(getString(R.string.password1));
            ((EditText)findViewById(R.id.editText)).setText(mPointInfo.strPassword);
        }
        else {
            ((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.adding_text));
            ((EditText)findViewById(R.id.editText)).setHint(getString(R.string.adding_text));
            ((EditText)findViewById(R.id.editText)).setSingleLine(false);
            ((EditText)findViewById(R.id.editText)).setText(mPointInfo.strDescription);
        }
    }
    @Override
    public void activityFinish() {
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                activityFinish();
                break;
            case R.id.txtSave:
                updatePointTask();
                break;
            default:
                break;
        }
    }
    private void updatePointTask() {
        if (!Utils.isConnectingToInternet(mContext))
            return;

        final String strText = ((EditText)findViewById(R.id.editText)).getText().toString();
        // Empty text stops the save: a prompt is printed and the keyboard reopens on the field,
        // with no request sent.
        if (strText.length() == 0) {
            Utils.printDebug(mContext, mType == 0 ? getString(R.string.enter_your_password) : getString(R.string.enter_your_text));
            showKeyboard((EditText)findViewById(R.id.editText));
            return;
        }

        hideKeyboard();

        HashMap<String, Object> params = new HashMap();
        // The server field name follows mType: 0 sends password, any other value descripcion;
        // slugid carries the point ID.
        params.put("campo", mType == 0 ? "password" : "descripcion");
        params.put("valor", strText);
        params.put("slugid", mPointInfo.strID);

        showProgressDialog(getString(R.string.saving));
        APIService.createService(MyAPI.class).updatePoint(params, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel data, Response response) {
                hideProgressDialog();
                if (data.nCode == 0) {
                    // envio el texto de regreso e la actividad anterior
                    final Intent stored = getIntent();
                    stored.putExtra("Result", strText);
                    setResult(RESULT_OK, stored);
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
