/*
 * Shows the about screen: a version label and six tappable links. onCreateView inflates the layout
 * and then runs the base class's commonInit, which sets mContext before calling initView. As a
 * result, the listeners and version text are wired only after the root view exists. One onClick
 * switch routes every tap: four links open in an external app through ACTION_VIEW, and the
 * tutorial and FAQ pages open inside WebViewActivity.
 */
package gt.com.cs.comollego.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.activities.WebViewActivity;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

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
        // mRootView must be set before commonInit runs, because initView looks up every view
        // through it.
        mRootView = inflater.inflate(R.layout.fragment_about, container, false);

        // Common initialization.
        this.commonInit();
        return mRootView;
    }

    // Override Base methods

    @Override
    public void initView() {
        findViewById(R.id.txtFollowUsOnTwitter).setOnClickListener(this);
        findViewById(R.id.txtGiveUsLikeOnFacebook).setOnClickListener(this);
        findViewById(R.id.txtVisitUsOnYoutube).setOnClickListener(this);
        findViewById(R.id.txtOurWeb).setOnClickListener(this);
        findViewById(R.id.txtTutorial).setOnClickListener(this);
        findViewById(R.id.txtFrequentQuestions).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtVersion)).setText(String.format("%s %s (%d)",
                getString(R.string.version), "1.0.1", 28));
    }

    private void openWebUrl(String strUrl) {
        // ACTION_VIEW with the parsed URI leaves it to the system to pick the app that opens the
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strUrl));
        startActivity(intent);
    }

    private void gotoWebViewActivity(String strUrl) {
        // Passes the URL as the WebUrl extra and plays the start1/start2 transition. This relies
        // on mContext, which commonInit has already set.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("WebUrl", strUrl);
        startActivity(intent);
        mContext.overridePendingTransition(R.anim.start1, R.anim.start2);
    }

    @Override
    public void onClick(View view) {
        // IDs not listed here fall through and do nothing.
        switch (view.getId()) {
            case R.id.txtFollowUsOnTwitter:
                this.openWebUrl("https://twitter.com/routefinderapp");
                break;
            case R.id.txtGiveUsLikeOnFacebook:
                this.openWebUrl("https://www.facebook.com/routefinder");
                break;
            case R.id.txtVisitUsOnYoutube:
                this.openWebUrl("https://www.youtube.com/channel/SAMPLE_CHANNEL_ID");
                break;
            case R.id.txtOurWeb:
                this.openWebUrl("http://routefinder.example");
                break;
            case R.id.txtTutorial:
                this.gotoWebViewActivity("http://routefinder.example/index.php/tutorial");
                break;
            case R.id.txtFrequentQuestions:
                this.gotoWebViewActivity("http://routefinder.example/index.php/faq");
                break;
        }
    }
}
