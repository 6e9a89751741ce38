package com.garlatro.ztdr.platform;

import android.os.Bundle;

import com.garlatro.ztdr.platform.util.BaseActivity;

/**
 * Screen that only shows the activity_low_main layout and holds no logic of its own.
 */
public class LowMainActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_main);
	}
}
