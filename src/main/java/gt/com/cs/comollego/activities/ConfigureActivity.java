/*
 * Lets the user pick one value from a single-choice list and saves it as a setting. An intent
 * extra picks the mode. Routes mode fills the list with four fixed names and uses the ConfRoutes
 * setting. Country mode downloads the list from the server and uses ConfCountry. The current
 * setting is loaded into mStrConf, the adapter marks the row whose name equals it, and
 * activityFinish writes mStrConf back under the same key before closing, so both a row tap and the
 * back button save.
 */
package gt.com.cs.comollego.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.CountryModel;
import gt.com.cs.comollego.structures.CountryInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfigureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in initView from the IsRoutes extra; activityFinish reads it again to choose which
     * setting key to write.
     */
    private boolean mIsRoutes = false;
    /**
     * Name of the selected entry, compared by exact string equality against each row's strName to
     * decide where the check mark goes.
     */
    private String mStrConf = "";
    private List<CountryInfo> mList = new ArrayList<CountryInfo>();
    private ListView mListView = null;
    private ListAdapter mListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);
        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listView);
        // The adapter is attached while mList is still empty; both loaders later fill the list in
        // place and notify the adapter.
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row saves and closes at once through activityFinish, so the new
                // selection is stored immediately.
                mStrConf = mList.get(position).strName;
                mListAdapter.notifyDataSetChanged();
                activityFinish();
            }
        });

        // Defaults to country mode when the extra is absent.
        mIsRoutes = getIntent().getBooleanExtra("IsRoutes", false);
        if (mIsRoutes) {
            mStrConf = Utils.getStringSetting(mContext, "ConfRoutes");
            ((TextView) findViewById(R.id.txtBack)).setText(getString(R.string.show_routes_using));
            getRoutesList();
        } else {
            mStrConf = Utils.getStringSetting(mContext, "ConfCountry");
            ((TextView) findViewById(R.id.txtBack)).setText(getString(R.string.country));
            getCountryListTask();
        }
    }

    private void getRoutesList() {
        // Cleared first so a repeat call does not append the four entries twice.
        mList.clear();
        mList.add(new CountryInfo("Preguntar"));
        mList.add(new CountryInfo("Google Maps"));
        mList.add(new CountryInfo("Waze"));
        mList.add(new CountryInfo("Uber"));

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void activityFinish() {
        // The key written here matches the one read in initView for the same mode, so mStrConf
        // round-trips through a single setting.
        if (mIsRoutes) {
            Utils.setStringSetting(mContext, "ConfRoutes", mStrConf);
        } else {
            Utils.setStringSetting(mContext, "ConfCountry", mStrConf);
        }

        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBack:
                activityFinish();
                break;
        }
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public CountryInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryInfo data = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_configure, parent, false);

                holder = new ViewHolder();
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(data.strName);
            // A row whose name matches mStrConf shows the check image and every other row hides it
            // with GONE; both branches are needed because recycled rows keep the visibility from
            // their previous position.
            if (data.strName.equals(mStrConf)) {
                holder.imgCheck.setVisibility(View.VISIBLE);
            } else {
                holder.imgCheck.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView txtName;
            public ImageView imgCheck;
        }
    }

    private void getCountryListTask() {
        // Without a connection the method returns quietly, leaving the list empty and showing no
        // dialog.
        if (!Utils.isConnectingToInternet(mContext)) {
            return;
        }

        showProgressDialog(getString(R.string.loading));

        MyAPI _service = APIService.createService(MyAPI.class);
        _service.getCountryList(new Callback<CountryModel>() {
            @Override
            public void success(CountryModel countryModel, Response response) {
                hideProgressDialog();

                // An nCode of 0 means success and the server list replaces the current contents;
                // any other code shows the server's own message instead.
                if (countryModel.nCode == 0) {
                    mList.clear();
                    mList.addAll(countryModel.countryList);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    showAlertDialog(countryModel.strMessage, null);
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
