/*
 * Shows the signed-in user's points as one list, with a header row before the free points and
 * another before the paid points. The list is loaded from the points API using the stored user ID.
 * Header rows carry a non-empty title, while real points have their title blanked and a paid flag
 * set, and the adapter uses that title to decide how to draw each row. A broadcast receiver
 * registered in initView keeps the list current: it removes a point, reloads everything, or
 * replaces an updated paid point. refreshList then recomputes the shared free-point flag and hands
 * a copy of the list to the adapter. Guests see a login prompt instead of the list.
 */
package gt.com.cs.comollego.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.activities.DispatchActivity;
import gt.com.cs.comollego.activities.FreePointActivity;
import gt.com.cs.comollego.activities.LocationsActivity;
import gt.com.cs.comollego.activities.PaidPointActivity;
import gt.com.cs.comollego.activities.PointsActivity;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.PointModel;
import gt.com.cs.comollego.structures.PointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyPointFragment extends BaseFragment implements View.OnClickListener
{
	private ListView 			mListView	        = null;
	private ListAdapter 	    mListAdapter		= null;
	/**
	 * Master list in display order: an optional free header followed by free points, then an
	 * optional paid header followed by paid points.
	 */
	private List<PointInfo>     mPointList          = new ArrayList<>();
	/**
	 * One receiver instance handles all three refresh actions; it is unregistered in onDestroy.
	 */
	private RefreshReceiver 	mReceiver 			= null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
	    super.onResume();
    }

    @Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_my_point, container, false);
        commonInit();
        return mRootView;
    }

    @Override
    public void initView()
    {
	    findViewById(R.id.txtCreatePoint).setOnClickListener(this);
		findViewById(R.id.txtLogin).setOnClickListener(this);

		// onCreateView, and so this setup, can run again when the view is recreated; unregistering
		// the old receiver first leaves only one instance active.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		mReceiver = new RefreshReceiver();
		registerRefreshReceiver("ACTION_REMOVE_MY_POINT");
		registerRefreshReceiver("ACTION_REFRESH_MY_POINT");
		registerRefreshReceiver("ACTION_UPDATE_PAID_POINT");

		// An empty stored ID means no user is signed in, so the create and list views are hidden
		// and no request is made.
		if (Global.gStrMyID.length() > 0) // if authenticated user
		{
			findViewById(R.id.txtForOnlyAuthenticatedUsers).setVisibility(View.GONE);
			findViewById(R.id.txtLogin).setVisibility(View.GONE);
			mListView = (ListView) findViewById(R.id.listView);
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
			getPointsTask();
		}
		else
		{
			findViewById(R.id.txtCreatePoint).setVisibility(View.GONE);
			findViewById(R.id.listView).setVisibility(View.GONE);
		}
    }

	private void registerRefreshReceiver(String strAction)
	{
		IntentFilter filter = new IntentFilter(strAction);
		// From API 33 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Example: the list [free header, A free, paid header, B paid] loses A. No untitled unpaid
	 * item is left, so gHasFreePoint becomes false and the row titled with the free_point string
	 * is removed, leaving [paid header, B].
	 */
	private void refreshList()
	{
		// Header rows never count here because only real points have an empty title.
		Global.gHasFreePoint = false;
		for (int i = 0; i < mPointList.size(); i++)
		{
			PointInfo pointInfo = mPointList.get(i);
			if (pointInfo.strTitle.length() == 0 && pointInfo.bIsPaid == false) {
				Global.gHasFreePoint = true;
				break;
			}
		}

		if (Global.gHasFreePoint == false)
		{
			for (int i = 0; i < mPointList.size(); i++)
			{
				PointInfo pointInfo = mPointList.get(i);
				if (pointInfo.strTitle.equals(getString(R.string.free_point))) {
					mPointList.remove(i);
					break;
				}
			}
		}

		// The adapter copies the list, so later edits to mPointList show up only after the next
		// call here.
		mListAdapter.setItemList(mPointList);
		mListAdapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View view)
    {
        int viewID = view.getId();
        if (viewID == R.id.txtCreatePoint)
        {
            startActivity(new Intent(mContext, PointsActivity.class));
            mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
        }
	    else if (viewID == R.id.txtLogin)
	    {
		    // The host activity is finished before DispatchActivity is started, so Back does not
		    // return to this screen.
		    mContext.finish();
		    startActivity(new Intent(mContext, DispatchActivity.class));
	    }
    }

	private void getPointsTask()
	{
		if (!Utils.isConnectingToInternet(mContext))
			return;

		HashMap<String, Object> options = new HashMap<>();
		// The stored user ID is sent under the key "usuario".
		options.put("usuario", Global.gStrMyID);

		showProgressDialog(getString(R.string.loading));
		APIService.createService(MyAPI.class).getPoints(options, new Callback<PointModel>()
		{
			@Override
			public void success(PointModel result, Response response)
			{
				hideProgressDialog();
				if (!isAdded()) return;

				if (result.nCode == 0)
				{
					// The list is rebuilt only for code 0; an error reply keeps the old contents
					// and shows the server's message.
					mPointList.clear();

					if (result.data.freeList.size() > 0) {
						// The header title is the localized free_point string, the same text
						// refreshList looks for when it removes this header.
						PointInfo pointInfo = new PointInfo(getString(R.string.free_point));
						mPointList.add(pointInfo);
						for (PointInfo info : result.data.freeList) {
							// Blanking the title marks the entry as a real point, and bIsPaid
							// records which section it belongs to; both fields drive rendering and
							// click routing.
							info.strTitle = "";
							info.bIsPaid = false;
							mPointList.add(info);
						}
					}

					if (result.data.paidList.size() > 0) {
						PointInfo pointInfo = new PointInfo(getString(R.string.paid_point));
						mPointList.add(pointInfo);
						for (PointInfo info : result.data.paidList) {
							info.strTitle = "";
							info.bIsPaid = true;
							mPointList.add(info);
						}
					}
					refreshList();
				}
				else
				{
					showAlertDialog(result.strMessage, null);
				}
			}

			@Override
			public void failure(RetrofitError error)
			{
				hideProgressDialog();
				if (!isAdded()) return;
				showAlertDialog(getString(R.string.unexpected_server_error), null);
			}
		});
	}

	private class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			// The point is matched by strID; if no entry matches, the list is unchanged but
			// refreshList still runs.
			if (strAction.equals("ACTION_REMOVE_MY_POINT"))
			{
				String strPointID = intent.getStringExtra("PointID");

				for (int i = 0; i < mPointList.size(); i++)
				{
					PointInfo pointInfo = mPointList.get(i);
					if (pointInfo.strID.equals(strPointID)) {
						mPointList.remove(i);
						break;
					}
				}
				refreshList();
			}
			else if (strAction.equals("ACTION_REFRESH_MY_POINT"))
			{
				getPointsTask();
			}
			else if (strAction.equals("ACTION_UPDATE_PAID_POINT"))
			{
				// The matching entry is replaced in place, so the point keeps its position in the
				// list.
				PointInfo pointInfo = (PointInfo)(intent.getSerializableExtra("PointInfo"));
				for (int i = 0; i < mPointList.size(); i++)
				{
					PointInfo pInfo = mPointList.get(i);
					if (pInfo.strID.equals(pointInfo.strID)) {
						mPointList.set(i, pointInfo);
						break;
					}
				}
				refreshList();
			}
		}
	}

	private class ListAdapter extends BaseAdapter
	{
		private List<PointInfo> list = new ArrayList<>();

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public PointInfo getItem(int position)
		{
			return this.list.get(position);
		}

		/**
		 * Copies the entries into the adapter's own list instead of keeping the caller's
		 * reference.
		 */
		public void setItemList(List<PointInfo> list) {
			this.list.clear();
			this.list.addAll(list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final PointInfo info = getItem(position);
			ViewHolder holder;
			// Views are inflated only when no recycled row is available; recycled rows reuse the
			// child views stored in their tag.
			if (convertView == null)
			{
				convertView = mContext.getLayoutInflater().inflate(R.layout.row_my_point, parent, false);
				holder = new ViewHolder();
				holder.layoutPoint = (LinearLayout) convertView.findViewById(R.id.layoutPoint);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtSlug = (TextView) convertView.findViewById(R.id.txtSlug);
				holder.txtExpiration = (TextView) convertView.findViewById(R.id.txtExpiration);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// A non-empty title marks a section header, which shows only the title and no click
			// handling.
			if (info.strTitle.length() > 0) {
				holder.layoutPoint.setVisibility(View.GONE);
				holder.txtTitle.setVisibility(View.VISIBLE);
				holder.txtTitle.setText(info.strTitle);
			} else {
				holder.layoutPoint.setVisibility(View.VISIBLE);
				holder.txtTitle.setVisibility(View.GONE);

				// A null or empty slug shows the placeholder text "[Disponible]".
				if (info.strSlug == null || info.strSlug.length() == 0)
					holder.txtSlug.setText("[Disponible]");
				else
					holder.txtSlug.setText(info.strSlug);

				// One fixed expiration value is displayed as "Indefinido"; any other value is
				// shown as received.
				holder.txtExpiration.setText((info.strExpiration.equalsIgnoreCase("01 Jan 2100")? "Indefinido" : info.strExpiration));

				// The listener is set again on every bind so a recycled row opens the point it now
				// shows.
				holder.layoutPoint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = null;
						// Paid points without a slug open LocationsActivity, paid points with a
						// slug open PaidPointActivity, and free points open FreePointActivity;
						// each receives the point as the "PointInfo" extra.
						if (info.bIsPaid == true) {
							if (info.strSlug == null || info.strSlug.length() == 0)
							{
								intent = new Intent(mContext, LocationsActivity.class);
							}
							else
							{
								intent = new Intent(mContext, PaidPointActivity.class);
							}
						} else {
							intent = new Intent(mContext, FreePointActivity.class);
						}

						intent.putExtra("PointInfo", info);
						startActivity(intent);
						mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
					}
				});
			}

			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			// The row position is used as the ID, so IDs are not stable when the list changes.
			return position;
		}

		private class ViewHolder
		{
			public LinearLayout layoutPoint;
			public TextView txtTitle;
			public TextView txtSlug;
			public TextView txtExpiration;
		}
	}
}
