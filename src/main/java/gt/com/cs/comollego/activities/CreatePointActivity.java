/*
 * Collects a text and, for a new point, one of five option labels, then sends them with a position
 * to the server. Coordinates and an optional PointInfo arrive as intent extras. When PointInfo is
 * absent the option checkboxes are shown and Save creates a new point; otherwise they are hidden
 * and Save updates that point's text. The chosen option is kept only as the text of txtOption,
 * which the checkbox listeners write and createPointTask reads. On success each path finishes this
 * screen and opens a result screen with the returned data.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.BaseModel;
import gt.com.cs.comollego.models.CreatePointModel;
import gt.com.cs.comollego.structures.PointInfo;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreatePointActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of options; it sizes both arrays below and bounds the listener loops, so it must
     * match the five checkbox ids and label strings assigned in initView.
     */
    private static final int OPTIONS_CNT = 5;
    private CheckBox[] mChkOptions = new CheckBox[OPTIONS_CNT];
    private String[] mStrOptions = new String[OPTIONS_CNT];
    private PointInfo mPointInfo = null;
    /**
     * Used as the fallback when the intent carries no coordinate; whatever value ends up here is
     * sent to the server unchanged.
     */
    private double mLatitude = -10000;
    private double mLongitude = -10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_point);
        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.txtSave).setOnClickListener(this);

        // Index i in mStrOptions is the label for checkbox i in mChkOptions, so the two arrays
        // must stay aligned.
        mStrOptions[0] = getString(R.string.home);
        mStrOptions[1] = getString(R.string.meets);
        mStrOptions[2] = getString(R.string.event);
        mStrOptions[3] = getString(R.string.point);
        mStrOptions[4] = getString(R.string.meeting);

        mChkOptions[0] = (CheckBox) findViewById(R.id.chkOptions1);
        mChkOptions[1] = (CheckBox) findViewById(R.id.chkOptions2);
        mChkOptions[2] = (CheckBox) findViewById(R.id.chkOptions3);
        mChkOptions[3] = (CheckBox) findViewById(R.id.chkOptions4);
        mChkOptions[4] = (CheckBox) findViewById(R.id.chkOptions5);

        // Options behave like a radio group: checking one clears the others
        for (int i = 0; i < OPTIONS_CNT; i ++) {
            // Copied into a final local so each anonymous listener captures its own index rather
            // than the loop variable.
            final int optionIndex = i;
            mChkOptions[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (int j = 0; j < OPTIONS_CNT; j ++) {
                            mChkOptions[j].setChecked(false);
                        }

                        // After the loop has unchecked every box, the one at optionIndex is
                        // checked again and its label is written to txtOption.
                        mChkOptions[optionIndex].setChecked(true);
                        ((TextView) findViewById(R.id.txtOption)).setText(mStrOptions[optionIndex]);
                    } else {
                        // Unchecking empties txtOption, which createPointTask treats as no option
                        // selected.
                        mChkOptions[optionIndex].setChecked(false);
                        ((TextView) findViewById(R.id.txtOption)).setText("");
                    }
                }
            });
        }

        mLatitude = getIntent().getDoubleExtra("Latitude", -10000);
        mLongitude = getIntent().getDoubleExtra("Longitude", -10000);
        mPointInfo = (PointInfo) getIntent().getSerializableExtra("PointInfo");
        // The option block is offered only when creating, because updatePaidPointTask never reads
        // txtOption.
        findViewById(R.id.layoutOptions).setVisibility(mPointInfo == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void activityFinish() {
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBack:
                activityFinish();
                break;

            case R.id.txtSave:
                // Whether a PointInfo extra was present, as captured in initView, decides between
                // create and update.
                if (mPointInfo == null) {
                    createPointTask();
                } else {
                    updatePaidPointTask();
                }
                break;
        }
    }

    private void createPointTask() {
        if (!Utils.isConnectingToInternet(mContext)) {
            return;
        }

        String strOption = ((TextView) findViewById(R.id.txtOption)).getText().toString();
        // Validation runs in order, option first and then text; each failure shows a message and
        // stops before any request is sent.
        if (strOption.length() == 0) {
            Utils.printDebug(mContext, getString(R.string.please_select_option));
            return;
        }

        String strMessage = ((EditText) findViewById(R.id.editText)).getText().toString();
        if (strMessage.length() == 0) {
            Utils.printDebug(mContext, getString(R.string.enter_your_text));
            showKeyboard((EditText) findViewById(R.id.editText));
            return;
        }

        hideKeyboard();

        HashMap<String, Object> _hash = new HashMap<String, Object>();
        _hash.put("usuario", Global.gStrMyID);
        // The option label and text are joined with no separator; for option "A" and text "bc" the
        // slug sent is "Abc".
        _hash.put("slug", strOption + strMessage);
        // Coordinates are sent in their String.valueOf form, so 14.5 becomes "14.5".
        _hash.put("latitud", String.valueOf(mLatitude));
        _hash.put("longitud", String.valueOf(mLongitude));

        showProgressDialog(getString(R.string.saving));

        MyAPI _service = APIService.createService(MyAPI.class);
        _service.createPoint(_hash, new Callback<CreatePointModel>() {
            @Override
            public void success(CreatePointModel createPointModel, Response response) {
                hideProgressDialog();

                if (createPointModel.nCode == 0) {
                    Intent i = new Intent(mContext, CreatedPointActivity.class);
                    // The result screen receives the server-assigned slug and expiration as the
                    // Slug and Date extras.
                    i.putExtra("Slug", createPointModel.data.strSlug);
                    i.putExtra("Date", createPointModel.data.strExpiration);
                    // This screen is finished before the result screen starts, so pressing back
                    // there does not return here.
                    finish();
                    startActivity(i);
                    overridePendingTransition(R.anim.start1, R.anim.start2);
                } else {
                    showAlertDialog(createPointModel.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

    private void updatePaidPointTask() {
        if (!Utils.isConnectingToInternet(mContext)) {
            return;
        }

        // Declared final because the success callback stores it into mPointInfo once the server
        // accepts it.
        final String strMessage = ((EditText) findViewById(R.id.editText)).getText().toString();
        if (strMessage.length() == 0) {
            Utils.printDebug(mContext, getString(R.string.enter_your_text));
            showKeyboard((EditText) findViewById(R.id.editText));
            return;
        }

        hideKeyboard();

        HashMap<String, Object> _hash = new HashMap<>();
        _hash.put("usuario", Global.gStrMyID);
        // Unlike creation, the slug is the bare text with no option prefix, and slugid names the
        // existing point being changed.
        _hash.put("slug", strMessage);
        _hash.put("slugid", mPointInfo.strID);
        _hash.put("latitud", String.valueOf(mLatitude));
        _hash.put("longitud", String.valueOf(mLongitude));

        showProgressDialog(getString(R.string.saving));

        MyAPI _service = APIService.createService(MyAPI.class);
        _service.updatePaidPoint(_hash, new Callback<BaseModel>() {
            @Override
            public void success(BaseModel baseModel, Response response) {
                hideProgressDialog();

                if (baseModel.nCode == 0) {
                    // The local PointInfo is updated only after an nCode of 0, then passed on with
                    // the same coordinates to the paid-point screen.
                    mPointInfo.strSlug = strMessage;
                    Intent i = new Intent(mContext, PaidPointActivity.class);
                    i.putExtra("PointInfo", mPointInfo);
                    i.putExtra("Latitude", mLatitude);
                    i.putExtra("Longitude", mLongitude);
                    finish();
                    startActivity(i);
                    overridePendingTransition(R.anim.start1, R.anim.start2);
                } else {
                    showAlertDialog(baseModel.strMessage, null);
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
