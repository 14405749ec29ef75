/*
 * Shared base for the app's screens. A subclass inflates its layout into mRootView and then calls
 * commonInit, which caches the hosting MainActivity in mContext and calls the subclass's initView.
 * The helpers for view lookup, progress and alert dialogs, and hiding the keyboard all depend on
 * those two fields. They therefore work only after commonInit has run.
 */
package gt.com.cs.comollego.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.activities.MainActivity;

public abstract class BaseFragment extends Fragment {

    public MainActivity mContext = null;
    public ProgressDialog mProgressDlg = null;
    public View mRootView = null;

    public abstract void initView();

    /**
     * Common initializing method
     */
    public void commonInit() {
        // The cast assumes the fragment is attached to a MainActivity; any other host throws a
        // ClassCastException.
        mContext = (MainActivity) getActivity();
        this.initView();
    }

    /**
     * Function to find view by id
     */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void showProgressDialog(String strMessage) {
        // Only one progress dialog exists at a time. A second call while one is showing is
        // ignored, message included, until hideProgressDialog clears the field.
        if (mProgressDlg == null) {
            mProgressDlg = ProgressDialog.show(mContext, strMessage, getString(R.string
                    .please_wait));
        }
    }

    public void hideProgressDialog() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    public void showAlertDialog(String strMsg, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(strMsg)
                .setPositiveButton(getString(R.string.ok), listener)
                .show();
    }

    public void showConfirmDialog(String strMsg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(strMsg)
                .setPositiveButton(getString(R.string.yes), listener)
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext
                .INPUT_METHOD_SERVICE);
        View focusedView = mContext.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
