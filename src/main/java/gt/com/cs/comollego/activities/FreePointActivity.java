/*
 * Shows one free point passed in the launching intent and lets the user go back, open a web page
 * built from the point's slug, or delete the point after confirming. initView reads the
 * "PointInfo" extra and closes the screen at once when it is missing, so the click handlers can
 * rely on mPointInfo being set. A confirmed delete posts the current user ID and the point ID to
 * the server. On a zero result code it broadcasts ACTION_REMOVE_MY_POINT with the point ID so
 * other screens can drop it, then finishes.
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

public class FreePointActivity extends BaseActivity implements View.OnClickListener {

	private PointInfo mPointInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_point);
		commonInit();
	}

	@Override
	public void initView() {
		findViewById(R.id.txtBack).setOnClickListener(this);
		findViewById(R.id.txtCreateImage).setOnClickListener(this);
		findViewById(R.id.txtRemove).setOnClickListener(this);

		// Without this extra there is nothing to show or delete, so the screen is closed before
		// any text is set.
		mPointInfo = (PointInfo)getIntent().getSerializableExtra("PointInfo");
		if (mPointInfo == null)
		{
			Utils.printDebug(mContext, getString(R.string.invalid_info));
			this.activityFinish();
			return;
		}
		((TextView)findViewById(R.id.txtSlug)).setText(mPointInfo.strSlug);
		((TextView)findViewById(R.id.txtPointValid)).setText(getString(R.string.your_free_comollego_point_is_valid_until) + " " + mPointInfo.strExpiration);
	}

	@Override
	public void activityFinish()
	{
		finish();
		overridePendingTransition(R.anim.finish1, R.anim.finish2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txtBack:
				this.activityFinish();
				break;
			case R.id.txtCreateImage:
				// The slug is inserted into the query string as is through %s.
				openWebUrl(String.format("http://sample-host.example/crear/nick.php?name=%s", mPointInfo.strSlug));
				break;
			case R.id.txtRemove:
				showConfirmDialog(getString(R.string.clean_free_point_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletePointTask();
							}
						});
				break;
		}
	}

	/**
	 * Runs only from the confirm dialog, and returns with no request when Utils reports no
	 * connection.
	 */
	private void deletePointTask()
	{
		if ( ! Utils.isConnectingToInternet(mContext)) return;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("usuario", Global.gStrMyID);
		params.put("slugid", mPointInfo.strID);

		showProgressDialog(getString(R.string.loading));
		MyAPI myAPI = APIService.createService(MyAPI.class);
		myAPI.deletePoint(params, new Callback<BaseModel>() {
			@Override
			public void success(BaseModel model, Response response) {
				hideProgressDialog();
				// A code of 0 is the only success case; any other code shows the server's message
				// and keeps the screen open.
				if (model.nCode == 0)
				{
					Intent intent = new Intent("ACTION_REMOVE_MY_POINT");
					intent.putExtra("PointID", mPointInfo.strID);
					sendBroadcast(intent);
					activityFinish();
				}
				else
				{
					showAlertDialog(model.strMessage, null);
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
