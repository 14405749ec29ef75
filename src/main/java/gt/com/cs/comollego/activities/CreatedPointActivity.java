/*
 * Shows the slug and expiry date handed over by the point-creation screen, with buttons to open a
 * web page for that slug or to close. Closing finishes this screen and sends three broadcast
 * intents by action name, asking other screens to close or to refresh the user's point.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gt.com.cs.comollego.R;

public class CreatedPointActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_point);
        commonInit();
    }

    @Override
    public void initView() {
        findViewById(R.id.txtCreateImage).setOnClickListener(this);
        findViewById(R.id.txtClose).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtSlug)).setText(getIntent().getStringExtra("Slug"));
        ((TextView) findViewById(R.id.txtPointValid)).setText(getString(R.string.your_free_comollego_point_is_valid_until) + " " + getIntent().getStringExtra("Date"));
    }

    @Override
    public void activityFinish() {
        finish();
        overridePendingTransition(R.anim.finish1, R.anim.finish2);
        // These are sent after finish() is called; the sends still run because finish only
        // schedules the activity's end.
        sendBroadcast(new Intent("ACTION_CLOSE_ACTIVITIES"));
        sendBroadcast(new Intent("ACTION_CLOSE_LOCATIONS"));
        sendBroadcast(new Intent("ACTION_REFRESH_MY_POINT"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCreateImage:
                // The slug from the intent fills the name query parameter through String.format.
                openWebUrl(String.format("http://app-site.example/crear/nick.php?name=%s", getIntent().getStringExtra("Slug")));
                break;

            case R.id.txtClose:
                activityFinish();
                break;
        }
    }
}
