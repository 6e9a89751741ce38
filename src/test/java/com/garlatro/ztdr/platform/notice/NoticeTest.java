/*
 * Robolectric tests cover notices: sending a private notice with an attachment, the recipient
 * opening it and its attachment, the menu switching between received and sent, public and private,
 * the tabbed manager's unread, read and send tabs, mode switching that drops picked people, and
 * refusing an empty title. The person picker runs as its own activity, built from the Intent the
 * form started, and its result Intent is fed back to the form. The static picks in UIUtils are
 * shared between the picker and the forms, so they are cleared before each test. Titles get a
 * System.nanoTime suffix so that message(title) finds this run's row among rows left by earlier
 * runs.
 */
package com.garlatro.ztdr.platform.notice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.MutilPersonSelectActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J48–J51: the notice lists, reading, sending from the notice screen and from the tabbed manager. */
public class NoticeTest extends AppTestBase {

	@Before
	public void freshPicks() {
		// These statics hold the last picks; left set, they would let one test's recipients reach
		// another test's notice.
		UIUtils.select_ids = "";
		UIUtils.select_names = "";
		UIUtils.bumenCodeid = "";
	}

	/** From zhibu's log-in to the send screen: 通知公告 → 发通知. */
	private static SendNoticeActivity sendScreen() throws Exception {
		Activity home = login("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_tzgg).performClick();
		Activity sliding = follow(home);
		// On the sliding notice screen, the second title button opens the send screen.
		sliding.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		return (SendNoticeActivity) follow(sliding);
	}

	@Test
	public void privateNoticeWithAttachmentReachesItsRecipientWhoReadsIt() throws Exception {
		String title = "支部委员会会议通知" + System.nanoTime();
		SendNoticeActivity send = sendScreen();
		((EditText) send.findViewById(R.id.Title)).setText(title);
		((EditText) send.findViewById(R.id.Content)).setText("周五下午三点在三楼会议室召开。");
		// Private mode is chosen first, since people are picked only for private notices.
		send.findViewById(R.id.state_private).performClick();
		pickPeople(send, send.findViewById(R.id.sendPerson), "李明");
		assertEquals("李明", ((EditText) send.findViewById(R.id.sendPerson)).getText().toString());
		// 附件：从图片选择器选一张（中文名）
		send.findViewById(R.id.take_pic_btn_layout).performClick();
		bottomMenu().findViewById(R.id.local_pic_btn).performClick();
		Intent picker = shadowOf(send).getNextStartedActivityForResult().intent;
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "会议议程.png");
		// A real 4×4 PNG is written under a Chinese file name so that both the upload and the
		// listed name can be checked.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
		shadowOf(send).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("file_chooser_url", image.getPath()).putExtra("file_chooser_name", "会议议程.png"));
		// Cancelling the delete prompt keeps the attachment, so exactly one file is stored.
		longPressAsksToDelete((ListView) send.findViewById(R.id.AnnexList), 0);
		clickDialog("取消");
		send.findViewById(R.id.ivTitleBtnRigh).performClick();
		waitFor(send::isFinishing);
		JSONObject m = message(title);
		// One entry in Receivers for the one person picked.
		assertEquals("[2]", m.getJSONArray("Receivers").toString());
		// SendName is the name of the sending account.
		assertEquals("张红", m.getString("SendName"));
		assertEquals(1, server.files("message", m.getInt("ID")).size());

