/*
 * Lists the logged-in user's favorite points, fetched from the backend, and lets the user open or
 * delete each one. initView attaches the adapter and starts getFavoriteListTask only when
 * Global.gStrMyID is non-empty; logged-out users see just a note and a login link. mFavoriteList
 * is the fragment's own copy of the data. refreshListView copies it into the adapter's separate
 * list before notifying, so changes to mFavoriteList appear only after that call. Tapping a row
 * opens SocialResultActivity for a result, and an OK result reloads the list.
 */
package gt.com.cs.comollego.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.activities.DispatchActivity;
import gt.com.cs.comollego.activities.SocialResultActivity;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.BaseModel;
import gt.com.cs.comollego.models.FavoriteListModel;
import gt.com.cs.comollego.structures.FavoriteInfo;
import gt.com.cs.comollego.structures.SearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoritesFragment extends BaseFragment  implements View.OnClickListener {

    // Constants
    private static final int RESULT_FROM_SOCIAL = 100;

    // Data Members

    private ListView mListView = null;
    private ListAdapter mListAdapter = null;
    private List<FavoriteInfo> mFavoriteList = new ArrayList<FavoriteInfo>();

    // Life Cycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Common initialization.
        this.commonInit();
        return mRootView;
    }

    // Override BaseFragment Methods

    @Override
    public void initView() {
        findViewById(R.id.txtLogin).setOnClickListener(this);

        mListView = (ListView)findViewById(R.id.listView);
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);

        ((TextView) findViewById(R.id.txtNote)).setText(getString(R.string
                .for_only_authenticated_users).toUpperCase());
        // The note starts as the login-required text and is replaced with the auto-delete notice
        // only for a logged-in user.
        if (Global.gStrMyID.length() > 0) {
            ((TextView) findViewById(R.id.txtNote)).setText(getString(R.string
                    .your_favorite_points_will_be_automatically_deleted).toUpperCase());
            findViewById(R.id.txtLogin).setVisibility(View.GONE);
            this.getFavoriteListTask();
        }
    }

    private void refreshListView() {
        mListAdapter.setListData(mFavoriteList);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result under this fragment's request code triggers a reload; cancelled
        // results and other codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_FROM_SOCIAL) {
            this.getFavoriteListTask();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtLogin:
                mContext.finish();
                startActivity(new Intent(mContext, DispatchActivity.class));
                break;
        }
    }

    // Implement Utility Methods

    private void getFavoriteListTask() {
        // With no connection it returns silently, showing no dialog and leaving the list as it
        // was.
        if (!Utils.isConnectingToInternet(mContext)) return;

        Map<String, Object> options = new HashMap<String, Object>();
        options.put("usuario", Global.gStrMyID);

        this.showProgressDialog(getString(R.string.loading));
        // The list is cleared before the request, but the adapter keeps showing the old rows until
        // a callback runs refreshListView.
        mFavoriteList.clear();
        MyAPI api = APIService.createService(MyAPI.class);
        api.getFavoriteList(options, new Callback<FavoriteListModel>() {

            @Override
            public void success(FavoriteListModel favoriteListModel, Response response) {
                hideProgressDialog();
                // The dialog is hidden first, and the response is then dropped if the fragment has
                // been detached, since getString and the dialogs need an attached fragment.
                if (!isAdded()) return;
                // An nCode of 0 means success, and the returned items are appended; any other code
                // shows the server's message. The list is refreshed in both cases, so after an
                // error it shows empty.
                if (favoriteListModel.nCode == 0) {
                    mFavoriteList.addAll(favoriteListModel.list);
                } else {
                    showAlertDialog(favoriteListModel.strMessage, null);
                }
                refreshListView();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                if (!isAdded()) return;
                // Network or parsing failures show a generic error. The adapter is not refreshed,
                // so the previously shown rows stay visible.
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

    private void deleteFavoriteTask(final String strFavoriteID) {
        if (!Utils.isConnectingToInternet(mContext)) return;

        Map<String, Object> options = new HashMap<String, Object>();
        options.put("usuario", Global.gStrMyID);

        this.showProgressDialog(getString(R.string.loading));
        MyAPI api = APIService.createService(MyAPI.class);
        api.deleteFavorite(strFavoriteID, options, new Callback<BaseModel>() {

            @Override
            public void success(BaseModel baseModel, Response response) {
                hideProgressDialog();
                if (!isAdded()) return;
                // Success here also requires an empty strMessage. A zero code that comes with a
                // message is shown as an alert, and the row is kept.
                if (baseModel.nCode == 0 && baseModel.strMessage.length() == 0) {
                    // Only the first entry whose strFavoriteID matches is removed, and the loop
                    // then stops. For example, deleting ID 7 from [5, 7, 9] leaves [5, 9].
                    for (int i = 0; i < mFavoriteList.size(); i++) {
                        if (mFavoriteList.get(i).strFavoriteID.equals(strFavoriteID)) {
                            mFavoriteList.remove(i);
                            break;
                        }
                    }
                    refreshListView();
                } else {
                    showAlertDialog(baseModel.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                if (!isAdded()) return;
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

    // Nested List Adapter Class

    private class ListAdapter extends BaseAdapter {

        /**
         * The adapter owns this copy of the rows. setListData replaces its contents instead of
         * keeping the caller's list, so the fragment can clear its own list without changing what
         * is displayed.
         */
        private List<FavoriteInfo> list = new ArrayList<FavoriteInfo>();

        @Override
        public int getCount() {
            return list.size();
        }

        public void setListData(List<FavoriteInfo> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        @Override
        public FavoriteInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID, so IDs are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FavoriteInfo info = this.getItem(position);
            ViewHolder holder;

            // Rows are recycled. A view is inflated and its children are cached in a ViewHolder
            // tag only when convertView is null; a recycled view reuses that holder.
            if (convertView == null) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.row_favorite, parent,
                        false);
                holder = new ViewHolder();

                holder.layoutFavorite = (LinearLayout) convertView.findViewById(R.id
                        .layoutFavorite);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtExpires = (TextView) convertView.findViewById(R.id.txtExpires);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(info.slugInfo.strSlug);
            holder.txtExpires.setText(String.format("%s: %s", getString(R.string.expires),
                    info.slugInfo.strDate));
            // Listeners are set on every bind, not only when the view is inflated, because a
            // recycled row must act on its current info and not on the item it was first created
            // for.
            holder.layoutFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the ID and slug are copied into the SearchInfo that is passed as the
                    // SearchResult extra.
                    SearchInfo result = new SearchInfo();
                    result.strID = info.strID;
                    result.strSlug = info.slugInfo.strSlug;

                    Intent intent = new Intent(mContext, SocialResultActivity.class);
                    intent.putExtra("SearchResult", result);
                    // The activity is started from the fragment, so its result returns to this
                    // fragment's onActivityResult under RESULT_FROM_SOCIAL.
                    startActivityForResult(intent, RESULT_FROM_SOCIAL);
                    mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
                }
            });
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Deletion runs only after the user confirms; choosing No closes the dialog
                    // and does nothing.
                    showConfirmDialog(getString(R.string.delete_favorite_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFavoriteTask(info.strFavoriteID);
                        }
                    });
                }
            });

            return convertView;
        }

        // Nested ViewHolder Class

        private class ViewHolder {
            public LinearLayout layoutFavorite;
            public TextView txtName;
            public TextView txtExpires;
            public ImageView imgDelete;
        }
    }
}
