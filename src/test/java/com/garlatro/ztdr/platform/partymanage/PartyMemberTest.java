/*
 * Robolectric tests of the party-member list and member form, plus static helpers that
 * PartyFeeTest imports as well. rows reads each data row through the adapter wrapped by the list's
 * HeaderViewListAdapter; names, the filters and the assertions all build on it. The form test
 * fills every field, uploads a photo, picks a branch through a separate screen and saves. It then
 * checks the stored server row, reopens the record from the list and saves a change. The new
 * member is deleted in a finally block.
 */
package com.garlatro.ztdr.platform.partymanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J15, J16: the member list and the member form with its photo. */
public class PartyMemberTest extends AppTestBase {

	/** The texts of each row the list's own adapter holds. */
	static List<List<String>> rows(ListView l) {
		// The cast requires the list to carry header or footer views. Unwrapping makes index 0 the
		// first data row, while performItemClick positions count the header, hence i + 1 further
		// down.
		ListAdapter a = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each index, and texts
			// collects that row's strings.
			out.add(texts(a.getView(i, null, l)));
		}
		return out;
	}

	/**
	 * The first text of a row is taken as the member's name.
	 */
	static List<String> names(ListView l) {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(l)) {
			out.add(row.get(0));
		}
		return out;
	}

	/**
	 * Depth-first search: v itself if it matches, else the first match among its children in
	 * order, else null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The ViewGroup check sits in the loop condition, so a plain view ends the loop before any
		// cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Picks the department named in the tree popup the screen has just opened. */
	static void pickDept(String name) {
		// The tree is read from the popup the application showed last, so the screen must have
		// just opened it.
		ListView tree = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.orgdept_listview);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// Each item is a tree Node. The loop does not stop at a match, so every node with that
			// name is clicked.
			if (name.equals(((com.zhy.tree.bean.Node) tree.getAdapter().getItem(i)).getName())) {
				tree.performItemClick(null, i, i);
			}
		}
	}

	/** From the log-in to the member list: 支部信息 → 党员管理. */
	static PartyManagementListActivity memberList(String user, String pwd) throws Exception {
		Activity home = login(user, pwd);
		home.findViewById(R.id.home_btn_zbxx).performClick();
		Activity menu = follow(home);
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// Position 1 is the second entry of the branch-information menu.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		return (PartyManagementListActivity) follow(menu);
	}

	/**
	 * filter opens the search panel, types into Name and queries. An empty name drops the name
	 * condition.
	 */
	private static void filter(Activity a, String name) {
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		((EditText) a.findViewById(R.id.Name)).setText(name);
		a.findViewById(R.id.select).performClick();
	}

	@Test
	public void listNarrowsByNameDepartmentAndBranchAndPages() throws Exception {
		PartyManagementListActivity a = memberList("xtgly", "Admin2024");
		ListView list = a.list;
		waitFor(() -> names(list).containsAll(Arrays.asList("张红", "赵敏", "刘强", "孙伟")));
		// A row's texts are name, post and branch, in that order.
		assertEquals(Arrays.asList("刘强", "支部书记", "第二党支部"), rows(list).get(names(list).indexOf("刘强")));

		filter(a, "赵");
		waitFor(() -> names(list).equals(Arrays.asList("赵敏")));

		// the branch picker (J13) answers ID and Name
		filter(a, "");
		a.findViewById(R.id.MutilBranchSelect).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		// The branch picker must be started with DeptCode 001.
		assertEquals("001", picker.getStringExtra("DeptCode"));
		// The picker's answer is simulated with ID 2 and Name 第二党支部, and BranchName must show the
		// name.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("ID", 2).putExtra("Name", "第二党支部"));
		assertEquals("第二党支部", ((EditText) a.findViewById(R.id.BranchName)).getText().toString());
		a.findViewById(R.id.select).performClick();
		waitFor(() -> names(list).equals(Arrays.asList("刘强", "孙伟")));

		// a department clears the branch
		waitFor(() -> UIUtils.mDatas != null && UIUtils.mDatas.size() == 3);
		touch(a.findViewById(R.id.DeptName));
		pickDept("综合办公室");
		// Picking a department must empty BranchName, so the query filters by department alone.
		assertEquals("", ((EditText) a.findViewById(R.id.BranchName)).getText().toString());
		a.findViewById(R.id.select).performClick();
		waitFor(() -> names(list).containsAll(Arrays.asList("张红", "赵敏")) && !names(list).contains("刘强"));

		// pages of one
		java.lang.reflect.Field size = com.garlatro.ztdr.platform.util.BaseActivity.class.getDeclaredField("pageSize");
		size.setAccessible(true);
		size.set(a, 1);
		a.firstPage();
		waitFor(() -> names(list).equals(Arrays.asList("张红")));
		a.onLoadMore();
		waitFor(() -> names(list).equals(Arrays.asList("赵敏")));
		// a new search from the second page starts again from the first
		filter(a, "张");
		waitFor(() -> names(list).equals(Arrays.asList("张红")));
	}

	/**
	 * Clicks save, waits for the form to finish, then checks the success toast.
	 */
	private static void saveAndWait(PartyFormActivity form) throws Exception {
		form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newMemberWithPhotoSurvivesBranchPickAndReopens() throws Exception {
		PartyManagementListActivity list = memberList("bumen", "Depart2024");
		// bumen's department tree holds a single department.
		waitFor(() -> names(list.list).contains("张红") && UIUtils.mDatas.size() == 1);
		list.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		PartyFormActivity form = (PartyFormActivity) follow(list);

		((EditText) form.findViewById(R.id.MemberName)).setText("周测试");
		touch(form.findViewById(R.id.JoinDate));
		AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
		// Month 6 is July, so the stored JoinDate is 2021-07-01.
		find(date.getWindow().getDecorView(), DatePicker.class).updateDate(2021, 6, 1);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		form.findViewById(R.id.DepartSelect).performClick();
		pickDept("综合办公室");
		((EditText) form.findViewById(R.id.Position)).setText("组织委员");
		((EditText) form.findViewById(R.id.Domicile)).setText("上海市");
		((EditText) form.findViewById(R.id.Phone)).setText("13900000001");
		((EditText) form.findViewById(R.id.CardID)).setText("310101199501010011");
		// women and yes appear as Gender 1 and Committee 1 at the end of the expected string.
		form.findViewById(R.id.women).performClick();
		form.findViewById(R.id.yes).performClick();

		// the photo from the picture picker is uploaded at once
		File photo = File.createTempFile("member", ".png");
		// A 37×23 PNG; its width of 37 is checked later to show the reopened form loaded this same
		// image.
		ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", photo);
		form.findViewById(R.id.upload_photo).performClick();
		bottomMenu().findViewById(R.id.local_pic_btn).performClick();
		Intent pictures = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(pictures, Activity.RESULT_OK, new Intent().putExtra("file_chooser_url", photo.getPath()));
		// The upload is done when UIUtils.PhontoUrl holds a server path under /files/up/. It is
		// copied now because the branch picker clears it.
		waitFor(() -> UIUtils.PhontoUrl.startsWith("/files/up/"));
		String url = UIUtils.PhontoUrl;

		// the branch picker is a screen of its own, whose creation clears the shared photo path
		form.findViewById(R.id.MutilBranchSelect).performClick();
		Activity picker = follow(form);
		// The result goes back against the picker's own intent, with ID 3 and Name 第三党支部.
		shadowOf(form).receiveResult(picker.getIntent(), Activity.RESULT_OK,
				new Intent().putExtra("ID", 3).putExtra("Name", "第三党支部"));
		saveAndWait(form);

		// The loop keeps the last member named 周测试.
		JSONObject row = null;
		for (JSONObject m : server.rows("members")) {
			row = "周测试".equals(m.getString("MemberName")) ? m : row;
		}
		try {
			assertEquals(url, row.getString("PhotoUrl"));
			// The bytes the server stored under the photo URL must equal the file picked.
			assertArrayEquals(Files.readAllBytes(photo.toPath()), server.stored(url));
			assertEquals("2021-07-01|001001|综合办公室|3|第三党支部|组织委员|上海市|13900000001|310101199501010011|1|1",
					String.join("|", row.getString("JoinDate"), row.getString("DepartCode"), row.getString("DepartName"),
							row.get("PartyID").toString(), row.getString("PartyName"), row.getString("Post"),
							row.getString("Domicile"), row.get("Phone").toString(), row.getString("CardID"),
							row.get("Gender").toString(), row.get("Committee").toString()));

			// back on the list the member shows and opens the filled form
			list.onResume();
			waitFor(() -> names(list.list).contains("周测试"));
			int i = names(list.list).indexOf("周测试");
			// i is an index in the unwrapped adapter, so i + 1 skips the header row.
			list.list.performItemClick(null, i + 1, i + 1);
			PartyFormActivity again = (PartyFormActivity) follow(list);
			waitFor(() -> "周测试".equals(((EditText) again.findViewById(R.id.MemberName)).getText().toString()));
			assertTrue(texts(again).containsAll(Arrays.asList("2021-07-01", "综合办公室", "第三党支部", "组织委员", "上海市",
					"13900000001", "310101199501010011")));
			assertTrue(((android.widget.RadioButton) again.findViewById(R.id.women)).isChecked());
			assertTrue(((android.widget.RadioButton) again.findViewById(R.id.yes)).isChecked());
			ImageView img = (ImageView) again.findViewById(R.id.upload_user_photo);
			// The photo loads asynchronously; a width of 37 shows the uploaded picture arrived.
			waitFor(() -> img.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 37);

			// a change keeps the record and its photo
			((EditText) again.findViewById(R.id.Position)).setText("宣传委员");
			// An unchanged member count after saving shows the change updated the record and added
			// none.
			int count = server.rows("members").size();
			saveAndWait(again);
			assertEquals(count, server.rows("members").size());
			assertEquals("宣传委员", row.getString("Post"));
			assertEquals(url, row.getString("PhotoUrl"));
		} finally {
			// Deleting the member keeps other tests' member lists as seeded.
			server.delete("members", row.getInt("ID"));
		}
	}

	@Test
	public void emptyNameIsRefused() throws Exception {
		PartyManagementListActivity list = memberList("zhibu", "Party2024");
		list.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		PartyFormActivity form = (PartyFormActivity) follow(list);
		int count = server.rows("members").size();
		form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// Idling lets the refusal toast post before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入党员姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// An unchanged count shows nothing reached the server.
		assertEquals(count, server.rows("members").size());
	}
}