		Activity home = login("bumen", "Depart2024");
		home.findViewById(R.id.home_btn_tzgg).performClick();
		NoticeSlidingActivity inbox = (NoticeSlidingActivity) follow(home);
		ListView list = (ListView) inbox.findViewById(R.id.notice_list);
		waitFor(() -> position(list, title) > 0);
		list.performItemClick(null, position(list, title), 0);
		NoticeLookActivity look = (NoticeLookActivity) follow(inbox);
		waitFor(() -> texts(look).contains(title));
		assertTrue(texts(look).containsAll(Arrays.asList("发件人：张红", "收件人：李明", "周五下午三点在三楼会议室召开。", "会议议程.png")));
		// m is the row fetched before the recipient opened the notice, and ReadIDs now shows the
		// reader, so the stored row is updated in place.
		assertEquals("[2]", m.getJSONArray("ReadIDs").toString());
		// 附件下载后打开
		look.findViewById(R.id.LookFile).performClick();
		waitFor(() -> shadowOf(look).peekNextStartedActivity() != null);
		Intent view = shadowOf(look).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Lengths are compared to show that the whole file downloaded before the view Intent was
		// started.
		assertEquals(image.length(), new File(view.getData().getPath()).length());
	}

	@Test
	public void menuSwitchesBetweenReceivedAndSentPublicAndPrivate() throws Exception {
		Activity home = login("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_tzgg).performClick();
		NoticeSlidingActivity a = (NoticeSlidingActivity) follow(home);
		ListView list = (ListView) a.findViewById(R.id.notice_list);
		// The received list starts out with both notices.
		waitFor(() -> position(list, "关于开展七月主题党日活动的通知") > 0);
		assertTrue(position(list, "学习资料已上传") > 0);
		a.findViewById(R.id.notice_menu_btn).performClick();
		a.findViewById(R.id.sjx).performClick();
		a.findViewById(R.id.sjxsiyou_layout).performClick();
		// The private received view drops the public notice while the other one stays.
		waitFor(() -> position(list, "关于开展七月主题党日活动的通知") < 0);
		assertTrue(position(list, "学习资料已上传") > 0);
		a.findViewById(R.id.notice_menu_btn).performClick();
		a.findViewById(R.id.fjx).performClick();
		a.findViewById(R.id.fjxall_layout).performClick();
		waitFor(() -> position(list, "第二季度党费收缴提醒") > 0);
		assertTrue(position(list, "学习资料已上传") < 0);
		// The sent views show the sent-box title.
		assertTrue(texts(a).contains("发件箱"));
		a.findViewById(R.id.notice_menu_btn).performClick();
		a.findViewById(R.id.fjxgongkai_layout).performClick();
		// The public sent view drops the fee reminder shown under all sent notices.
		waitFor(() -> position(list, "第二季度党费收缴提醒") < 0);
	}

	@Test
	public void managerListsUnreadAndReadAndSendsToPickedPeople() throws Exception {
		String title = "党员大会议程" + System.nanoTime();
		login("bumen", "Depart2024");
		// Built directly after logging in, so it reads the logged-in account.
		NoticeManageActivity a = Robolectric.buildActivity(NoticeManageActivity.class).setup().get();
		waitFor(() -> position(a.noticeList, "第二季度党费收缴提醒") > 0);
		// The unread tab leaves out the notice this account has already read.
		assertTrue(position(a.noticeList, "组织生活会材料报送") < 0);
		a.noticeList.performItemClick(null, position(a.noticeList, "第二季度党费收缴提醒"), 0);
		// Tapping a row starts the reading screen with that row's ID as the "ID" extra, here 2.
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("ID", 0));
		a.findViewById(R.id.tvTag2).performClick();
		waitFor(() -> position(a.notice_readed_list, "组织生活会材料报送") > 0);
		assertTrue(position(a.notice_readed_list, "第二季度党费收缴提醒") < 0);

		a.findViewById(R.id.tvTag3).performClick();
		// The send tab's fields are looked up inside its layout, so they are not confused with the
		// search fields of the same activity.
		View tab = a.findViewById(R.id.notice_send_layout);
		((EditText) tab.findViewById(R.id.Title)).setText(title);
		((EditText) tab.findViewById(R.id.Content)).setText("审议支部工作报告。");
		pickPeople(a, tab.findViewById(R.id.MutilPerson), "张红");
		// 添加附件：从本机文件里选一个，列在附件里，随通知上传
		tab.findViewById(R.id.add_annex).performClick();
		File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "议程.txt");
		Files.write(doc.toPath(), "一、审议支部工作报告".getBytes("UTF-8"));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("file_chooser_url", new String[] {doc.getPath()}).putExtra("file_chooser_name", new String[] {doc.getName()}));
		ListView annexes = (ListView) tab.findViewById(R.id.AnnexList);
		assertEquals(1, annexes.getAdapter().getCount());
		longPressAsksToDelete(annexes, 0);
		clickDialog("取消");
		a.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// Both checks are needed: message(title) would throw on an empty list, and the message row
		// can be stored before its file.
		waitFor(() -> !server.where("messages", m -> m.optString("Title").equals(title)).isEmpty()
				&& server.files("message", message(title).getInt("ID")).size() == 1);
		// After a successful send, the attachment list is emptied.
		waitFor(() -> annexes.getAdapter().getCount() == 0);
		JSONObject m = message(title);
		assertArrayEquals(Files.readAllBytes(doc.toPath()), server.stored(server.files("message", m.getInt("ID")).get(0).getString("Url")));
		// The picked person is the only receiver, and SendName is the sending account's name.
		assertEquals("[3]", m.getJSONArray("Receivers").toString());
		assertEquals("审议支部工作报告。", m.getString("Content"));
		assertEquals("李明", m.getString("SendName"));

		login("zhibu", "Party2024");
		NoticeManageActivity b = Robolectric.buildActivity(NoticeManageActivity.class).setup().get();
		waitFor(() -> position(b.noticeList, title) > 0);
		// a date search replaces the rows shown
		type(b, R.id.BeginDate, "2024-06-01");
		type(b, R.id.EndDate, "2024-06-30");
		b.findViewById(R.id.select).performClick();
		waitFor(() -> position(b.noticeList, title) < 0 && position(b.noticeList, "学习资料已上传") > 0);
	}

	@Test
	public void switchingModesDropsThePickedPeople() throws Exception {
		String title = "全体党员大会通知" + System.nanoTime();
		SendNoticeActivity send = sendScreen();
		type(send, R.id.Title, title);
		send.findViewById(R.id.state_private).performClick();
		pickPeople(send, send.findViewById(R.id.sendPerson), "李明");
		send.findViewById(R.id.state_public).performClick();
		send.findViewById(R.id.state_private).performClick();
		// Going back to private mode shows an empty recipient field.
		assertEquals("", ((EditText) send.findViewById(R.id.sendPerson)).getText().toString());
		send.findViewById(R.id.ivTitleBtnRigh).performClick();
		waitFor(send::isFinishing);
		// No recipients are stored, so the earlier pick was not sent.
		assertEquals("[]", message(title).getJSONArray("Receivers").toString());
	}

	@Test
	public void emptyTitleIsNotSent() throws Exception {
		SendNoticeActivity a = Robolectric.buildActivity(SendNoticeActivity.class).setup().get();
		((EditText) a.findViewById(R.id.Content)).setText("没有标题");
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		// There is no waitFor here, because the toast appears during the click itself.
		assertEquals(a.getString(R.string.error_title), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	// 点接收人栏打开选人页，勾选这些人后确定，结果交回
	private static void pickPeople(Activity from, View field, String... names) throws Exception {
		// Touching the field starts the picker for a result, and its Intent is taken from the
		// queue.
		touch(field);
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		// The picker is built with that Intent, so it receives whatever extras the form passed.
		MutilPersonSelectActivity p = Robolectric.buildActivity(MutilPersonSelectActivity.class, i).setup().get();
		for (String name : names) {
			waitFor(() -> position(p.list, name) > 0);
			ListAdapter ad = p.list.getAdapter();
			((CheckBox) ad.getView(position(p.list, name), null, p.list).findViewById(R.id.selected)).performClick();
		}
		p.findViewById(R.id.ivTitleBtnRigh).performClick();
		// The picker's result Intent is handed back as the answer to the form's own request.
		shadowOf(from).receiveResult(i, Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	/** The list position of the row with this title or name, -1 when absent. */
	static int position(ListView list, String title) {
		// Returns the first match; items that are not JSONObjects are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Title is matched first; rows without one, such as the picker's person rows, are
			// matched by Name.
			if (item instanceof JSONObject && title.equals(((JSONObject) item).optString("Title", ((JSONObject) item).optString("Name")))) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject message(String title) throws Exception {
		// Returns the first stored message with this title and throws when none is stored yet.
		return server.where("messages", m -> m.optString("Title").equals(title)).get(0);
	}
}
