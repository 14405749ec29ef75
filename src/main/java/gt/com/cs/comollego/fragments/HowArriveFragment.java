/*
 * Runs a keyword search and opens the screen that matches the server's answer. The search icon and
 * the keyboard's search action both call the same request routine, which sends the field text as
 * option "s" to the search API. A response with code 0 opens the business or social result screen
 * depending on the returned type. Code 1 opens the not-found screen with the typed keyword, and
 * any other code shows the server's message. Both callbacks hide the progress dialog first, then
 * stop if the fragment is no longer attached, because the reply can arrive after the user has
 * left.
 */
package gt.com.cs.comollego.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.activities.BusinessResultActivity;
import gt.com.cs.comollego.activities.NotExistActivity;
import gt.com.cs.comollego.activities.SocialResultActivity;
import gt.com.cs.comollego.apis.APIService;
import gt.com.cs.comollego.apis.MyAPI;
import gt.com.cs.comollego.global.Utils;
import gt.com.cs.comollego.models.SearchModel;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HowArriveFragment extends BaseFragment implements View.OnClickListener
{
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_how_arrive, container, false);
        commonInit();
        return mRootView;
    }

    @Override
    public void initView()
    {
	    findViewById(R.id.imgSearch).setOnClickListener(this);
        EditText editKeyword = (EditText) findViewById(R.id.editKeyword);
        editKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action is consumed here; returning false for other actions lets
                // the platform apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    searchTask();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.imgSearch)
        {
            searchTask();
        }
    }

    private void searchTask()
    {
        // When there is no connection, this method sends no request and shows no progress dialog.
        if (!Utils.isConnectingToInternet(mContext))
            return;

        EditText editKeyword = (EditText) findViewById(R.id.editKeyword);
        // Declared final so the anonymous callback can capture it and pass it to the not-found
        // screen; an empty field is still sent as an empty keyword.
        final String strKeyword = editKeyword.getText().toString();

        HashMap<String, Object> options = new HashMap<>();
        options.put("s", strKeyword);



        // The keyboard is closed before the modal progress dialog appears, so it does not stay
        // open behind the dialog.
        hideKeyboard();
        showProgressDialog(getString(R.string.search));
        APIService.createService(MyAPI.class).search(options, new Callback<SearchModel>()
        {
            @Override
            public void success(SearchModel result, Response response)
            {
                hideProgressDialog();
                // The dialog is dismissed before this check so it never outlives a detached
                // fragment; the later getString and startActivity calls need an attached fragment.
                if (!isAdded()) return;

                if (result.nCode == 0)
                {
                    // Only the type values "Empresa" and "Social" open a screen; any other value
                    // leaves the user on this screen with the dialog already closed.
                    if (result.data.strType.equals("Empresa"))
                    {
                        Intent myIntent = new Intent(mContext, BusinessResultActivity.class);
                        myIntent.putExtra("SearchResult", result.data);
                        startActivity(myIntent);
                        // overridePendingTransition is an Activity method, so mContext is an
                        // Activity here; it must follow startActivity to animate that transition.
                        mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
                    }
                    else if (result.data.strType.equals("Social"))
                    {
                        Intent myIntent = new Intent(mContext, SocialResultActivity.class);
                        myIntent.putExtra("SearchResult", result.data);
                        startActivity(myIntent);
                        mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
                    }
                }
                else if (result.nCode == 1)
                {
                    Intent intent = new Intent(mContext, NotExistActivity.class);
                    intent.putExtra("Keyword", strKeyword);
                    startActivity(intent);
                    mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
                }
                else
                {
                    // Codes other than 0 and 1 show the server-supplied text.
                    showAlertDialog(result.strMessage, null);
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                hideProgressDialog();
                if (!isAdded()) return;
                // Transport or conversion failures get a generic localized message instead of the
                // error detail.
                showAlertDialog(getString(R.string.unexpected_server_error), null);
            }
        });
    }

}
