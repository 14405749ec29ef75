/*
 * Shows a static screen whose only control, txtClose, closes it. onCreate sets the layout before
 * commonInit so that initView can find that view.
 */
package gt.com.cs.comollego.activities;

import android.os.Bundle;
import android.view.View;

import gt.com.cs.comollego.R;

public class AdvantageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advantage);

        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtClose).setOnClickListener(this);
    }

    @Override
    public void activityFinish() {
        finish();
        // Plays the finish1/finish2 animations instead of the default; back presses also arrive
        // here through BaseActivity.onBackPressed.
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.txtClose: {
                activityFinish();
                break;
            }
        }
    }
}
