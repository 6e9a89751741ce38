/*
 * Runs the screen for writing and sending a notice: a title, a body, a recipient field, a
 * public/private radio choice and picture or file attachments. In public mode the recipient field
 * shows a fixed all-staff label and ignores touches. In private mode, touching it opens a
 * multi-person picker, and the picker's result fills select_ids and select_names. The title-bar
 * save button checks the title and passes a map of notice fields to a SyncTask that posts to
 * api/Message/AddOrUpdate with select_ids as userstr. A bottom popup offers camera, picture picker
 * and file browser, each started for a result, and onDestroy clears the static selection state
 * held in UIUtils.
 */
package com.garlatro.ztdr.platform.notice;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AnnexViewAdapter;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.fileexplorer.FileViewActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.MutilPersonSelectActivity;
import com.garlatro.ztdr.platform.ui.widget.HorizontalListView;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendNoticeActivity extends BaseActivity implements
		OnClickListener {
	private PopupWindow mPopupWindow;
	private View mPopView;
	/**
	 * Decides whether the popup shows its local-file button; onClick sets it true before opening
	 * the popup from the attachment button.
	 */
	private boolean isSelectLocalFile;
	private BaseActivity mContext;
	private JSONObject baseInfoObject;
	private EditText Title,Content,MutilPerson;
	private RadioGroup radioGroup;
	/**
	 * typeId holds the notice type sent as TypeID: 1 when state_public is checked (the default), 0
	 * otherwise.
	 */
	private int REUQEST_CODE_PERSON = 10000, typeId = 1;
	private RadioButton state_private,state_public;
	private String TitleName = "";
	/**
	 * Starts empty and is replaced wholesale by initAnnexFiles when a non-null array arrives.
	 */
	private JSONArray annexJsonArray = new JSONArray();
	private HorizontalListView AnnexViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field so the anonymous listeners below can pass this activity to helpers that
		// need a context.
		mContext = this;
		setContentView(R.layout.activity_send_notice_layout);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText("发送通知");
        ivTitleBtnText.setBackgroundResource(0);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText(R.string.save);
        ivTitleBtnText.setOnClickListener(this);
        Title = (EditText) findViewById(R.id.Title);
        radioGroup = (RadioGroup) findViewById(R.id.state);
        MutilPerson = (EditText) findViewById(R.id.sendPerson);
		// Not focusable, so tapping it never opens the keyboard; in public mode nothing else
		// reacts to a touch either.
		MutilPerson.setFocusable(false);
		MutilPerson.setText("全部人员");
		MutilPerson.setOnTouchListener(null);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				select_ids = ""; // 换了发送范围，之前选的人不再发
				select_names = "";
				if (checkedId == R.id.state_public) {
					typeId = 1;
					MutilPerson.setText("全部人员");
					MutilPerson.setOnTouchListener(null);
				} else {
					MutilPerson.setText("");
					typeId = 0;
					// Only private mode makes the field open the person picker.
					MutilPerson.setOnTouchListener(new OnTouchListener(){
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							// A tap delivers both ACTION_DOWN and ACTION_UP, so reacting only to
							// DOWN starts the picker once per tap.
							if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
								goToMutilPersonSelect();
							}
							// Returning false leaves the event unconsumed, so the view's normal
							// touch handling still runs.
							return false;
						}
					});
				}
			}
		});
		Content = (EditText) findViewById(R.id.Content);
		findViewById(R.id.take_pic_btn_layout).setOnClickListener(this);
		adapter = new GalleryImageAdapter(this, this);
		videoGallery = (ScrollListView) findViewById(R.id.AnnexList);
		videoGallery.setAdapter(adapter);
		videoGallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Passes the tapped item's image data and file path at the same position, so the
				// adapter's two lists must stay index-aligned.
				adapter.initPop(view, adapter.imageData.get(position),
						adapter.imageFilePath.get(position));
			}
		});
		videoGallery.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				adapter.delDialog(position);
				return true; // 长按已处理：松开时不再当作点击
			}
		});
		AnnexViewList = (HorizontalListView) findViewById(R.id.AnnexViewList);
		annexViewAdapter = new AnnexViewAdapter(this);
		AnnexViewList.setAdapter(annexViewAdapter);
		AnnexViewList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The file name passed to lookAnnex keeps the last slash, e.g. a Url of a/b/c.pdf
				// gives /c.pdf.
				JSONObject jsonObject = annexJsonArray.optJSONObject(position);
				UIUtils.lookAnnex(mContext, jsonObject.optString("Url"),
						jsonObject.optString("Url")
								.substring(jsonObject.optString("Url").lastIndexOf("/")));
			}
		});
		AnnexViewList = (HorizontalListView) findViewById(R.id.AnnexViewList);
		annexViewAdapter = new AnnexViewAdapter(this);
		AnnexViewList.setAdapter(annexViewAdapter);
		AnnexViewList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				JSONObject jsonObject = annexJsonArray.optJSONObject(position);
				UIUtils.lookAnnex(mContext, jsonObject.optString("Url"),
						jsonObject.optString("Url")
								.substring(jsonObject.optString("Url").lastIndexOf("/")));
			}
		});
	}
	
	/**
	 * A null or empty array hides the attachment area. Otherwise each entry appends a label "附件1",
	 * "附件2", … and its Url to the adapter, so three entries add three labels numbered 1 to 3
	 * beside what the adapter already holds.
	 */
	public void initAnnexFiles(JSONArray jsonArray) {
		if (jsonArray != null) {
			annexJsonArray = jsonArray;
			if (annexJsonArray != null && annexJsonArray.length() > 0) {
				AnnexViewList.setVisibility(View.VISIBLE);
				findViewById(R.id.common_annex_listview_layout).setVisibility(
						View.VISIBLE);
				for (int i = 0; i < annexJsonArray.length(); i++) {
					JSONObject jsonObject = annexJsonArray.optJSONObject(i);
					annexViewAdapter.AnnexName.add("附件" + (i + 1));
					annexViewAdapter.videoData.add(jsonObject.optString("Url"));
				}
				annexViewAdapter.setViewStatus(true);
				annexViewAdapter.notifyDataSetChanged();
			} else {
				findViewById(R.id.common_annex_listview_layout).setVisibility(
						View.GONE);
			}
		} else {
			findViewById(R.id.common_annex_listview_layout).setVisibility(
					View.GONE);
		}
	}
	
	private void goToMutilPersonSelect() {
		Intent intent = new Intent();
		intent.setClass(mContext, MutilPersonSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("IsMutilSelect", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, REUQEST_CODE_PERSON);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A cancelled pick that returns no Intent throws inside the try
		// and lands in the catch, so the previous selection and text stay as they were.
		if (requestCode == REUQEST_CODE_PERSON) {
			try {
				select_ids = data.getStringExtra("ID");
				select_names = data.getStringExtra("Name");
				MutilPerson.setText(select_names);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These UIUtils values are static, so they are reset here to keep a later screen from
		// inheriting this screen's selection.
		UIUtils.select_ids = "";
		UIUtils.select_names = "";
		UIUtils.bumenCodeid = "";
		UIUtils.bumenid = 0;
	}
	
	private void showFileReportBottomPop() {
		mPopView = LayoutInflater.from(this).inflate(
				R.layout.popup_xxzl_bottom_window, null);
		// On API 24 and above, the popup is measured first and placed by absolute y. For example,
		// a 1920-pixel-high screen and a 400-pixel popup give y = 1520, which puts it flush with
		// the bottom edge. Older versions use Gravity.BOTTOM instead.
		if (Build.VERSION.SDK_INT >= 24) {
			mPopupWindow = new PopupWindow(mPopView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, false);
			// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight below reports the
			// content's natural height before the popup is shown.
			mPopupWindow.getContentView().measure(0, 0);
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000022"));
			mPopupWindow.setBackgroundDrawable(cd);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mWidthPixels = dm.widthPixels;
			mHeightPixels = dm.heightPixels;
			int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
			mPopupWindow.showAtLocation((View) findViewById(R.id.main_body),
					Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
		} else {
			mPopupWindow = new PopupWindow(mPopView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000022"));
			mPopupWindow.setBackgroundDrawable(cd);
			mPopupWindow.showAtLocation((View) findViewById(R.id.main_body),
					Gravity.BOTTOM, 0, 0);
		}

		View v = mPopView.findViewById(R.id.main_body);
		v.getBackground().setAlpha(200);
		// The popup's buttons route back to this activity's onClick, which dismisses the popup
		// after starting the chosen activity.
		v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
		v.findViewById(R.id.local_pic_btn).setOnClickListener(this);
		if (isSelectLocalFile) {
			v.findViewById(R.id.local_file_btn).setVisibility(View.VISIBLE);
			v.findViewById(R.id.local_file_btn).setOnClickListener(this);
		} else {
			v.findViewById(R.id.local_file_btn).setVisibility(View.GONE);
		}
		// These settings change a popup that is already showing, so update() at the end is needed
		// for them to take effect.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.app_pop);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
	}
	
	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		switch (view_id) {
		// Multi-select is turned on before the popup opens so the picture picker started from it
		// receives IsMutilSelect true.
		case R.id.take_pic_btn_layout:
			IsMutilSelect = true;
			isSelectLocalFile = true;
			showFileReportBottomPop();
			break;
		case R.id.take_pic_btn:
			Intent Camera_intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to the temp file, and the result arrives under
			// the CAMERA request code.
			Camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(getTempFile(this)));
			startActivityForResult(Camera_intent, CAMERA);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.local_pic_btn:
			Intent intent = new Intent(this,
					MainPictureSelectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("IsMutilSelect", IsMutilSelect);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.local_file_btn:
			Intent file_intent = new Intent();
			file_intent.setClass(this, FileViewActivity.class);
			startActivityForResult(file_intent, 4);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.ivTitleBtnRigh:
			saveAdd();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A title that is blank after trimming only shows a toast, e.g. "   " trims to length 0.
	 * Otherwise the untrimmed title is sent.
	 */
	private void saveAdd() {
		HashMap<String, Object> jsonObject = new HashMap<String, Object>();
		if (Title.getText().toString().trim().length()<1) {
			UIUtils.toast(this, R.string.error_title);
		}else {
			jsonObject.put("ID", 0);
			jsonObject.put("SendID", 0);
			jsonObject.put("SendName", UIUtils.getRealName());
			jsonObject.put("Title", Title.getText().toString());
			jsonObject.put("Content", Content.getText());
			jsonObject.put("AddDate", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			jsonObject.put("Status", 0);
			// typeId mirrors the radio choice, and select_ids goes into the URL. In public mode
			// select_ids was cleared by the radio listener, so userstr is empty.
			jsonObject.put("TypeID", typeId);
			jsonObject.put("IsRev", 0);
			jsonObject.put("ClassID", 0);
			new SyncTask(this, 1, jsonObject, "api/Message/AddOrUpdate?userstr="
					+ select_ids, 54).execute();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Clears the text fields and the selection; the radio choice and typeId keep their values.
	 */
	public void clearNoticeSendInfo(){
		Title.setText("");
		// This leaves the recipient field empty even in public mode, where it normally shows the
		// all-staff label.
		MutilPerson.setText("");
		Content.setText("");
		select_ids = "";
		select_names = "";
		// audio_adapter may never have been created on this screen, hence the null check before
		// clearing its lists.
		if(audio_adapter != null){
			audio_adapter.videoData.clear();
			audio_adapter.AnnexName.clear();
		}
	}
	
	@Override
	public void checkAndUploadFile(String SRID, String MID) {
		// UPLOAD_URL is a static on UIUtils, so it is set here on every call before delegating,
		// replacing any value another screen left behind.
		UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/File/UploadFile";
		isCommit = true;
		super.checkAndUploadFile(SRID, MID, this);
	}
}
