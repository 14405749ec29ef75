/*
 * Shows the splash layout for one second, or until the user lifts a finger, then opens
 * MainActivity when a user ID and name are both stored and DispatchActivity otherwise. onCreate
 * starts crash reporting before setting the layout. initView sets up the global image loader and
 * schedules splashThread, and both the timer and the touch lead to gotoNextActivity.
 */
package gt.com.cs.comollego.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gt.com.cs.comollego.R;
import gt.com.cs.comollego.global.Global;
import gt.com.cs.comollego.global.Utils;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends BaseActivity {

    private Handler        mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);

        commonInit();
    }

    @Override
    public void initView() {

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);


        mHandler.postDelayed(splashThread, 1000);


    }


    /**
     * Does nothing on this screen; leaving happens only through gotoNextActivity.
     */
    @Override
    public void activityFinish() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            gotoNextActivity();
        }
        return false;
    }

    private void gotoNextActivity(){
        // Stops a second call: once finish() has run, a later timer tick or touch returns here, so
        // only one next activity starts.
        if(isFinishing()) return;
        // Cancels the pending timer when a touch arrives first.
        mHandler.removeCallbacks(splashThread);
        finish();

        // Copies the stored login into Global for later screens; either value being empty sends
        // the user to DispatchActivity.
        Global.gStrMyID = Utils.getStringSetting(mContext, "MyID");
        Global.gStrMyName = Utils.getStringSetting(mContext, "MyName");

        if(Global.gStrMyID.length() > 0 && Global.gStrMyName.length() > 0){
            startActivity(new Intent(this, MainActivity.class));
        }else {
            startActivity(new Intent(this, DispatchActivity.class));
        }
    }

    Runnable splashThread = new Runnable() {
        @Override
        public void run() {
            gotoNextActivity();
        }
    };
}
