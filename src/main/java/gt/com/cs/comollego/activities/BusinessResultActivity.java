/*
 * Shows one business picked from a search. initView reads the SearchResult extra, and
 * getBusinessInfoTask fetches the company record. Its callback stores the record in mCompanyInfo
 * and calls refreshPage, which fills the name, contact fields, social icons, favorite state and
 * logo. Only the first section is used: a single office opens straight in the info panel, several
 * fill the list, and tapping a row opens that office. mOfficeIdx tracks which view is up, so back
 * from a tapped office returns to the list, while back from the list closes the screen.
 */
package gt.com.cs.comollego.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.ImageUtil;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.CompanyModel;
import gt.com.cs.comollego.models.FavoriteModel;
import gt.com.cs.comollego.structures.CompanyInfo;
import gt.com.cs.comollego.structures.OfficeInfo;
import gt.com.cs.comollego.structures.SearchInfo;
import gt.com.cs.comollego.structures.SectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BusinessResultActivity extends BaseActivity implements View.OnClickListener {

    // Attributes
    private SearchInfo mSearchInfo = new SearchInfo();
    /**
     * Replaced by the server record after a successful load; until then it is a fresh instance,
     * and the click handlers read it as is.
     */
    private CompanyInfo mCompanyInfo = new CompanyInfo();
    /**
     * The section whose offices are listed and sent to the map screen; refreshPage sets it to the
     * company's first section.
     */
    private SectionInfo mSectionInfo = new SectionInfo();
    private ListView mListView = null;
    /**
     * Shows the offices of mSectionInfo when the section has more than one.
     */
    private ListAdapter mListAdapter = null;

    /**
     * -1 while the list is shown or no row has been tapped, otherwise the tapped row position.
     * activityFinish closes the screen on -1 and returns to the list otherwise. refreshPage shows
     * a lone office without setting this, so back then closes the screen directly.
     */
    private int mOfficeIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_result);

        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.txtTelephone).setOnClickListener(this);
        findViewById(R.id.txtWeb).setOnClickListener(this);
        findViewById(R.id.txtEmail).setOnClickListener(this);
        findViewById(R.id.imgFacebook).setOnClickListener(this);
        findViewById(R.id.imgTwitter).setOnClickListener(this);
        findViewById(R.id.imgYouTube).setOnClickListener(this);
        findViewById(R.id.imgPinterest).setOnClickListener(this);
        findViewById(R.id.imgWhatsApp).setOnClickListener(this);
        findViewById(R.id.imgInstagram).setOnClickListener(this);
        findViewById(R.id.txtSeeMap).setOnClickListener(this);
        findViewById(R.id.imgFavorite).setOnClickListener(this);

        mListView = (ListView)findViewById(R.id.listView);
        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
                // idx lines up with mSectionInfo.officeList because setListData copied that same
                // list in the same order.
                mOfficeIdx = idx;
                showOfficeInfo(mSectionInfo.officeList.get(idx));
            }
        });

        // Replaces the default SearchInfo. strSlug is shown as the keyword, and strID is later
        // sent as the business id.
        mSearchInfo = (SearchInfo)getIntent().getSerializableExtra("SearchResult");
        ((TextView)findViewById(R.id.txtKeyword)).setText(mSearchInfo.strSlug);

        // The favorite icon is shown only when a user ID is stored, matching the same check in
        // onClick.
        if (Global.gStrMyID.length() > 0) {
            findViewById(R.id.imgFavorite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.imgFavorite).setVisibility(View.GONE);
        }

        // Starts the load; the views are filled later by refreshPage from the success callback.
        getBusinessInfoTask();
    }

    /**
     * Fills the screen from mCompanyInfo; it is called only after a successful load.
     */
    private void refreshPage() {
        ((TextView)findViewById(R.id.txtBusinessName)).setText(mCompanyInfo.businessInfo.strName);
        ((TextView)findViewById(R.id.txtTelephone)).setText(mCompanyInfo.businessInfo.strPbx);
        ((TextView)findViewById(R.id.txtWeb)).setText(mCompanyInfo.businessInfo.strWeb);
        ((TextView)findViewById(R.id.txtEmail)).setText(mCompanyInfo.businessInfo.strEmail);

        // Each social icon is hidden when its field is null or empty, and this method never shows
        // one again.
        if (mCompanyInfo.businessInfo.strFacebook == null || mCompanyInfo.businessInfo.strFacebook.length() == 0) {
            findViewById(R.id.imgFacebook).setVisibility(View.GONE);
        }
        if (mCompanyInfo.businessInfo.strTwitter == null || mCompanyInfo.businessInfo.strTwitter.length() == 0) {
            findViewById(R.id.imgTwitter).setVisibility(View.GONE);
        }
        if (mCompanyInfo.businessInfo.strYouTube == null || mCompanyInfo.businessInfo.strYouTube.length() == 0) {
            findViewById(R.id.imgYouTube).setVisibility(View.GONE);
        }
        if (mCompanyInfo.businessInfo.strPinterest == null || mCompanyInfo.businessInfo.strPinterest.length() == 0) {
            findViewById(R.id.imgPinterest).setVisibility(View.GONE);
        }
        if (mCompanyInfo.businessInfo.strWhatsApp == null || mCompanyInfo.businessInfo.strWhatsApp.length() == 0) {
            findViewById(R.id.imgWhatsApp).setVisibility(View.GONE);
        }
        if (mCompanyInfo.businessInfo.strInstagram == null || mCompanyInfo.businessInfo.strInstagram.length() == 0) {
            findViewById(R.id.imgInstagram).setVisibility(View.GONE);
        }
        // The socials row becomes visible only after the icons without data have been hidden.
        findViewById(R.id.layoutSocials).setVisibility(View.VISIBLE);

        // Any non-zero nFavorites shows the filled icon; zero shows the empty one.
        if (mCompanyInfo.nFavorites == 0) {
            ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(R.drawable.icon_favorite_off);
        } else {
            ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(R.drawable.icon_favorite_on);
        }

        // Skipped for a null or empty logo. Otherwise the progress bar shows during loading and is
        // hidden on failure, completion or cancel, so it does not stay up.
        if (mCompanyInfo.businessInfo.strLogo != null && mCompanyInfo.businessInfo.strLogo.length() > 0) {
            ImageUtil.displayImage((ImageView)findViewById(R.id.imgLogo), mCompanyInfo.businessInfo.strLogo,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }
                    });
        }

        // Only the first section is used. With one office its details show at once; with two or
        // more the list shows; with no offices or no sections, neither panel changes.
        if (mCompanyInfo.sectionList.size() > 0) {
            mSectionInfo = mCompanyInfo.sectionList.get(0);
            if (mSectionInfo.officeList.size() == 1) {
                showOfficeInfo(mSectionInfo.officeList.get(0));
            } else if (mSectionInfo.officeList.size() > 1) {
                showOfficeList();
            }
        }
    }

    /**
     * Picks the route app from the ConfRoutes setting by exact string match. Any value other than
     * the three names checked here opens the system chooser for a geo URI.
     */
    private void openDefaultRouteApp(final OfficeInfo officeInfo) {
        String selApp = Utils.getStringSetting(mContext, "ConfRoutes");
        if (selApp.equals("Google Maps")) {
            openRouteWithGoogleMap(officeInfo.nLat, officeInfo.nLng);
        } else if (selApp.equals("Waze")) {
            if (isPackageInstalled("com.waze")) {
                // Locale.ENGLISH keeps a dot as the decimal sign. %f gives six places, so 14.6349
                // becomes 14.634900; a comma locale would write 14,634900 and break the lat,lng
                // pair.
                String url = String.format(Locale.ENGLISH, "waze://?ll=%f,%f&navigate=yes", officeInfo.nLat, officeInfo.nLng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.waze");
                startActivity(intent);
            } else {
                // When the chosen app is not installed, the user is offered the maps route or
                // cancel instead.
                showNoFindSelectedAppDialog(officeInfo.nLat, officeInfo.nLng);
            }
        } else if (selApp.equals("Uber")) {
            if (isPackageInstalled("com.ubercab")) {
                String url = String.format(Locale.ENGLISH, "uber://?client_id=YOUR_UBER_CLIENT_ID&action=setPickup&dropoff[latitude]=%f&dropoff[longitude]=%f", officeInfo.nLat, officeInfo.nLng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage("com.ubercab");
                startActivity(intent);
            } else {
                showNoFindSelectedAppDialog(officeInfo.nLat, officeInfo.nLng);
            }
        } else {
            openRouteChooseIntent(officeInfo.nLat, officeInfo.nLng);
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showNoFindSelectedAppDialog(final double nLat, final double nLng) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(getString(R.string.open_route_with))
                .setMessage(getString(R.string.select_program_you_want_to_use))
                .setPositiveButton("Google Map", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openRouteWithGoogleMap(nLat, nLng);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void openRouteWithGoogleMap(double nLat, double nLng) {
        // With the maps package present, the directions URL is bound to it through setPackage.
        // Otherwise the geo chooser is used, so any installed app that can handle the route may
        // still open it.
        if (isPackageInstalled("com.google.android.apps.maps")) {
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=d&daddr=%f,%f", nLat, nLng);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
        } else {
            openRouteChooseIntent(nLat, nLng);
        }
    }

    /**
     * A geo URI wrapped in a chooser lets the user pick any app able to show the point.
     */
    private void openRouteChooseIntent(double nLat, double nLng) {
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f", nLat, nLng);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(Intent.createChooser(intent, getString(R.string.navigation)));
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which this method turns
     * into false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds six lines in this order: name, address, telephone, schedule, custom text, custom
     * title. It then swaps the list for the info panel.
     */
    private void showOfficeInfo(final OfficeInfo officeInfo) {
        String strInfo = "";
        strInfo += officeInfo.strName;
        strInfo += "\n" + officeInfo.strAddress;
        strInfo += "\n" + officeInfo.strTelephone;
        strInfo += "\n" + officeInfo.strSchedule;
        strInfo += "\n" + officeInfo.strCustom;
        strInfo += "\n" + officeInfo.strCustomTitle;

        findViewById(R.id.layoutOfficeInfo).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.txtOfficeInfo)).setText(strInfo);

        // The listener is replaced on every call, so the route button always targets the office
        // shown last.
        findViewById(R.id.imgHowArrive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDefaultRouteApp(officeInfo);
            }
        });
    }

    /**
     * Resets mOfficeIdx so the next back press closes the screen, then reloads the adapter from
     * the current section.
     */
    private void showOfficeList() {
        mOfficeIdx = -1;
        findViewById(R.id.layoutOfficeInfo).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        mListAdapter.setListData(mSectionInfo.officeList);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void activityFinish() {
        // From the list, or from a lone office shown by refreshPage, the screen closes. From a
        // tapped office it goes back to the list.
        if (mOfficeIdx == -1) {
            finish();
            overridePendingTransition(R.anim.finish1, R.anim.finish2);
        } else {
            showOfficeList();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtBack: {
                activityFinish();
                break;
            }
            case R.id.imgFavorite: {
                // Repeats the check from initView, so nothing is sent without a stored user ID.
                if (Global.gStrMyID.length() > 0) {
                    setFavoriteTask();
                }
                break;
            }
            case R.id.txtSeeMap: {
                Intent intent = new Intent(this, LocationsActivity.class);
                // The map screen receives the whole current section under the SectionInfo key.
                intent.putExtra("SectionInfo", mSectionInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.start1, R.anim.start2);
                break;
            }
            case R.id.txtTelephone: {
                if (mCompanyInfo.businessInfo.strPbx != null && mCompanyInfo.businessInfo.strPbx.length() > 0) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mCompanyInfo.businessInfo.strPbx));
                    startActivity(intent);
                }
                break;
            }
            case R.id.txtEmail: {
                if (mCompanyInfo.businessInfo.strEmail != null && mCompanyInfo.businessInfo.strEmail.length() > 0) {
                    // A mailto URI with ACTION_SENDTO limits the chooser to mail apps. The subject
                    // and body start empty.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mCompanyInfo.businessInfo.strEmail, null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "Send email..."));
                }
                break;
            }
            case R.id.txtWeb: {
                if (mCompanyInfo.businessInfo.strWeb != null && mCompanyInfo.businessInfo.strWeb.length() > 0) {
                    String link = mCompanyInfo.businessInfo.strWeb;
                    if (!link.startsWith("http://") && !link.startsWith("https://")) {
                        link = "http://" + link;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
                break;
            }
            case R.id.imgFacebook: {
                if (mCompanyInfo.businessInfo.strFacebook != null && mCompanyInfo.businessInfo.strFacebook.length() > 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCompanyInfo.businessInfo.strFacebook)));
                }
                break;
            }
            case R.id.imgTwitter: {
                if (mCompanyInfo.businessInfo.strTwitter != null && mCompanyInfo.businessInfo.strTwitter.length() > 0) {
                    // The app URI scheme is tried first. If starting it throws, for instance
                    // because no app handles the scheme, the web profile opens instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + mCompanyInfo.businessInfo.strTwitter)));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + mCompanyInfo.businessInfo.strTwitter)));
                    }
                }
                break;
            }
            case R.id.imgYouTube: {
                if (mCompanyInfo.businessInfo.strYouTube != null && mCompanyInfo.businessInfo.strYouTube.length() > 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCompanyInfo.businessInfo.strYouTube)));
                }
                break;
            }
            case R.id.imgPinterest: {
                if (mCompanyInfo.businessInfo.strPinterest != null && mCompanyInfo.businessInfo.strPinterest.length() > 0) {
                    try {
                        // Same pattern as above: the app scheme first, then the web page if
                        // startActivity throws.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/" + mCompanyInfo.businessInfo.strPinterest)));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/" + mCompanyInfo.businessInfo.strPinterest)));
                    }
                }
                break;
            }
            case R.id.imgWhatsApp: {
                if (mCompanyInfo.businessInfo.strWhatsApp != null && mCompanyInfo.businessInfo.strWhatsApp.length() > 0) {
                    PackageManager pm = getPackageManager();
                    try {
                        // An smsto URI with the stored number, bound below to the com.whatsapp
                        // package, opens a chat in that app.
                        Intent waIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mCompanyInfo.businessInfo.strWhatsApp));
                        // Throws NameNotFoundException when the package is absent; the catch then
                        // only passes a debug message to Utils.printDebug, and nothing opens.
                        PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                        //Check if package exists or not. If not then code
                        //in catch block will be called
                        if (info != null) {
                            waIntent.setPackage("com.whatsapp");
                            startActivity(waIntent);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Utils.printDebug(mContext, "WhatsApp is not Installed.");
                    }
                }
                break;
            }
            case R.id.imgInstagram: {
                if (mCompanyInfo.businessInfo.strInstagram != null && mCompanyInfo.businessInfo.strInstagram.length() > 0) {
                    try {
                        // The _u path, bound to the app package, targets the profile inside the
                        // app. Without that app, startActivity throws ActivityNotFoundException
                        // and the web profile opens instead.
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + mCompanyInfo.businessInfo.strInstagram));
                        instagramIntent.setPackage("com.instagram.android");
                        startActivity(instagramIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + mCompanyInfo.businessInfo.strInstagram)));
                    }
                }
                break;
            }
        }
    }

    /**
     * Without a connection it returns at once, leaving the screen unfilled and showing no message.
     */
    private void getBusinessInfoTask() {
        if (!Utils.isConnectingToInternet(mContext)) {
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        // usuario is sent even when empty, that is, when no user ID is stored.
        param.put("id", mSearchInfo.strID);
        param.put("usuario", Global.gStrMyID);

        // Hidden again in both callbacks, so the dialog closes whatever the outcome.
        showProgressDialog(getString(R.string.loading));

        MyAPI myAPI = APIService.createService(MyAPI.class);
        myAPI.getCompanyInfo(param, new Callback<CompanyModel>() {

            @Override
            public void success(CompanyModel resModel, Response response) {
                hideProgressDialog();

                // nCode 0 marks success. Any other code shows the server's message with an OK
                // button that only closes the alert.
                if (resModel.nCode == 0) {
                    mCompanyInfo = resModel.companyInfo;
                    refreshPage();
                } else {
                    showAlertDialog(resModel.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

    /**
     * Sends the same request on every tap. The server's nResult decides the icon: 0 shows off, and
     * any other value shows on.
     */
    private void setFavoriteTask() {
        if (!Utils.isConnectingToInternet(mContext)) {
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("usuario", Global.gStrMyID);
        // Reads the id from the loaded company record, so this expects getBusinessInfoTask to have
        // succeeded first.
        param.put("empresaid", String.valueOf(mCompanyInfo.businessInfo.nID));

        showProgressDialog(getString(R.string.set_favorite));

        MyAPI myAPI = APIService.createService(MyAPI.class);
        myAPI.setFavorite(param, new Callback<FavoriteModel>() {
            @Override
            public void success(FavoriteModel resModel, Response response) {
                hideProgressDialog();

                if (resModel.nCode == 0) {
                    if (resModel.data.nResult == 0) {
                        ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(R.drawable.icon_favorite_off);
                    } else {
                        ((ImageView)findViewById(R.id.imgFavorite)).setImageResource(R.drawable.icon_favorite_on);
                    }
                } else {
                    showAlertDialog(resModel.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgressDialog();
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

    /**
     * Keeps its own copy of the office list. After setListData the caller must call
     * notifyDataSetChanged, as showOfficeList does.
     */
    private class ListAdapter extends BaseAdapter {

        private List<OfficeInfo> list = new ArrayList<>();

        @Override
        public int getCount() {
            return list.size();
        }

        public void setListData(List<OfficeInfo> datas) {
            // Clearing first makes repeated calls replace the rows instead of appending to them.
            list.clear();
            list.addAll(datas);
        }

        @Override
        public OfficeInfo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OfficeInfo object = getItem(i);
            ViewHolder holder;
            // Inflates a row only when no recycled view is passed in. Recycled rows reuse the
            // ViewHolder kept in their tag, which avoids another findViewById.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_office, viewGroup, false);

                holder = new ViewHolder();
                holder.txtName = (TextView)view.findViewById(R.id.txtName);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            holder.txtName.setText(object.strName);

            return view;
        }

        private class ViewHolder {
            public TextView txtName;
        }
    }
}
