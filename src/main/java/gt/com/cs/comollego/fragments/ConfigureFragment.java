/*
 * Shows the settings screen: the chosen country and routes, login or logout controls, and a
 * password-reset link. initView binds the listeners, uses a non-empty Global.gStrMyID to decide
 * which login area to show, and fills the two setting labels. onResume fills those labels again,
 * so values changed in ConfigureActivity appear on return. Logging out blanks the stored identity,
 * then finishes the activity and restarts at DispatchActivity.
 */
package gt.com.cs.comollego.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.activities.ConfigureActivity;
import gt.com.cs.comollego.activities.DispatchActivity;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;

public class ConfigureFragment extends BaseFragment implements View.OnClickListener {

    // Life Cycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshConfs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_configure, container, false);

        // Common initialization.
        this.commonInit();
        return mRootView;
    }

    // Override BaseFragment Methods

    @Override
    public void initView() {
        findViewById(R.id.layoutCountry).setOnClickListener(this);
        findViewById(R.id.layoutRoutes).setOnClickListener(this);
        findViewById(R.id.txtLogin).setOnClickListener(this);
        findViewById(R.id.txtLogout).setOnClickListener(this);
        findViewById(R.id.txtChangePassword).setOnClickListener(this);

        // A non-empty user ID counts as logged in. In that case the login link is hidden and the
        // name and the MyEmail setting are shown on two lines; otherwise the whole logout block is
        // hidden.
        if (Global.gStrMyID.length() > 0) {
            findViewById(R.id.txtLogin).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtUserName)).setText(Global.gStrMyName + "\n" + Utils
                    .getStringSetting(mContext, "MyEmail"));
        } else {
            findViewById(R.id.layoutLogout).setVisibility(View.GONE);
        }
        this.refreshConfs();
    }

    private void refreshConfs() {
        ((TextView) findViewById(R.id.txtCountry)).setText(Utils.getStringSetting(mContext,
                "ConfCountry"));
        ((TextView) findViewById(R.id.txtRoutes)).setText(Utils.getStringSetting(mContext,
                "ConfRoutes"));
    }

    /**
     * IsRoutes is true when the routes row is tapped and false for the country row.
     */
    private void gotoConfigureActivity(boolean isRoutes) {
        Intent intent = new Intent(mContext, ConfigureActivity.class);
        intent.putExtra("IsRoutes", isRoutes);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutCountry:
                this.gotoConfigureActivity(false);
                break;
            case R.id.layoutRoutes:
                this.gotoConfigureActivity(true);
                break;
            case R.id.txtLogin:
                // The current activity finishes before DispatchActivity starts, so Back does not
                // return to it.
                mContext.finish();
                startActivity(new Intent(mContext, DispatchActivity.class));
                break;
            case R.id.txtLogout:
                this.showConfirmDialog(getString(R.string.logout_confirm), new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Both the in-memory Global fields and the saved MyID and MyName settings
                        // are blanked, while MyEmail is left as it is.
                        Global.gStrMyID = "";
                        Global.gStrMyName = "";
                        Utils.setStringSetting(mContext, "MyID", "");
                        Utils.setStringSetting(mContext, "MyName", "");
                        Global.gFragIdx = 0;

                        mContext.finish();
                        startActivity(new Intent(mContext, DispatchActivity.class));
                    }
                });
                break;
            case R.id.txtChangePassword:
                // Password changes happen on the website, and this opens the reset page in an
                // external app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://admin.routefinder.example/password/email"));
                startActivity(intent);
                break;
        }
    }
}
