/*
 * Shows a not-found screen that echoes the Keyword string extra from the launching intent. Both
 * controls only close it with the finish animation, returning to the previous screen.
 */
package gt.com.cs.comollego.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gt.com.cs.comollego.R;

public class NotExistActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_exist);
        commonInit();
    }
    @Override
    public void initView() {
        findViewById(R.id.txtBack).setOnClickListener(this);
        findViewById(R.id.txtTryAgain).setOnClickListener(this);

        String strKeyword = getIntent().getStringExtra("Keyword");
        ((TextView)findViewById(R.id.txtKeyword)).setText(strKeyword);
    }
    @Override
    public void activityFinish() {
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtBack:
            // Try again runs no search of its own: it falls through to the same close as back.
            case R.id.txtTryAgain:
                activityFinish();
                break;
            default:
                break;
        }
    }
}
