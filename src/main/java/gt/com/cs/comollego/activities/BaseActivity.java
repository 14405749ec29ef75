/*
 * Supplies shared behaviour for the app's screens. A subclass sets its layout and then calls
 * commonInit, which stores the context, registers a receiver that finishes the screen on an
 * ACTION_CLOSE_ACTIVITIES broadcast, and calls the subclass's initView. Back presses go to the
 * subclass's activityFinish. onDestroy dismisses any open progress dialog and unregisters the
 * receiver. The dialog helpers build on mContext, so they work only after commonInit.
 */
package gt.com.cs.comollego.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import gt.com.cs.comollego.R;

public abstract class BaseActivity extends Activity {

    /**
     * Set to this activity by commonInit and null before then, so the dialog helpers must not run
     * earlier.
     */
    public Context mContext = null;
    /**
     * Holds the single open progress dialog, or null when none is shown.
     */
    public ProgressDialog mProgressDlg = null;

    // Attributes
    private CloseReceiver mReceiver = null;

    public abstract void initView();
    public abstract void activityFinish();

    /**
     * Must run after setContentView, since initView looks up views in the layout.
     */
    public void commonInit() {
        mContext = this;

        mReceiver = new CloseReceiver();
        registerReceiver(mReceiver, new IntentFilter("ACTION_CLOSE_ACTIVITIES"));
        initView();
    }

    @Override
    public void onBackPressed() {
        // Lets a subclass step back inside its own screen instead of always closing.
        activityFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();

        // Skipped when commonInit never ran, because then no receiver was registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    public void showProgressDialog(String msg) {
        // A second call while a dialog is open keeps the first dialog and drops the new message.
        if (mProgressDlg == null) {
            mProgressDlg = ProgressDialog.show(mContext, msg, getString(R.string.please_wait));
        }
    }

    public void hideProgressDialog() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    public void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), listener).show();
    }

    public void showConfirmDialog(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.yes), listener)
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // Puts the cursor after the last character of the existing text.
        editText.setSelection(editText.getText().toString().length());
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        // Does nothing when no view holds focus, since there is then no window token to hide the
        // keyboard from.
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void openWebUrl(String strUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strUrl));
        startActivity(intent);
    }

    /**
     * Finishes each live activity that registered it, so one broadcast closes every open screen
     * that ran commonInit.
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CLOSE_ACTIVITIES")) {
                finish();
            }
        }
    }
}
