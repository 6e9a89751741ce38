/*
 * Shows the system-manager screen by adding a new SystemManagerFragment over the activity's
 * content view, but only on a first launch.
 */
package com.garlatro.ztdr.platform.phone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.ui.SystemManagerFragment;
import com.garlatro.ztdr.platform.util.BaseActivity;

public class SystemManagerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return; // 重建时片段已由系统恢复
		}
		Fragment fragment = SystemManagerFragment.newInstance();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_out,
                R.anim.slide_left_in);
		transaction.add(android.R.id.content, fragment);
		transaction.commit();
		// Runs the add at once instead of on a later main-loop pass, so the fragment is attached
		// when onCreate returns.
		fm.executePendingTransactions();
	}

}
