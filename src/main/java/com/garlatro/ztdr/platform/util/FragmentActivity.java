/*
 * Base fragment that other screens extend. In onCreate it opens the writable database and caches
 * the screen size, the preferences and the package info. It also offers helpers for navigation,
 * dialogs, clearing the login, scaling and rotating images, uploading attachments and showing the
 * location on a map. Uploads run as a chain: checkAndUploadFile fills file_Map and file_Params,
 * then uploadFile starts one FileUploadTask at a time, and each reply comes back through
 * setResult(String), which moves the chain on. Map code needs mBaseView to be set before
 * initMapData, then getCurrentLocation starts the location client, and MyLocationListenner stores
 * a single fix in the shared static bdLocation.
 */
package com.garlatro.ztdr.platform.util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.garlatro.ztdr.platform.MainActivity;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AudioGalleryAdapter;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.map.MyItemizedOverlay;
import com.garlatro.ztdr.platform.provider.MecDatabase;
import com.garlatro.ztdr.platform.service.FileDownLoadFragmentTask;
import com.garlatro.ztdr.platform.service.FileUploadTask;
import com.garlatro.ztdr.platform.service.RequestLocationAddressSysn;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.LoginActivity;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentActivity extends Fragment {

	public SQLiteDatabase db = null;

	public MecDatabase helper = null;
	protected int currentPage = 1, totalPage = 1;
	protected int pageSize = 20;
	protected int dataCount = 0;
	protected String localPath = "";
	protected String signFilePath = "";
	protected boolean isAnnex = false;

	protected PackageInfo pi;
	protected static final String FILE_ = "file_";
	protected static final String RESULT_ = "result_";
	protected String filePar;
	/**
	 * file_Map holds two keys for each file, FILE_n for the path and RESULT_n for whether it is
	 * uploaded, so its size divided by two is the file count. file_Index is the cursor over those
	 * slots and is -1 before the first upload.
	 */
	private HashMap<String, Object> file_Params = new HashMap<String, Object>();
	private HashMap<String, Object> file_Map = new HashMap<String, Object>();
	private int file_Index = -1;
	protected String fileService = "";
	protected String MediaUrl = "";
	/**
	 * Becomes true once any upload replies with status 200. uploadFile only finishes the activity
	 * when this is set.
	 */
	private boolean SaveAnnexSuccess = false;// 是否保存成功
	protected MapView mMapView = null;
	protected MapController mMapController = null;
	/**
	 * One listener for each fragment instance. initMapData registers it with the location client.
	 */
	protected MyLocationListenner myListener = new MyLocationListenner();
	protected LocationClient mLocClient;
	protected MKMapViewListener mMapListener = null;
	protected LocationData locData = null;
	protected MyLocationOverlay myLocationOverlay = null;
	protected ScrollView scrollView = null;
	protected boolean isLook = false;
	protected String activityTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the database only on the first onCreate of this instance, so repeated calls reuse
		// the same handle.
		if (helper == null) {
			helper = new MecDatabase(getActivity());
			db = helper.getWritableDatabase();
		}
		// The screen size is kept in static fields, so it is read once per process; a width of 0
		// means it has not been set yet.
		if (UIUtils.SCREEN_WIDTH == 0) {
			UIUtils.SCREEN_WIDTH = getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
			UIUtils.SCREEN_HEIGHT = getActivity().getWindowManager()
					.getDefaultDisplay().getHeight();
		}
		// preferences and share both point at the same "global_variable" file; share is the editor
		// that clearLoginInfo writes through.
		preferences = getActivity().getSharedPreferences("global_variable",
				getActivity().MODE_PRIVATE);
		share = getActivity().getSharedPreferences("global_variable",
				getActivity().MODE_PRIVATE).edit();
		try {
			PackageManager pm = getActivity().getApplicationContext()
					.getPackageManager();
			pi = pm.getPackageInfo(getActivity().getApplicationContext()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected EditText login_user_signature;
	protected TextView login_user_depart;
	protected TextView login_user, sign_in_text, sign_out_text;
	protected EditText sign_address;

	/**
	 * Callback for the download task. On success it stores the path so that openFile can open it
	 * later; on failure it only shows a toast.
	 */
	public void setResult(boolean isSuccess, int ID, String localPath, int flag) {
		if (isSuccess) {
			this.localPath = localPath;
		} else {
			UIUtils.toast(getActivity(), R.string.download_fail);
		}
	}

	public void openFile() {
		FileUtils.openFile(localPath, getActivity());
	}

	/**
	 * Navigates only when the tag is found in pagebase; for an unknown tag nothing happens and no
	 * message is shown.
	 */
	protected void toMainActivity(String tag) {
		int pageBaseId = queryPageBaseId(tag);
		if (pageBaseId != -1) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageBaseId", pageBaseId);
			bundle.putBoolean("isSearch", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * If several rows share the tag, the loop keeps the last row's id. It returns -1 when no row
	 * matches.
	 */
	public int queryPageBaseId(String tag) {
		Cursor cursor = db.query("pagebase", new String[] { "pagebase_id",
				"pagebase_name" }, "pagebase_tag = ? ", new String[] { tag },
				null, null, null, null);
		int pageBaseId = -1;
		while (cursor.moveToNext()) {
			pageBaseId = cursor.getInt(0);
		}
		cursor.close();
		return pageBaseId;
	}

	protected void toLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	protected void openAppUpdateDialog(final FragmentActivity myActivity,
			JSONObject updateJson) {
		if (updateJson != null && updateJson.has("url")) {
			final String APK_NAME = updateJson.optString("apk_name");
			// The download address is the "url" value with apk_name appended to it. Without a
			// "url" key the user is only told the app is up to date.
			final String updateUrl = updateJson.optString("url") + APK_NAME;
			new AlertDialog(myActivity.getActivity())
					.builder()
					.setTitle("版本更新")
					.setMsg(updateJson.optString("updateDes"))
					.setPositiveButton("更新", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts the download only when the joined address is non-empty. The
							// task is given this fragment, so the download result reaches
							// setResult.
							if (!updateUrl.equals("")) {
								FileDownLoadFragmentTask fileDownLoadFragmentTask = new FileDownLoadFragmentTask(
										APK_NAME, UIUtils.APK_PATH_NAME,
										updateUrl, myActivity, 1);
								fileDownLoadFragmentTask
										.execute(new String[] {});
							}
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		} else {
			UIUtils.toast(myActivity.getActivity(), "已是最新版本，不需要更新！");
		}
	}

	/**
	 * Generic confirm dialog: the caller's listener runs on confirm, and the cancel listener does
	 * nothing itself.
	 */
	protected void openAppDialog(final FragmentActivity myActivity,
			String TitleName, String Content, View.OnClickListener OnClickListener) {
		new AlertDialog(myActivity.getActivity()).builder().setTitle(TitleName)
				.setMsg(Content).setPositiveButton("确认", OnClickListener)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * Blanks the stored name, password and real name, commits them, and resets the in-memory user
	 * id, uuid and real name.
	 */
	protected void clearLoginInfo() {
		share.putString("UserName", "");
		share.putString("PassWord", "");
		share.putString("RealName", "");
		share.commit();
		UIUtils.setId(0);
		UIUtils.setUuid("");
		UIUtils.setRealName("");
	}

	protected View mBaseView;
	protected GalleryImageAdapter adapter;
	protected AudioGalleryAdapter audio_adapter;

	/**
	 * Scales to a fixed 200x155 box chosen by orientation, without keeping the aspect ratio. A
	 * 1000x600 image becomes 200 wide by 155 high; a square or portrait image becomes 155 wide by
	 * 200 high.
	 */
	protected Bitmap compessBitmap(Bitmap bitmap) {
		int H = 200;
		int W = 155;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			H = 155;
			W = 200;
		}
		return Bitmap.createScaledBitmap(bitmap, W, H, false);
	}

	public void failPicture(String str) {
		UIUtils.toast(getActivity(), str);
	}

	/**
	 * Returns a new bitmap rotated by angle degrees. A 90 degree turn of a 400x300 bitmap gives
	 * 300x400.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270. Flipped or other orientations, a missing
	 * tag and read errors all give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Single-file variant: it uploads only UIUtils.PhontoUrl, in slot 0. If there is no such file
	 * and isAnnex is still false, it reports success and closes the activity at once.
	 */
	protected void checkAndUploadFile(String SRID, String MID, String action,
			String tname, String setname) {
		// Resets the cursor so that the next uploadFile starts at slot 0.
		file_Index = -1;
		int len1 = 0;
		if (UIUtils.PhontoUrl != null && UIUtils.PhontoUrl.trim().length() > 0) {
			file_Map.put(FILE_ + len1, UIUtils.PhontoUrl);
			file_Map.put(RESULT_ + len1, false);
			isAnnex = true;
		}
		if (isAnnex) {
			setUploadFileParams(SRID, MID, action, tname, setname);
			uploadFile();
		} else {
			UIUtils.toast(getActivity(), R.string.save_success);
			getActivity().finish();
		}
	}

	private void setUploadFileParams(String par, String MID, String action,
			String tname, String setname) {
		file_Params.put("MID", MID);
		file_Params.put("PID", par);
		file_Params.put("action", action);
		file_Params.put("tname", tname);
		file_Params.put("setname", setname);
	}

	/**
	 * Builds the slot order. MediaUrl, when set, is uploaded alone. Otherwise images fill slots 0
	 * to len1-1, audio follows, and the signature file comes last. For example, two images, one
	 * audio clip and a signature use slots 0 and 1, then 2, then 3.
	 */
	protected void checkAndUploadFile(String SRID, String MID) {
		file_Index = -1;
		int len1 = 0;
		int len2 = 0;
		if (MediaUrl != null && MediaUrl.trim().length() > 0) {
			file_Map.put(FILE_ + len1, MediaUrl);
			file_Map.put(RESULT_ + len1, false);
			isAnnex = true;
		} else {
			if (adapter != null && adapter.imageFilePath != null) {// GalleryImageAdapter
				len1 = adapter.imageFilePath.size();
				if (len1 > 0) {
					for (int i = 0; i < len1; i++) {
						file_Map.put(FILE_ + i, adapter.imageFilePath.get(i));
						file_Map.put(RESULT_ + i, false);
					}
					isAnnex = true;
				}
			}
			if (audio_adapter != null && audio_adapter.videoData != null) {
				len2 = audio_adapter.videoData.size();
				if (len2 > 0) {
					for (int i = 0; i < len2; i++) {
						// Offset by len1 so that audio slots follow the image slots without
						// overwriting them.
						file_Map.put(FILE_ + (i + len1),
								audio_adapter.videoData.get(i));
						file_Map.put(RESULT_ + (i + len1), false);
					}
					isAnnex = true;
				}
			}
			if (signFilePath != null && signFilePath.trim().length() > 0) {
				file_Map.put(FILE_ + (len1 + len2), signFilePath.trim());
				file_Map.put(RESULT_ + (len1 + len2), false);
				isAnnex = true;
			}
		}
		if (isAnnex) {
			setUploadFileParams(SRID, MID, fileService);
			uploadFile();
		} else {
			UIUtils.toast(getActivity(), R.string.save_success);
			getActivity().finish();
		}
	}

	/**
	 * Unlike the five-argument overload, this one sends MID, PID and the current user Uuid, with
	 * no action or table names.
	 */
	private void setUploadFileParams(String par, String MID, String fileService) {
		file_Params.put("MID", MID);
		file_Params.put("PID", par);
		file_Params.put("Uuid", UIUtils.getUuid());
	}

	/**
	 * Each call moves on by one slot. Slots already marked true are skipped by calling again at
	 * once. Otherwise a task is started, and the next step waits for setResult(String). For three
	 * files file_Map has six entries, so indexes 0 to 2 are uploaded and index 3 ends the chain.
	 */
	public void uploadFile() {
		file_Index++;
		if (file_Index < file_Map.size() / 2) {
			if ((Boolean) file_Map.get(RESULT_ + file_Index)) {
				uploadFile();
			} else {
				FileUploadTask task = new FileUploadTask(
						(String) file_Map.get(FILE_ + file_Index), file_Params,
						true, this);
				task.execute(new String[] {});
			}
		} else {
			// The chain ends by closing the activity only if at least one upload succeeded.
			if (isAnnex) {
				if (SaveAnnexSuccess) {
					UIUtils.toast(getActivity(), R.string.save_success);
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Only status "200" marks the current slot and continues the chain. Any other status shows the
	 * server's msg. A parse error, or an empty reply (which also shows save_fail), stops the
	 * chain.
	 */
	public void setResult(String upload_Result) {
		if (upload_Result != null && upload_Result.trim().length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(upload_Result);
				if (jsonObject.getString("status").equals("200")) {
					SaveAnnexSuccess = true;
					file_Map.put(RESULT_ + file_Index, true);
					// When a profile photo was being uploaded, the returned FileInfo.path is saved
					// as the head image.
					if (UIUtils.PhontoUrl != null
							&& UIUtils.PhontoUrl.trim().length() > 0) {
						if (jsonObject.has("FileInfo")
								&& jsonObject.optJSONObject("FileInfo") != null) {
							UIUtils.setHeadImg(jsonObject.optJSONObject(
									"FileInfo").optString("path"));
						}
					}
					uploadFile();
				} else {
					UIUtils.toast(getActivity(), jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			UIUtils.toast(getActivity(), R.string.save_fail);
		}
	}

	/**
	 * Needs mBaseView to contain R.id.bmapView. The map manager lives on the application object,
	 * so it is created once for the whole app.
	 */
	protected void initMapData() {
		ApplicationEx app = (ApplicationEx) getActivity().getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getActivity());
			app.mBMapManager.init(new ApplicationEx.MyGeneralListener());
		}
		mMapView = (MapView) mBaseView.findViewById(R.id.bmapView);
		if (scrollView != null) {
			// While a finger is on the map, the parent ScrollView is told not to intercept, so the
			// map can pan. ACTION_UP gives scrolling back. Returning false leaves the event to the
			// map.
			mMapView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motion) {
					if (motion.getAction() == MotionEvent.ACTION_UP) {
						scrollView.requestDisallowInterceptTouchEvent(false);
					} else {
						scrollView.requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}
			});
		}
		mMapController = mMapView.getController();
		initMapView();
		locData = new LocationData();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 5000 ms, but the listener stops the client after its first
		// callback.
		option.setScanSpan(5000);
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
		Drawable marker = getResources().getDrawable(R.drawable.icon_mark);
		// Removes any earlier overlays. The item overlay is only created here; clearOverlayItem is
		// what adds it to the map.
		mMapView.getOverlays().clear();
		myItemizedOverlay = new MyItemizedOverlay(marker, getActivity(),
				mMapView);
		myLocationOverlay = new MyLocationOverlay(mMapView);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
	}

	/**
	 * Default map centre in degrees, used by initMapView.
	 */
	private double mLon = 119.168066;
	private double mLat = 36.713733;

	protected void initMapView() {
		mMapView.setLongClickable(true);
		mMapView.getController().setZoom(16);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);
		// GeoPoint takes integer microdegrees, so 36.713733 becomes 36713733.
		mMapController.setCenter(new GeoPoint((int) (mLat * 1E6),
				(int) (mLon * 1E6)));
	}

	protected MyItemizedOverlay myItemizedOverlay;

	/**
	 * Empties the item overlay, removes every overlay, then adds back only the item overlay,
	 * refreshing the map after each step.
	 */
	protected void clearOverlayItem() {
		myItemizedOverlay.removeAll();
		mMapView.refresh();
		mMapView.getOverlays().clear();
		mMapView.refresh();
		mMapView.getOverlays().add(myItemizedOverlay);
		mMapView.refresh();
	}

	/**
	 * Clears the stored fixes first so that the listener records a fresh one. clearOverlayItem
	 * removes the location overlay, so it is added again here.
	 */
	protected void getCurrentLocation() {
		bdLocation = null;
		UIUtils.geoPoint = null;
		UIUtils.gpsLocation = null;
		clearOverlayItem();
		mLocClient.start();
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
	}

	/**
	 * Renders the inflated label layout into a bitmap through the drawing cache. UNSPECIFIED
	 * measure specs let the view take its natural size before layout.
	 */
	protected Drawable initPopiLabel(String labelString) {
		View textEntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.overlay_view, null);
		TextView t = (TextView) textEntryView.findViewById(R.id.label_name);
		t.setText(labelString);
		textEntryView.setDrawingCacheEnabled(true);
		textEntryView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		textEntryView.layout(0, 0, textEntryView.getMeasuredWidth(),
				textEntryView.getMeasuredHeight());
		textEntryView.buildDrawingCache();
		Bitmap newbmp = textEntryView.getDrawingCache();
		return new BitmapDrawable(newbmp);
	}

	/**
	 * Same rendering as initPopiLabel, using the operate layout.
	 */
	protected Drawable initOperatePopiLabel(String labelString) {
		View textEntryView = LayoutInflater.from(getActivity()).inflate(
				R.layout.overlay_operate_view, null);
		TextView t = (TextView) textEntryView.findViewById(R.id.label_name);
		t.setText(labelString);
		textEntryView.setDrawingCacheEnabled(true);
		textEntryView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		textEntryView.layout(0, 0, textEntryView.getMeasuredWidth(),
				textEntryView.getMeasuredHeight());
		textEntryView.buildDrawingCache();
		Bitmap newbmp = textEntryView.getDrawingCache();
		return new BitmapDrawable(newbmp);
	}

	/**
	 * Needs a network fix or a stored geoPoint, and prefers bdLocation. geoPoint values are
	 * converted from microdegrees, so 36713733 / 1E6 gives 36.713733, which is sent as a string.
	 */
	protected void getLocationDesc() {
		if (bdLocation == null && UIUtils.geoPoint == null) {
			UIUtils.toast(getActivity(), R.string.gps_error_null);
		} else {
			HashMap<String, Object> form = new HashMap<String, Object>();
			if (bdLocation != null) {
				form.put("baidulon", "" + bdLocation.getLongitude());
				form.put("baidulat", "" + bdLocation.getLatitude());
			} else if (UIUtils.gpsLocation != null && UIUtils.geoPoint != null) {
				form.put("baidulon", "" + UIUtils.geoPoint.getLongitudeE6()
						/ 1E6);
				form.put("baidulat", "" + UIUtils.geoPoint.getLatitudeE6()
						/ 1E6);
			}
			new RequestLocationAddressSysn(this, form,
					"VisitSign/GetAddressByPostion", 2).execute(new String[] {});
		}
	}

	/**
	 * Requires sign_address to be bound; it is the field the address text is written into.
	 */
	public void setAddress(String address) {
		sign_address.setText(address);
	}

	/**
	 * 获取水库信息
	 */
	protected void requestReservoirInfoInfo() {
		// Prefers the network fix, converted to WGS84 through UIUtils, over the stored GPS
		// location. The coordinates are sent as numbers, not strings.
		if (bdLocation != null || UIUtils.gpsLocation != null) {
			HashMap<String, Object> form = new HashMap<String, Object>();
			if (bdLocation != null) {
				GeoPoint GPSLocation=UIUtils.BaiduToWGS84(bdLocation);
				form.put("Lon", GPSLocation.getLongitudeE6() / 1E6);
				form.put("Lat", GPSLocation.getLatitudeE6() / 1E6);
			} else if (UIUtils.gpsLocation != null) {
				form.put("Lon", UIUtils.gpsLocation.getLongitude());
				form.put("Lat", UIUtils.gpsLocation.getLatitude());
			}
			new SyncTask(this, form, "005", 22).execute(new String[] {});
		}
	}

	protected SharedPreferences preferences;
	protected SharedPreferences.Editor share;

	/**
	 * Static, so every instance of this fragment and its subclasses shares the last accepted fix.
	 */
	protected static BDLocation bdLocation = null;

	/**
	 * Handles one location callback, updates the map marker and text, then stops the client.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (locData == null)
				locData = new LocationData();
			// In view-only mode only the stored geoPoint is shown, and the new fix is ignored.
			if (isLook) {
				if (UIUtils.geoPoint != null) {
					locData.latitude = UIUtils.geoPoint.getLatitudeE6()
							/ 1E6;
					locData.longitude = UIUtils.geoPoint.getLongitudeE6()
							/ 1E6;
					myLocationOverlay.setData(locData);
					mMapController.animateTo(UIUtils.geoPoint);
					mMapView.refresh();
				}
			} else {
				// A stored geoPoint takes priority over the incoming fix. If the point is invalid
				// it is cleared so that later requests do not use it.
				if (UIUtils.geoPoint != null) {
					if (UIUtils.isCorrectLocation(UIUtils.geoPoint
							.getLongitudeE6() / 1E6, UIUtils.geoPoint
							.getLatitudeE6() / 1E6)) {
						locData.latitude = UIUtils.geoPoint.getLatitudeE6()
								/ 1E6;
						locData.longitude = UIUtils.geoPoint.getLongitudeE6()
								/ 1E6;
						myLocationOverlay.setData(locData);
						mMapController.animateTo(UIUtils.geoPoint);
						mMapView.refresh();
						if (sign_address != null) {
							sign_address.setText(getString(R.string.gps_resolve));
						}
					} else {// 地图坐标点不正确
						if (sign_address != null) {
							sign_address.setText(getString(R.string.gps_fail));
						}
						UIUtils.geoPoint = null;
					}
				} else if (location != null) {
					if (UIUtils.isCorrectLocation(location.getLongitude(), location.getLatitude())) {
						// Keeps an accepted fix in the shared static field so that getLocationDesc
						// and requestReservoirInfoInfo can use it.
						bdLocation = location;
						locData.latitude = location.getLatitude();
						locData.longitude = location.getLongitude();
						locData.accuracy = location.getRadius();
						locData.direction = location.getDerect();
						myLocationOverlay.setData(locData);
						mMapController
								.animateTo(new GeoPoint(
										(int) (locData.latitude * 1e6),
										(int) (locData.longitude * 1e6)));
						mMapView.refresh();
						if (sign_address != null) {
							sign_address.setText(getString(R.string.gps_resolve));
						}
						// The address lookup runs only on screens that have a sign-address field
						// to fill.
						if (sign_address != null) {
							getLocationDesc();
						}
					} else {//百度坐标无效
						if (sign_address != null) {
							sign_address.setText(getString(R.string.gps_fail));
						}
						bdLocation = null;
					}
				}
			}
			// Stopping after each callback means every getCurrentLocation call yields a single
			// fix.
			if (mLocClient != null)
				mLocClient.stop();
		}
	}
}
