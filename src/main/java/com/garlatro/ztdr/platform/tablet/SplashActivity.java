/*
 * Splash screen that waits 50 ms, starts the frame animation of the splash image, and 1000 ms
 * later opens the login screen through LoginActivity.launch and finishes itself, about 1.05
 * seconds in all. It also reads the stored "tag" preference into a static field and looks up its
 * own package info. If that lookup throws NameNotFoundException, no timers are posted and the
 * splash stays on screen.
 */
package com.garlatro.ztdr.platform.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.garlatro.ztdr.platform.R;

public class SplashActivity extends Activity {
    private final String DEBUG_TAG = "SplashscreenActivity";
    private SharedPreferences.Editor share;
    private final static String global_variable = "global_variable";
    private static String TAG;
    private SharedPreferences preferences;
    private AnimationDrawable splashDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        share = getSharedPreferences(global_variable, Context.MODE_PRIVATE).edit();
        preferences = getSharedPreferences(global_variable, Context.MODE_PRIVATE);
        // Static, so the value outlives this activity instance; it is an empty string when no
        // "tag" was ever stored.
        TAG = preferences.getString("tag", "");
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
            // The delay moves the view lookup and animation start until after onCreate returns.
            // The image's drawable must be an AnimationDrawable, or the cast fails.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ImageView splashImgView = (ImageView) findViewById(R.id.splash_anim);
                    splashDrawable = (AnimationDrawable) splashImgView.getDrawable();
                    splashDrawable.start();
                    // The nested delay is counted from when the animation starts, not from
                    // onCreate.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LoginActivity.launch(SplashActivity.this);
                            finish();
                        }
                    }, 1000);
                }
            }, 50);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
