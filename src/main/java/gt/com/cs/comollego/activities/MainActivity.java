/*
 * Hosts the app's five main sections in one content frame, switched from a navigation drawer.
 * Three parallel arrays give each drawer row its title and its normal and selected icons, so a
 * row's position is both its array index and the section number that replaceFragment maps to a
 * fragment. The shared Global.gFragIdx records the current section. It picks the section shown on
 * creation, is updated on every switch, and is read by the adapter to highlight the selected row.
 * Back closes an open drawer first; otherwise exiting needs two presses within
 * BACK_PRESS_TIME_INTERVAL.
 */
package gt.com.cs.comollego.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.fragments.AboutFragment;
import gt.com.cs.comollego.fragments.BaseFragment;
import gt.com.cs.comollego.fragments.ConfigureFragment;
import gt.com.cs.comollego.fragments.FavoritesFragment;
import gt.com.cs.comollego.fragments.HowArriveFragment;
import gt.com.cs.comollego.fragments.MyPointFragment;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	/**
	 * In milliseconds, compared with differences of System.currentTimeMillis.
	 */
	private static final long BACK_PRESS_TIME_INTERVAL = 3000;
	/**
	 * Order must match the icon arrays and the position cases in replaceFragment; all three arrays
	 * hold five entries.
	 */
	private static final String[] TITLE_ARRAY = new String[]{"C\u00f3moLlego", "Favoritos", "Mis Puntos", "Configurar", "Acerca de"};
	private static final int[] MENU_NORMAL_RES_IDS = new int[] {R.drawable.icon_menu1_normal, R.drawable.icon_menu2_normal, R.drawable.icon_menu3_normal, R.drawable.icon_menu4_normal, R.drawable.icon_menu5_normal};
	private static final int[] MENU_SELECTED_RES_IDS = new int[] {R.drawable.icon_menu1_selected, R.drawable.icon_menu2_selected, R.drawable.icon_menu3_selected, R.drawable.icon_menu4_selected, R.drawable.icon_menu5_selected};

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * never exits.
	 */
	private long mPrevBackPressed = 0;
	private ListView mListView = null;
	private List<MenuInfo> mMenuList = new ArrayList<MenuInfo>();
	private DrawerLayout mDrawerLayout = null;
	private ActionBarDrawerToggle mDrawerToggle = null;
	private MenuAdapter mMenuAdapter = null;
	/**
	 * Title put back by the drawer callbacks, and kept in step with the chosen section by
	 * setActionBarTitle.
	 */
	private CharSequence mStrTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mStrTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mListView = (ListView) findViewById(R.id.listView);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		for (String strTitle : TITLE_ARRAY)
		{
			mMenuList.add(new MenuInfo(strTitle));
		}

		mMenuAdapter = new MenuAdapter();
		mMenuAdapter.setListData(mMenuList);
		mListView.setAdapter(mMenuAdapter);

		mListView.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mStrTitle);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mStrTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Opens the section stored in Global.gFragIdx rather than always the first, so the last
		// chosen section is shown again while Global still holds it.
		selectItem(Global.gFragIdx);
	}

	private void selectItem(int pos)
	{
		replaceFragment(pos);
	}

	/**
	 * Positions outside 0 to 4 create no fragment, so index, title and highlight stay unchanged,
	 * but the drawer is still closed.
	 */
	public void replaceFragment(int nPos)
	{
		BaseFragment frag = null;

		if (nPos == 0)
		{
			frag = new HowArriveFragment();
		}
		else if (nPos == 1)
		{
			frag = new FavoritesFragment();
		}
		else if (nPos == 2)
		{
			frag = new MyPointFragment();
		}
		else if (nPos == 3)
		{
			frag = new ConfigureFragment();
		}
		else if (nPos == 4)
		{
			frag = new AboutFragment();
		}

		if (frag != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, frag);
			ft.addToBackStack(null);
			ft.commit();

			// The index is set before notifyDataSetChanged because getView reads it to decide
			// which row is highlighted.
			Global.gFragIdx = nPos;
			setActionBarTitle(mMenuList.get(nPos).strMenuTitle);
			mMenuAdapter.notifyDataSetChanged();
		}
		mDrawerLayout.closeDrawer(mListView);
	}


	public void setActionBarTitle(String strTitle)
	{
		mStrTitle = strTitle;
		getSupportActionBar().setTitle(strTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's actual state once the activity has been
		// restored.
		mDrawerToggle.syncState();
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mListView))
		{
			mDrawerLayout.closeDrawer(mListView);
		}
		else if ((System.currentTimeMillis() - mPrevBackPressed) < BACK_PRESS_TIME_INTERVAL)
		{
			// For example, a press at t=10000 shows the hint. A second press at 12500 gives 2500 <
			// 3000 and lands here. One at 13500 gives 3500, shows the hint again and restarts the
			// window.
			finish();
		}
		else
		{
			Utils.printDebug(this, getString(R.string.press_again_to_exit));
			mPrevBackPressed = System.currentTimeMillis();
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			selectItem(position);
		}
	}

	private class MenuInfo {
		public String strMenuTitle = "";

		public MenuInfo(String strTitle)
		{
			strMenuTitle = strTitle;
		}
	}

	private class MenuAdapter extends BaseAdapter {

		private List<MenuInfo> list = new ArrayList<MenuInfo>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		public void setListData(List<MenuInfo> list)
		{
			// Keeps the caller's list rather than a copy, so changes to mMenuList show after
			// notifyDataSetChanged.
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			// Positions beyond the list get the recycled view back unchanged.
			if (position >= this.getCount()) return convertView;

			ViewHolder holder = null;
			final MenuInfo info = list.get(position);

			// Rows are inflated once and then recycled, with the ViewHolder caching the text view
			// so later calls skip the lookup.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.row_menu, viewGroup, false);
				holder = new ViewHolder();
				holder.txtMenu = (TextView) convertView.findViewById(R.id.txtMenu);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			int nCurrentPos = Global.gFragIdx;
			if (position == nCurrentPos)
			{
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_bg_selected_color));
				// Position indexes the icon arrays directly, so the menu list must not be longer
				// than they are.
				holder.txtMenu.setCompoundDrawablesWithIntrinsicBounds(MENU_SELECTED_RES_IDS[position], 0, 0, 0);
			}
			else
			{
				convertView.setBackgroundColor(getResources().getColor(R.color.menu_bg_normal_color));
				holder.txtMenu.setCompoundDrawablesWithIntrinsicBounds(MENU_NORMAL_RES_IDS[position], 0, 0, 0);
			}

			holder.txtMenu.setText(info.strMenuTitle);
			return convertView;
		}

		private class ViewHolder
		{
			public TextView txtMenu;
		}
	}
}
