package com.garlatro.ztdr.platform.learningdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J45: the learning menu opens the own list (isFlag 0) and the shared list (isFlag 1). */
public class LearningDataGridviewActivityTest extends AppTestBase {

	@Test
	public void cellsOpenTheTwoLists() {
		LearningDataGridviewActivity a = Robolectric.buildActivity(LearningDataGridviewActivity.class).setup().get();
		GridView g = (GridView) a.findViewById(R.id.gridview);
		String[] labels = { "我的资料库", "学习资料库" };
		for (int pos = 0; pos < 2; pos++) {
			assertEquals(labels[pos], ((Map<?, ?>) g.getAdapter().getItem(pos)).get("ItemText"));
			g.performItemClick(g.getChildAt(pos), pos, pos);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(LearningDataListActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(pos, i.getIntExtra("isFlag", -1));
		}
	}
}
