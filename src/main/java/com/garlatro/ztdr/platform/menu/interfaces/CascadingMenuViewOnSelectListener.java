/*
 * Callback that receives the MenuItem chosen in the cascading menu.
 */
package com.garlatro.ztdr.platform.menu.interfaces;

import com.garlatro.ztdr.platform.menu.entity.MenuItem;

public interface CascadingMenuViewOnSelectListener {
	public void getValue(MenuItem item);
}
