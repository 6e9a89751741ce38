/*
 * Sets a role, a department code and a five-node department list in UIUtils, then drives the
 * filter widgets that the list screens open from their title button. It checks the department tree
 * popup, the drop-down edit backed by UIUtils.ratioArray and the date dialogs. Results are read
 * from the EditText shown and from private fields of the activity, reached through reflection.
 * Each test taps the title's right button first, because the filter fields are read only after
 * that.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** The filter widgets list screens share: department tree popup, drop-down edit, date picker. */
public class ListFilterTest extends AppTestBase {

	/**
	 * Runs before each test. Each FileBean holds id, parent id, name and code, so the nodes form
	 * the chain 党委 → 生产技术部 → 一车间 → 一班组, with 综合办公室 as a second child of 党委.
	 */
	@Before
	public void session() {
		UIUtils.setRoleCode("xtgly");
		UIUtils.setUserDeptCode("001");
		// as the home page builds it from api/Depart/GetList
		UIUtils.mDatas = new ArrayList<FileBean>(Arrays.asList(new FileBean(1, 0, "党委", "001"),
				new FileBean(2, 1, "综合办公室", "001001"), new FileBean(3, 1, "生产技术部", "001002"),
				new FileBean(4, 3, "一车间", "001002001"), new FileBean(5, 4, "一班组", "001002001001")));
	}

	/**
	 * Reads a private field of the concrete class by reflection. Only fields declared on that
	 * exact class are found, not inherited ones.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Lists the names of the visible tree rows in adapter order. Collapsed children do not appear
	 * in this list.
	 */
	private static List<String> rows(ListView tree) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			out.add(((Node) tree.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	@Test
	public void deptTreeTapPicksLeavesOnlyLongPressPicksAny() throws Exception {
		MeetingSituationListActivity a = Robolectric.buildActivity(MeetingSituationListActivity.class).setup().get();
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		EditText dept = (EditText) a.findViewById(R.id.DeptName);
		touch(dept);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView tree = (ListView) popup.getContentView().findViewById(R.id.orgdept_listview);
		assertTrue(popup.isShowing());
		// two levels open at first
		assertEquals(Arrays.asList("党委", "综合办公室", "生产技术部", "一车间"), rows(tree));
		// Row 3 is 一车间, which has a child. Tapping it expands the node to show 一班组, but leaves the
		// popup open and the field empty.
		tree.performItemClick(null, 3, 3);
		assertEquals(Arrays.asList("党委", "综合办公室", "生产技术部", "一车间", "一班组"), rows(tree));
		assertTrue(popup.isShowing());
		assertEquals("", dept.getText().toString());
		// Row 4, 一班组, has no children. Tapping it picks the node, closes the popup and stores its
		// code in DeptId.
		tree.performItemClick(null, 4, 4);
		assertFalse(popup.isShowing());
		assertEquals("一班组", dept.getText().toString());
		assertEquals("001002001001", field(a, "DeptId"));

		touch(dept);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tree = (ListView) popup.getContentView().findViewById(R.id.orgdept_listview);
		// Long-pressing row 2 picks 生产技术部, even though it has children. The listener is called
		// directly, because the row View is not needed.
		tree.getOnItemLongClickListener().onItemLongClick(tree, null, 2, 2);
		assertFalse(popup.isShowing());
		assertEquals("生产技术部", dept.getText().toString());
		assertEquals("001002", field(a, "DeptId"));
	}

	@Test
	public void dropEditShowsItemsAndHandsThePickedIdToTheScreen() throws Exception {
		// Each entry has an ID and a Name. The drop-down shows the Name, and the screen keeps the
		// ID.
		UIUtils.ratioArray = new JSONArray("[{ID:-1,Name:全部},{ID:100,Name:100%},{ID:60,Name:60%~99%},{ID:30,Name:0~59%}]");
		BranchInformationListActivity a = Robolectric.buildActivity(BranchInformationListActivity.class).setup().get();
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		EditText rate = (EditText) a.findViewById(R.id.rate);
		rate.performClick();
		ListPopupWindow drop = ShadowListPopupWindow.getLatestListPopupWindow();
		assertTrue(drop.isShowing());
		ListView items = drop.getListView();
		assertEquals(4, items.getAdapter().getCount());
		// Builds the row view for position 2 and collects its texts. The single text must be that
		// entry's Name.
		assertEquals("[60%~99%]", texts(items.getAdapter().getView(2, null, items)).toString());
		drop.performItemClick(2);
		assertFalse(drop.isShowing());
		assertEquals("60%~99%", rate.getText().toString());
		// Picking position 2 writes its Name into the field and the matching ID, 60, into the
		// private field rated.
		assertEquals(60, field(a, "rated"));
	}

	/**
	 * Walks the tree depth first in child order. It does not descend into a view that already
	 * matches the type.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return out;
	}

	/**
	 * Touches the field and expects an AlertDialog to be the latest dialog shown.
	 */
	private static AlertDialog pickerOf(EditText field) {
		touch(field);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Idling the main looper runs any work posted by the positive button before the field is read.
	 */
	private static void confirm(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void datePickerWritesDayOrMonthAsTheScreenSendsIt() {
		MeetingSituationListActivity day = Robolectric.buildActivity(MeetingSituationListActivity.class).setup().get();
		day.findViewById(R.id.ivTitleBtnRigh).performClick();
		EditText begin = (EditText) day.findViewById(R.id.BeginDate);
		AlertDialog d = pickerOf(begin);
		// DatePicker months are zero-based. So updateDate(2024, 2, 5) means 5 March, and the field
		// reads "2024-03-05".
		find(d.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2024, 2, 5);
		confirm(d);
		assertEquals("2024-03-05", begin.getText().toString());

		// the meeting-rate screen filters by month
		BranchInformationListActivity month = Robolectric.buildActivity(BranchInformationListActivity.class).setup().get();
		month.findViewById(R.id.ivTitleBtnRigh).performClick();
		begin = (EditText) month.findViewById(R.id.BeginDate);
		d = pickerOf(begin);
		// The month dialog holds two NumberPickers, year then month. Here the month value is used
		// as is: 11 gives "2023-11".
		List<NumberPicker> yearMonth = find(d.getWindow().getDecorView(), NumberPicker.class);
		yearMonth.get(0).setValue(2023);
		yearMonth.get(1).setValue(11);
		confirm(d);
		assertEquals("2023-11", begin.getText().toString());
	}
}
