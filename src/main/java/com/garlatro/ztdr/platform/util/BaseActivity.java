/*
 * Base activity that the app's screens extend for shared setup and helpers. onCreate opens the
 * local database, registers the activity on the application's activity stack, caches screen size
 * and preferences, and tints the status bar. Picture, video and audio capture feed
 * GalleryImageAdapter and AudioGalleryAdapter through onActivityResult. checkAndUploadFile then
 * queues their paths in file_Map, and uploadFile and setResult upload them one at a time through
 * FileUploadTask. Map and location helpers drive a LocationClient whose listener updates the
 * overlay, bdLocation and the address field. Date pickers, login-info persistence, update prompts
 * and ListView sizing round out the shared helpers.
 */
package com.garlatro.ztdr.platform.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.garlatro.ztdr.platform.adapter.AnnexViewAdapter;
import com.garlatro.ztdr.platform.adapter.AudioGalleryAdapter;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.conferencereport.ParticipantsListActivity;
import com.garlatro.ztdr.platform.datepicker.DateTimePickerDialog;
import com.garlatro.ztdr.platform.hotspot.HotNewsAddActivity;
import com.garlatro.ztdr.platform.hotspot.OutsideBoxAddActivity;
import com.garlatro.ztdr.platform.learningdata.LearningDataAddActivity;
import com.garlatro.ztdr.platform.map.MyItemizedOverlay;
import com.garlatro.ztdr.platform.notice.NoticeManageActivity;
import com.garlatro.ztdr.platform.notice.SendNoticeActivity;
import com.garlatro.ztdr.platform.partymanage.PartyFormActivity;
import com.garlatro.ztdr.platform.provider.MecDatabase;
import com.garlatro.ztdr.platform.service.FileDownLoadTask;
import com.garlatro.ztdr.platform.service.FileUploadTask;
import com.garlatro.ztdr.platform.service.RequestLocationAddressSysn;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;
import com.garlatro.ztdr.platform.tablet.FragmentPersonalCenterActivity;
import com.garlatro.ztdr.platform.tablet.TakeUserActivity;
import com.garlatro.ztdr.platform.tablet.UserLoginActivity;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.AlertDatePickerDialog;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses share the many protected view and state fields below; most are only read here when a
 * subclass has assigned them, and null checks guard the optional ones.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Key and menu callbacks below ask this helper first and fall back to the framework only when
	 * it returns false.
	 */
	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);
	/**
	 * Opened lazily by whichever runs first, onCreate or onAttachFragment, and closed in
	 * onDestroy; db is always the writable database of this helper.
	 */
	public MecDatabase helper = null;
	public SQLiteDatabase db = null;
	public ApplicationEx application = null;
	protected BaseActivity mContext;
	protected PackageInfo pi;
	protected SharedPreferences preferences;
	protected Editor share;
	protected Resources mRe;
	protected int mWidthPixels;
	protected int mHeightPixels;
	public boolean isExit;
	/**
	 * Request codes for startActivityForResult, switched on in onActivityResult; PHOTOLIBRARY also
	 * selects the gallery path in takeVideo, where it becomes the request code.
	 */
	protected static final int CAMERA = 1;// 打开相机获取
	protected static final int PHOTOLIBRARY = 0;// 从图库中选择(手机自带图库)
	protected static final int SAVEDPHOTOALBUM = 2;// 从保存的相册里取(应用附件)
	protected static final int CAPTURE_VIDEO = 3;
	protected static final int SIGN = 4;// 从应用当中选择附件
	/**
	 * Static, so every instance shares the last valid location fix; the listener sets it,
	 * getCurrentLocation clears it and getLocationDesc and requestReservoirInfoInfo read it.
	 */
	protected static BDLocation bdLocation;
	/**
	 * Static, so it holds the file from the most recent getTempFile call; the CAMERA result reads
	 * it, because the camera writes there rather than returning the image in the intent.
	 */
	protected static File imageFile = null;// 相片文件
	protected EditText sign_address;
	protected TextView sign_out_text, total_points, sign_in_text, image_text,
			saveButton;
	protected LinearLayout out_common_layout, common_layout;
	protected GalleryImageAdapter adapter;
	protected AudioGalleryAdapter audio_adapter;
	protected FragmentPersonalCenterActivity fragmentPersonalCenterActivity;
	protected WebViewActivity webViewActivity;
	protected MyItemizedOverlay myItemizedOverlay;
	protected TextView current_month, current_day, current_sort,
			login_user, login_user_depart, login_user_mobile;
	public TextView ivTitleName;
	protected TextView ivTitleBtnText;// 头部左边按钮
	protected TextView ivTitleBtnText2;// 头部右边按钮
	protected static final int PAGE_MAX_LINE = 10;
	protected int currentPage = 1;// 当前页
	protected int totalPage = 1;// 总页数
	protected int pageSize = 20;// 每页条数
	protected int dataCount = 0;// 数据总获取
	/**
	 * Set when at least one file has been queued for upload; uploadFile only reports success when
	 * it is true.
	 */
	protected boolean isAnnex = false;
	protected final int DIALOG_DELETE_FILE = 1;
	/**
	 * Path of the single picture in single-select mode; operateUploadFileData queues it after the
	 * adapter files, and a successful upload resets it to an empty string.
	 */
	protected String signFilePath = "";
	/**
	 * Name of the private preferences file behind both preferences and share.
	 */
	protected final String global_variable = "global_variable";
	protected boolean isOnResume = false;
	protected int WarnInfoInterval = 2;// 警告提示间隔时间
	protected String select_ids = "";
	protected String select_names = "";
	/**
	 * When false, a picked or captured picture goes to imageView and is uploaded at once; when
	 * true it is appended to the adapter lists.
	 */
	protected boolean IsMutilSelect = true;// 选择控件是否多选
	/**
	 * Passed to checkAndUploadFile as a string, so an ID of 12 becomes "12".
	 */
	protected int ID;
	/**
	 * Stored by operateUploadFileData so that onActivityResult can start further uploads with the
	 * same value.
	 */
	private String MID;
	protected String filePar;
	protected LinearLayout Reason_layout, Remark_layout,
			common_annex_listview_layout, layout1;
	protected EditText login_user_signature;
	public static final int REUQEST_CODE_PERSON = 10000;// 转发人员处理
	protected ImageView imageView;
	/**
	 * Extra picture paths for upload; entries equal to "paizhao" are skipped when queuing.
	 */
	protected ArrayList<String> imagePaths = new ArrayList<String>();
	protected AnnexViewAdapter annexViewAdapter;
	/**
	 * Hidden until the first attachment arrives; onActivityResult then shows it and recomputes its
	 * height.
	 */
	protected ScrollListView videoGallery;
	// 地图
	protected MapView mMapView = null;
	protected MapController mMapController = null;
	protected LocationClient mLocClient;
	/**
	 * Registered with mLocClient in initMapData.
	 */
	protected MyLocationListenner myListener = new MyLocationListenner();
	protected MKMapViewListener mMapListener = null;
	protected LocationData locData = null;
	protected MyLocationOverlay myLocationOverlay = null;
	protected ScrollView scrollView = null;
	/**
	 * When true, the listener shows the stored UIUtils.geoPoint without validating it or resolving
	 * an address.
	 */
	protected boolean isLook = false;
	protected String activityTag = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate can restore and attach fragments, which may already have opened the
		// database through onAttachFragment, hence the null check below.
		super.onCreate(savedInstanceState);

		if (helper == null) {
			helper = new MecDatabase(this);
			db = helper.getWritableDatabase();
		}
		// Each activity is pushed here and popped in onBackPressed, keeping the application's
		// stack in step with navigation.
		application = (ApplicationEx) this.getApplication();
		application.getActivityManager().pushActivity(this);
		mRe = getResources();
		// The screen size is cached once per process in static UIUtils fields; a width of 0 means
		// it has not been measured yet.
		if (UIUtils.SCREEN_WIDTH == 0) {
			UIUtils.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			UIUtils.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		// Reader and editor both work on the same private file, so values written through share
		// and committed are read back through preferences.
		preferences = getSharedPreferences(global_variable,
				Context.MODE_PRIVATE);
		share = getSharedPreferences(global_variable,
				Context.MODE_PRIVATE).edit();

		// If the package lookup fails, pi stays null and the error is only printed.
		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		initSystemBar(this,R.color.transparent);
		
		// checkAndUploadFile with five arguments queues UIUtils.PhontoUrl when it is non-blank,
		// and setResult writes both values, so clearing them here starts each screen with no
		// pending photo.
		UIUtils.PhontoThumb = "";
		UIUtils.PhontoUrl = "";
	}
	
	
	/**
	 * The translucent flag is only available from KitKat on, but the tint manager is set up on
	 * every version so the resource colour is applied wherever it can be.
	 */
	protected void initSystemBar(Activity activity,int Resource) { 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			setTranslucentStatus(activity, true); 
		} 
		SystemBarTintManager tintManager = new SystemBarTintManager(activity); 
		tintManager.setStatusBarTintEnabled(true); 
		tintManager.setStatusBarTintResource(Resource);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private static void setTranslucentStatus(Activity activity, boolean on) { 
		// The flags are read, changed and written back as a whole, so other window flags are kept;
		// on ORs the bit in and off masks it out.
		Window win = activity.getWindow(); 
		WindowManager.LayoutParams winParams = win.getAttributes(); 
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; 
		if (on) { 
			winParams.flags |= bits; 
		} else { 
			winParams.flags &= ~bits; 
		} 
		win.setAttributes(winParams); 
	}
	
	
	
	
	@Override
	public void onAttachFragment(Fragment fragment) {		
		super.onAttachFragment(fragment);
		if (helper == null) {
			helper = new MecDatabase(this);
			db = helper.getWritableDatabase();
		}
	}


	@Override
	public void onBackPressed() {
		// On the home page, back asks through a logout dialog instead of closing; every other
		// screen is popped from the application stack before the default back handling.
		if (this instanceof AppHomePageActivity) {
			UIUtils.logoutDialog(this);		
		} else {
			application.getActivityManager().popActivity(this);
			super.onBackPressed();
		}		
	}

	@Override
	protected void onResume() {
		// Orientation is forced before super.onResume: landscape on tablets where UIUtils reports
		// landscape, portrait otherwise; the checks skip setRequestedOrientation when the
		// orientation already matches.
		if (UIUtils.isHoneycombTabletLand(this)) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The database is closed before its helper, and only when it is still open.
		if (helper != null) {
			if (db.isOpen()) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Lets the helper finish its setup after the activity's views exist.
		mActivityHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Short-circuit OR: the superclass only sees the event when the helper did not consume it;
		// the three methods below work the same way.
		return mActivityHelper.onKeyLongPress(keyCode, event)
				|| super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mActivityHelper.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mActivityHelper.onCreateOptionsMenu(menu)
				|| super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mActivityHelper.onOptionsItemSelected(item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Returns an {@link ActivityHelper} object associated with this activity.
	 */
	public ActivityHelper getActivityHelper() {
		// The helper is created with the activity, so this never returns null.
		return mActivityHelper;
	}

	/**
	 * Starts the activity targeted by the given {@link Intent}.
	 * 
	 * @param intent
	 *            The intent whose target should be loaded.
	 */
	public void openActivityOrFragment(Intent intent) {
		// Fragments are not handled here; the intent is always started as an activity.
		startActivity(intent);
	}

	/**
	 * Converts an intent into a {@link Bundle} suitable for use as fragment
	 * arguments.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}

		final Uri data = intent.getData();
		if (data != null) {
			arguments.putParcelable("_uri", data);
		}

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(intent.getExtras());
		}

		return arguments;
	}

	/**
	 * Converts a fragment arguments bundle into an intent.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		// Reverses intentToFragmentArguments: "_uri" becomes the intent data and is then removed
		// from the copied extras so it does not appear twice.
		Intent intent = new Intent();
		if (arguments == null) {
			return intent;
		}

		final Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}

		intent.putExtras(arguments);
		intent.removeExtra("_uri");
		return intent;
	}

	/**
	 * 拍摄照片 提供给界面调用
	 */
	public void takePicture(GalleryImageAdapter gadapter) {
		// Both public entry points pass quality 80 and differ only in the source constant.
		takePicture(CAMERA, 80, gadapter);
	}

	/**
	 * 从相册中选择照片 提供给界面调用
	 */
	public void getPicture(GalleryImageAdapter gadapter) {
		// Goes through the same chooser as SAVEDPHOTOALBUM, with PHOTOLIBRARY as the request code.
		takePicture(PHOTOLIBRARY, 80, gadapter);
	}

	/**
	 * 
	 * @param srcType
	 *            图片来源
	 * @param quality
	 *            图片质量
	 */
	private void takePicture(int srcType, int quality,
			GalleryImageAdapter gadapter) {
		// The adapter is stored first because the result arrives later in onActivityResult, which
		// appends to it; PHOTOLIBRARY falls through so both album sources open the same chooser,
		// and other source values do nothing.
		adapter = gadapter;
		switch (srcType) {
		case CAMERA:
			takePicture();
			break;
		case PHOTOLIBRARY:

		case SAVEDPHOTOALBUM:
			getImage(srcType);
			break;
		}

	}

	/**
	 * 拍照
	 */
	protected void takePicture() {
		// EXTRA_OUTPUT makes the camera write the full image to the file from getTempFile; the
		// CAMERA result then reads imageFile, not the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// create a file to save the image
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(getTempFile(this)));
		this.startActivityForResult(intent, CAMERA);
	}

	/**
	 * 从手机自带或者应用保存的相册中获取图片
	 */
	private void getImage(int mSystemTools) {
		// The source type doubles as the request code, so the result comes back under that value.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		this.startActivityForResult(Intent.createChooser(intent, new String(
				"Get Picture")), mSystemTools);
	}

	// 视频开始

	public void takeVideo(AudioGalleryAdapter gadapter) {
		// Stores the audio adapter through takeVideo so the CAPTURE_VIDEO result can append the
		// recorded file's path.
		takeVideo(CAPTURE_VIDEO, gadapter);
	}

	public void getVideo(AudioGalleryAdapter gadapter) {
		takeVideo(PHOTOLIBRARY, gadapter);
	}

	/**
	 * Same chooser flow as getImage, filtered to video content.
	 */
	private void getVideo(int mSystemTools) {
		Intent intent = new Intent();
		intent.setType("video/*;");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		this.startActivityForResult(Intent.createChooser(intent, new String(
				"Get Picture")), mSystemTools);
	}

	private void takeVideo(int srcType, AudioGalleryAdapter gadapter) {
		// The adapter must be set before the intent starts, since onActivityResult appends to it
		// without a null check.
		audio_adapter = gadapter;
		switch (srcType) {
		case CAPTURE_VIDEO:
			captureVideo();
			break;
		case PHOTOLIBRARY:

		case SAVEDPHOTOALBUM:
			getVideo(srcType);
			break;
		}

	}

	protected void captureVideo() {
		// No output file is given here, so the result handler reads the video's content URI from
		// the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		this.startActivityForResult(intent, CAPTURE_VIDEO);

	}

	/**
	 * Static names are shared between startRecordingAudio and stopRecordingAudio; recording uses
	 * 8000 Hz, mono, 16-bit PCM.
	 */
	private static String audio_File_Name;
	private static String file_name_raw = "";
	static int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncodeing = AudioFormat.ENCODING_PCM_16BIT;
	static final int yMax = 50;
	static final int yMin = 1;
	int minBufferSize;
	AudioRecord audioRecord;
	AudioProcess audioProcess;
	SurfaceView sfv;

	/**
	 * Call order matters: this must run before stopRecordingAudio, which converts the raw file to
	 * MP3. The buffer is the smallest size AudioRecord accepts for these settings, and
	 * AudioProcess is given the raw file name before it starts reading.
	 */
	protected void startRecordingAudio(String file_raw, String file,
			AudioGalleryAdapter gadapter) {
		audio_adapter = gadapter;
		audio_File_Name = file;
		file_name_raw = file_raw;
		audioProcess = new AudioProcess();
		minBufferSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncodeing);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncodeing, minBufferSize);
		audioProcess.frequence = frequency;
		audioProcess.setAudioName(file_name_raw);
		audioProcess.start(audioRecord, minBufferSize);
	}

	public void stopRecordingAudio() {
		// Stops capture, writes the MP3 from the raw data, deletes the raw file and only then
		// lists the MP3 in the adapter; any exception along the way is printed and the remaining
		// steps are skipped.
		if (audioProcess != null) {
			try {
				audioProcess.stop();
				audioProcess.setMP3Name(audio_File_Name);
				audioProcess.writeMP3();
				File file = new File(file_name_raw);
				if (file.exists()) {
					file.delete();
				}
				audio_adapter.videoData.add(audio_File_Name);
				audio_adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); // 片段发起的请求交回片段
		switch (requestCode) {
		// The full-size file is the upload source; the decoded bitmap is only a preview, and
		// inSampleSize 6 makes the decoder shrink it on each side to save memory.
		case CAMERA:
			// 最终图片文件
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 6;
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.fromFile(imageFile)),
							null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}

				// Single-select shows the preview in imageView and starts the upload at once;
				// multi-select appends to the four parallel adapter lists, which must stay the
				// same length.
				if (!IsMutilSelect) {
					signFilePath = imageFile.getAbsolutePath();
					if (signFilePath != null && signFilePath.length() > 0) {
						imageView.setImageBitmap(bitmap);
						if (image_text != null) {
							image_text.setVisibility(View.GONE);
						}
						checkAndUploadFile(ID + "", MID);
					}
				} else {
					adapter.imageData.add(bitmap);
					adapter.imageFilePath.add(imageFile.getAbsolutePath());
					// Names continue the current count, so with two names already listed the new
					// one gets the suffix 3.
					adapter.imageFileAnnexName
							.add("附件" + (adapter.imageFileAnnexName.size() + 1));
					// Size in megabytes with two decimals: 1572864 bytes gives 1572864/1024/1024 =
					// 1.5, formatted "1.50"; with pattern "0.00" half a megabyte shows as "0.50".
					float l=Float.parseFloat(String.valueOf(imageFile.length()));
					DecimalFormat df=new DecimalFormat("0.00");
					String filePar = df.format(l/1024/1024);
					adapter.imageFileSize.add(filePar);
					adapter.notifyDataSetChanged();
					if (videoGallery != null) {						
						if (videoGallery.getVisibility() == View.GONE) {
							videoGallery.setVisibility(View.VISIBLE);
							setListViewHeight(videoGallery);
						}
					}
					// On the participants screen each captured photo is uploaded immediately
					// instead of waiting for a save.
					if (participantsListActivity != null) {
						checkAndUploadFile(ID + "", MID);
					}
				}

			} else if (resultCode == RESULT_CANCELED) {
				failPicture("取消照相.");
			} else {
				failPicture("任务未完成!");
			}
			break;
		// Path and name arrays are paired by index; the chooser's files get a null preview, and
		// here the pattern ".00" formats half a megabyte as ".50".
		case SIGN:
			if (intent != null) {
				String fileChoosePath[] = intent
						.getStringArrayExtra("file_chooser_url");
				String fileChooseName[] = intent
						.getStringArrayExtra("file_chooser_name");
				if (fileChoosePath != null) {
					if (fileChoosePath.length > 0) {
						for (int i = 0; i < fileChoosePath.length; i++) {
							File imageFile = new File(fileChoosePath[i]);
							adapter.imageFilePath.add(fileChoosePath[i]);
							adapter.imageFileAnnexName.add(fileChooseName[i]);
							adapter.imageData.add(null);
							float l=Float.parseFloat(String.valueOf(imageFile.length()));
							DecimalFormat df=new DecimalFormat(".00");
							String filePar = df.format(l/1024/1024);
							adapter.imageFileSize.add(filePar);
						}
						adapter.notifyDataSetChanged();
					}
				}
				if (videoGallery != null) {
					if (videoGallery.getVisibility() == View.GONE) {
						videoGallery.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case CAPTURE_VIDEO:
			if (resultCode == RESULT_OK) {
				// The content URI is resolved to a file path so the upload can read the file
				// directly.
				Uri uri = intent.getData();
				audio_adapter.videoData.add(getRealPathFromURI(uri));
				audio_adapter.notifyDataSetChanged();
			} else if (resultCode == RESULT_CANCELED) {
				failPicture("取消视频拍摄.");
			} else {
				failPicture("未完成视频拍摄!");
			}
			break;
		// Results under request code 5 carry a single path in single-select mode, and
		// comma-separated paths and names in multi-select mode, paired by index; "a.jpg,b.jpg"
		// with "A,B" adds two entries, each with a decoded preview.
		case 5:
			if (intent != null) {
				try {
					if (!IsMutilSelect) {
						String filePath = intent
								.getStringExtra("file_chooser_url");
						signFilePath = filePath;
						if (signFilePath != null && signFilePath.length() > 0) {
							File imageFile = new File(signFilePath);
							Bitmap bitmap;
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 6;
							bitmap = BitmapFactory
									.decodeStream(
											getContentResolver()
													.openInputStream(
															Uri.fromFile(imageFile)),
											null, options);
							imageView.setImageBitmap(bitmap);
							if (image_text != null) {
								image_text.setVisibility(View.GONE);
							}
							checkAndUploadFile(ID + "", MID);
						}
					} else {
						String filePath = intent
								.getStringExtra("file_chooser_url");
						// Each entry refreshes the adapter and shows the gallery inside the loop,
						// so the list grows visibly per file.
						String fileChoosePath[] = filePath.split(",");
						String filename = intent
								.getStringExtra("file_chooser_name");
						String fileChooseName[] = filename.split(",");
						if (fileChoosePath != null) {
							if (fileChoosePath.length > 0) {
								for (int i = 0; i < fileChoosePath.length; i++) {
									adapter.imageFilePath.add(fileChoosePath[i]);
									adapter.imageFileAnnexName
											.add(fileChooseName[i]);
									File imageFile = new File(fileChoosePath[i]);
									Bitmap bitmap;
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 6;
									bitmap = BitmapFactory.decodeStream(
											getContentResolver()
													.openInputStream(
															Uri.fromFile(imageFile)),
													null, options);
									adapter.imageData.add(bitmap);
									float l=Float.parseFloat(String.valueOf(imageFile.length()));
									DecimalFormat df=new DecimalFormat(".00");
									String filePar = df.format(l/1024/1024);
									adapter.imageFileSize.add(filePar);
									adapter.notifyDataSetChanged();
									if (videoGallery != null) {
										if (videoGallery.getVisibility() == View.GONE) {
											videoGallery
													.setVisibility(View.VISIBLE);
											setListViewHeight(videoGallery);
										}
									}
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
				}
			}
			break;
		}
	}

	/**
	 * postRotate builds the rotation, and createBitmap applies it to the full source with
	 * filtering, returning a new bitmap; for 90 or 270 degrees a 400x300 input comes back 300x400.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Only the three rotation tags map to angles; normal, flipped or missing orientation and
		// unreadable files all give 0.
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

	protected void openAppDialog(BaseActivity myActivity,String TitleName,String Content,OnClickListener OnClickListener) {
		// The negative button gets an empty listener, so cancelling runs no extra code; only the
		// positive button runs the caller's listener.
		new AlertDialog(myActivity)
				.builder()
				.setTitle(TitleName)
				.setMsg(Content)
				.setPositiveButton("确认", OnClickListener)
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	protected void openAppDialog(BaseActivity myActivity,String TitleName,String Content) {
		// Information-only variant with a single button that runs no extra code.
		new AlertDialog(myActivity)
				.builder()
				.setTitle(TitleName)
				.setMsg(Content)
				.setNegativeButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {						
						
					}
				}).show();
	}
	
	protected File getTempFile(Context context) {
		// The path is external storage root plus UIUtils.IMG_PATH_NAME plus a generated name with
		// .jpg; the result is kept in the static imageFile for the CAMERA result.
		imageFile = null;
		String file = Environment.getExternalStorageDirectory().getPath()+UIUtils.IMG_PATH_NAME+UIUtils.createFileName()+".jpg";
		imageFile = UIUtils.createNewFile(file);
		Log.e("", file);
		return imageFile;
	}
	
	protected Bitmap compessBitmap(Bitmap bitmap){
		// Scales to a fixed 200x155 when wider than tall and 155x200 otherwise, so a square image
		// takes the portrait size and the aspect ratio is not kept; 1000x500 becomes 200x155.
		int width,height;
		if(bitmap.getWidth() > bitmap.getHeight()){
			width = 200;
			height = 155;
		}else{
			width = 155;
			height = 200;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	protected void checkAndUploadFile(String SRID, String MID,String action,String tname,String setname) {
		// Queues only UIUtils.PhontoUrl, at index 0; isAnnex is not reset here, so a true value
		// left by an earlier call also starts an upload, and with nothing to upload the screen
		// reports success and closes.
		file_Index = -1;
		if (UIUtils.PhontoUrl != null && UIUtils.PhontoUrl.trim().length() > 0) {
			int len1 = 0;			
			file_Map.put(FILE_ + len1 + "", UIUtils.PhontoUrl);
			file_Map.put(RESULT_ + len1 + "", false);
			isAnnex = true;			
		}
		if (isAnnex) {			
			setUploadFileParams(SRID, MID,action,tname,setname);
			uploadFile();
		}else{
			UIUtils.toast(this, R.string.save_success);
			finish();
		}
	}
	
	/**
	 * This variant only puts mid and pid into the shared upload parameters.
	 */
	private void setUploadFileParams(String par, String MID,String action,String tname,
			String setname){
		file_Params.put("mid", MID);
		file_Params.put("pid", par);		
	}
	
	
	// 附件上传开始
		private boolean SaveAnnexSuccess = false;

		/**
		 * Each queued file i takes two map entries, "file_i" with its path and "result_i" with its
		 * upload flag, which is why uploadFile divides the map size by two.
		 */
		protected final static String FILE_ = "file_";
		protected final static String RESULT_ = "result_";
		private static final String _DATA = "_data";

		/**
		 * Starts at -1 because uploadFile increments before reading, so the first upload uses
		 * index 0.
		 */
		private int file_Index = -1;
		/**
		 * Sent with every FileUploadTask in the chain.
		 */
		private HashMap<String, Object> file_Params = new HashMap<String, Object>();
		private HashMap<String, Object> file_Map = new HashMap<String, Object>();

		protected String fileService = "";
		/**
		 * When non-blank, operateUploadFileData uploads only this path and skips the adapters; a
		 * successful upload clears it.
		 */
		protected String MediaUrl = "";

		/**
		 * setResult checks which of these is set to decide where the server's path and thumb go.
		 */
		protected HotNewsAddActivity hotNewsAddActivity = null;
		protected OutsideBoxAddActivity outsideBoxAddActivity = null;
		protected PartyFormActivity partyFormActivity = null;
		protected LearningDataAddActivity learningDataAddActivity = null;

		/**
		 * When true, the activity finishes after the last upload regardless of the other branches.
		 */
		public boolean isCommit = false;

		public void checkAndUploadFile(String SRID, String MID) {
			operateUploadFileData(SRID, MID);
		}	
		

		private void operateUploadFileData(String SRID, String MID) {
			// Rebuilds the queue from scratch of the index and isAnnex; indexes run images first,
			// then audio or video, then the single-select picture, then imagePaths. Two images and
			// one video give file_0 to file_2, and a picture in signFilePath becomes file_3.
			this.MID = MID;			
			file_Index = -1;
			isAnnex = false;
			int len1 = 0;
			int len2 = 0;			
			if (MediaUrl != null && MediaUrl.trim().length() > 0) {
				file_Map.put(FILE_ + len1 + "", MediaUrl);
				file_Map.put(RESULT_ + len1 + "", false);
				isAnnex = true;
			} else {
				if (adapter != null) {
					if(adapter.imageFilePath!= null){
						len1 = adapter.imageFilePath.size();					
						if (len1 > 0) {
							for (int i = 0; i < len1; i++) {
								file_Map.put(FILE_ + i + "",
										adapter.imageFilePath.get(i));
								file_Map.put(RESULT_ + i + "", false);
							}
							isAnnex = true;
						}
					}
				}
				if (audio_adapter != null) {
					if(audio_adapter.videoData != null){
						len2 = audio_adapter.videoData.size();
						if (len2 > 0) {
							for (int i = 0; i < len2; i++) {
								file_Map.put(FILE_ + (i + len1) + "",
										audio_adapter.videoData.get(i));
								file_Map.put(RESULT_ + (i + len1) + "", false);
							}
							isAnnex = true;
						}
					}
				}
				// 签名和照片的序号接着前面的附件排，拍照占位不占序号
				if (signFilePath != null && signFilePath.trim().length() > 0) {				
					// The post-increment in the result key moves the next free index on by one, so
					// any imagePaths entries start after the picture.
					file_Map.put(FILE_ + (len1 + len2) + "", signFilePath.trim());
					file_Map.put(RESULT_ + (len1 + len2++) + "", false);
					isAnnex = true;					
				}
				// imagePaths is only used when it holds more than one entry, and "paizhao" entries
				// are skipped without using an index.
				if (imagePaths.size() > 0) {
					int len3 = imagePaths.size();					
					if (len3 > 1) {
						for (int i = 0; i < len3; i++) {
							if (!imagePaths.get(i).equals("paizhao")) {
								file_Map.put(FILE_ + (len1 + len2) + "",
										imagePaths.get(i));
								file_Map.put(RESULT_ + (len1 + len2++) + "",
										false);
								isAnnex = true;							
							}
						}
					}
				}
			}
			// With nothing queued, the save is reported as done at once; the activity only closes
			// when MID is non-null and not "notice".
			if (isAnnex) {
				setUploadFileParams(SRID, MID, fileService);					
				uploadFile();
			} else {
				UIUtils.toast(this, R.string.save_success);
				if (noticeManageActivity != null) {
					noticeManageActivity.clearNoticeSendInfo();
				}
				if (sendNoticeActivity != null) {
					sendNoticeActivity.clearNoticeSendInfo();
				}
				if (MID != null && !MID.equals("notice")) {
					finish();
				}
			}
		}

		/**
		 * Owners whose send info is cleared after a successful save; each is set by its
		 * checkAndUploadFile overload.
		 */
		private SendNoticeActivity sendNoticeActivity = null;
		private NoticeManageActivity noticeManageActivity = null;
		protected ParticipantsListActivity participantsListActivity = null;

		/**
		 * Each overload only records its owner before running the shared queue building.
		 */
		protected void checkAndUploadFile(String SRID, String MID,
				SendNoticeActivity sendNoticeActivity) {
			this.sendNoticeActivity = sendNoticeActivity;
			operateUploadFileData(SRID, MID);
		}

		protected void checkAndUploadFile(String SRID, String MID,
				NoticeManageActivity noticeManageActivity) {
			this.noticeManageActivity = noticeManageActivity;
			operateUploadFileData(SRID, MID);
		}

		protected void checkAndUploadFile(String SRID, String MID,
				ParticipantsListActivity participantsListActivity) {
			this.participantsListActivity = participantsListActivity;
			operateUploadFileData(SRID, MID);
		}

		/**
		 * Adds resource 1 to the parameters; the fileService argument is not put into them.
		 */
		private void setUploadFileParams(String par, String MID, String fileService) {
			file_Params.put("mid", MID);
			file_Params.put("pid", par);
			file_Params.put("resource", 1);
		}

		// 逐个上传尚未成功的附件，全部完成后提示保存成功
		public void uploadFile() {
			// Runs once per file: FileUploadTask reports back through setResult, which marks the
			// entry and calls this again. With three files, index 0, 1 and 2 start uploads and
			// index 3 reaches the end; entries already flagged true are skipped by recursing.
			file_Index++;
			if (file_Index < file_Map.size() / 2) {
				if ((Boolean) file_Map.get(RESULT_ + file_Index)) {
					uploadFile();
				} else {
					new FileUploadTask((String) file_Map.get(FILE_ + file_Index),
							file_Params, true, this).execute();
				}
			} else if (isAnnex && SaveAnnexSuccess) {
				UIUtils.toast(this, R.string.save_success);
				if (noticeManageActivity != null) {
					noticeManageActivity.clearNoticeSendInfo();
				}
				if (sendNoticeActivity != null) {
					sendNoticeActivity.clearNoticeSendInfo();
				}
				// After a multi-select save with no single picture and no participants screen, the
				// activity closes, unless the upload endpoint is the base URL plus
				// api/File/UploadFile; then the screen stays open, UIUtils.photo is set and
				// imagePaths is emptied.
				if (IsMutilSelect
						&& (signFilePath == null || signFilePath.length() == 0)
						&& participantsListActivity == null) {
					if (!UIUtils.UPLOAD_URL.equals(UIUtils.BASE_URL
							+ "api/File/UploadFile")) {
						finish();
					} else {
						UIUtils.photo = true;
						imagePaths.clear();
					}
				} else if (signFilePath != null && signFilePath.length() > 0) {
					signFilePath = "";
				}
				if (isCommit) {
					finish();
				}
			}
		}

		// 处理单个附件的上传结果
		public void setResult(String upload_Result) {
			// Expects JSON with a string Code; only "200" marks the current index done and
			// advances the chain. Any other code, an empty reply or unparsable JSON stops the
			// chain at this file with its flag still false.
			if (upload_Result != null && upload_Result.trim().length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(upload_Result);
					if (jsonObject.getString("Code").equals("200")) {
						SaveAnnexSuccess = true;
						file_Map.put(RESULT_ + file_Index, true);
						signFilePath = "";
						MediaUrl = "";
						// Server data is routed by owner: the participants screen takes
						// Data.thumb, screens with none of the four form owners take Data.path
						// only when a PhontoUrl was already pending, and the form screens take the
						// path and thumb, or Data as a plain string for the party form.
						if (participantsListActivity != null) {
							if (jsonObject.optJSONObject("Data") != null) {
								UIUtils.PhontoUrl = jsonObject.optJSONObject("Data")
										.optString("thumb");
							}
						} else if (hotNewsAddActivity == null
								&& outsideBoxAddActivity == null
								&& partyFormActivity == null
								&& learningDataAddActivity == null) {
							if (UIUtils.PhontoUrl != null
									&& UIUtils.PhontoUrl.trim().length() > 0
									&& jsonObject.has("Data")
									&& jsonObject.optJSONObject("Data") != null
									&& jsonObject.optJSONObject("Data").has("path")) {
								UIUtils.PhontoUrl = jsonObject.optJSONObject("Data")
										.optString("path");
								// On TakeUserActivity the uploaded path is also applied as the
								// head image straight away.
								if (this instanceof TakeUserActivity) { // 新头像即刻显示
									UIUtils.setHeadImg(UIUtils.PhontoUrl);
								}
							}
						} else if (jsonObject.has("Data")) {
							if (partyFormActivity != null) {
								UIUtils.PhontoUrl = jsonObject.optString("Data");
							} else if (jsonObject.optJSONObject("Data") != null) {
								if (jsonObject.optJSONObject("Data").has("path")) {
									UIUtils.PhontoUrl = jsonObject.optJSONObject("Data")
											.optString("path");
								}
								if (jsonObject.optJSONObject("Data").has("thumb")) {
									UIUtils.PhontoThumb = jsonObject.optJSONObject("Data")
											.optString("thumb");
								}
							}
						}
						uploadFile();
					} else {
						UIUtils.toast(this, "上传错误,请您重新上传");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				UIUtils.toast(this, R.string.save_fail);
			}
		}

		private String getRealPathFromURI(Uri contentUri) {
			// managedQuery ties the cursor to this activity's lifecycle; the path is the _data
			// column of the first row.
			String[] proj = { _DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(_DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}

		public void failPicture(String str) {
			UIUtils.toast(this, str);
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			mRe = getResources();
		}

		// 附件上传结束

		// 附件下载开始
		protected void lookAnnex(String fileUrl, String fileName,
				BaseActivity context) {

			// The local copy is looked up by file name under UIUtils.DOWNLOAD_PATH_NAME; if it
			// exists it is opened directly, otherwise it is downloaded from the base URL plus
			// fileUrl.
			String downLoadUrl = UIUtils.BASE_URL + fileUrl;
			String annexFilePath = Environment.getExternalStorageDirectory()
					.getPath() + UIUtils.DOWNLOAD_PATH_NAME + fileName;
			File annexFile = new File(annexFilePath);
			if (annexFile.exists()) {
				FileUtils.openFile(annexFile.getAbsolutePath(), context);
			} else {
				new FileDownLoadTask(fileName, UIUtils.DOWNLOAD_PATH_NAME,
						downLoadUrl, context, 0).execute();
			}
		}

		// 附件下载结束

		// 地图定位开始
		public static String retStr;
		/**
		 * 定位SDK监听函数
		 */
		public class MyLocationListenner implements BDLocationListener {

			/**
			 * Three modes: isLook shows the stored UIUtils.geoPoint as is; otherwise a stored
			 * geoPoint is validated and cleared if UIUtils.isCorrectLocation rejects it; with no
			 * stored point the SDK fix is validated, kept in bdLocation and used to ask for an
			 * address.
			 */
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (locData == null) {
					locData = new LocationData();
				}

				if (isLook) {
					if (UIUtils.geoPoint != null) {
						// GeoPoint stores microdegrees, so 36713733 becomes 36.713733 degrees.
						locData.latitude = UIUtils.geoPoint.getLatitudeE6() / 1E6;
						locData.longitude = UIUtils.geoPoint.getLongitudeE6() / 1E6;
						myLocationOverlay.setData(locData);
						mMapController.animateTo(UIUtils.geoPoint);
						mMapView.refresh();
					}
				} else {
					if (UIUtils.geoPoint != null) {
						if (UIUtils.isCorrectLocation(
								UIUtils.geoPoint.getLongitudeE6() / 1E6,
								UIUtils.geoPoint.getLatitudeE6() / 1E6)) {
							locData.latitude = UIUtils.geoPoint.getLatitudeE6() / 1E6;
							locData.longitude = UIUtils.geoPoint
									.getLongitudeE6() / 1E6;
							myLocationOverlay.setData(locData);
							mMapController.animateTo(UIUtils.geoPoint);
							mMapView.refresh();
							if (sign_address != null) {
								sign_address.setText(getString(R.string.gps_resolve));
							}
						} else {
							if (sign_address != null) {
								sign_address.setText(getString(R.string.gps_fail));
							}
							UIUtils.geoPoint = null;
						}
					} else {
						if (location != null) {
							if (UIUtils.isCorrectLocation(
									location.getLongitude(),
									location.getLatitude())) {
								bdLocation = location;
								locData.latitude = location.getLatitude();
								locData.longitude = location.getLongitude();
								locData.accuracy = location.getRadius();
								locData.direction = location.getDerect();
								myLocationOverlay.setData(locData);
								// Degrees are turned back into integer microdegrees, so 36.5
								// becomes 36500000.
								mMapController
										.animateTo(new GeoPoint(
												(int) (locData.latitude * 1e6),
												(int) (locData.longitude * 1e6)));
								mMapView.refresh();
								if (sign_address != null) {
									sign_address.setText(getString(R.string.gps_resolve));
								}
								// The address lookup only runs on screens with an address field,
								// since setAddress writes into it.
								if (sign_address != null) {
									getLocationDesc();
								}
							} else {
								if (sign_address != null) {
									sign_address.setText(getString(R.string.gps_fail));
								}
								bdLocation = null;
							}
						}
					}
				}

				// The client stops after each callback, so despite the 5000 ms scan span each
				// start yields one fix; getCurrentLocation starts it again.
				if (mLocClient != null) {
					mLocClient.stop();
				}

			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		}

		/**
		 * 地图显示
		 */
		private double mLon = 119.168066;
		/**
		 * Together with mLon, the map centre in degrees that initMapView sets before any fix
		 * arrives.
		 */
		private double mLat = 36.713733;

		protected void initMapData() {
			// The map manager is created once and kept on the application, so later map screens
			// reuse it.
			ApplicationEx app = (ApplicationEx) getApplication();
			if (app.mBMapManager == null) {
				app.mBMapManager = new BMapManager(this);
				app.mBMapManager
						.init(new ApplicationEx.MyGeneralListener());
			}
			mMapView = (MapView) findViewById(R.id.bmapView);
			if (scrollView != null) {
				// While the finger is down, the enclosing ScrollView is told not to intercept
				// touches so the map can pan; on ACTION_UP scrolling is handed back. Returning
				// false leaves the map's own handling in place.
				mMapView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_UP) {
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

			// Requests coordinates in the bd09ll system, which is why requestReservoirInfoInfo
			// converts bdLocation with UIUtils.BaiduToWGS84.
			option.setOpenGps(true);// 可选，默认false,设置是否使用gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(5000);

			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			mLocClient.setLocOption(option);

			Drawable marker = getResources().getDrawable(R.drawable.icon_mark); // 得到需要标在地图上的资源

			// The itemized overlay is created but not added here; clearOverlayItem adds it, while
			// the location overlay is added straight away.
			mMapView.getOverlays().clear();
			myItemizedOverlay = new MyItemizedOverlay(marker, this, mMapView);

			myLocationOverlay = new MyLocationOverlay(mMapView);
			mMapView.getOverlays().add(myLocationOverlay);
			myLocationOverlay.enableCompass();
		}

		/**
		 * 地图显示初始化
		 */
		protected void initMapView() {
			// Zoom 16 and the default centre apply until the first fix moves the map.
			mMapView.setLongClickable(true);
			mMapView.getController().setZoom(16.0f);
			mMapView.getController().enableClick(true);
			// 设置地图缩放控件（“＋”“－”按钮）是否启用
			mMapView.setBuiltInZoomControls(false);
			mMapController.setCenter(new GeoPoint((int) (mLat * 1E6),
					(int) (mLon * 1E6)));
		}

		// 清除覆盖图层数据
		protected void clearOverlayItem() {
			// Clearing all overlays also drops the location overlay; only the itemized one is
			// added back, so callers such as getCurrentLocation re-add the location overlay.
			myItemizedOverlay.removeAll();
			mMapView.refresh();
			mMapView.getOverlays().clear();
			mMapView.refresh();
			mMapView.getOverlays().add(myItemizedOverlay);
			mMapView.refresh();

		}

		/**
		 * Requires initMapData first, since it uses mLocClient and both overlays. Clearing the
		 * stored points sends the next callback down the SDK-fix branch of the listener.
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
		 * 生成带文字的地图标注图片
		 */
		protected Drawable initPopiLabel(String labelString) {
			// The view is measured with no size limit and laid out at its own measured size so the
			// drawing cache holds the whole label; that cache bitmap becomes the marker drawable.
			View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.overlay_view, null);
			TextView t = (TextView) textEntryView.findViewById(R.id.label_name);

			t.setText(labelString);
			textEntryView.setDrawingCacheEnabled(true);
			textEntryView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			textEntryView.layout(0, 0, textEntryView.getMeasuredWidth(),
					textEntryView.getMeasuredHeight());
			textEntryView.buildDrawingCache();
			Bitmap newbmp = textEntryView.getDrawingCache();
			return new BitmapDrawable(newbmp);
		}

		/**
		 * 生成带文字的可操作地图标注图片
		 */
		protected Drawable initOperatePopiLabel(String labelString) {
			// Same rendering as initPopiLabel, using the operable overlay layout.
			View textEntryView = LayoutInflater.from(this).inflate(
					R.layout.overlay_operate_view, null);
			TextView t = (TextView) textEntryView.findViewById(R.id.label_name);

			t.setText(labelString);
			textEntryView.setDrawingCacheEnabled(true);
			textEntryView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			textEntryView.layout(0, 0, textEntryView.getMeasuredWidth(),
					textEntryView.getMeasuredHeight());
			textEntryView.buildDrawingCache();
			Bitmap newbmp = textEntryView.getDrawingCache();
			return new BitmapDrawable(newbmp);
		}

		/**
		 * bdLocation is preferred; the stored geoPoint is only used when UIUtils.gpsLocation is
		 * also set, so with neither available to the form, the request is sent with empty
		 * coordinates.
		 */
		protected void getLocationDesc() {
			if (bdLocation == null && UIUtils.geoPoint == null) {
				UIUtils.toast(this, R.string.gps_error_null);
				return;
			}
			HashMap<String, Object> form = new HashMap<String, Object>();
			if (bdLocation != null) {
				form.put("baidulon", bdLocation.getLongitude() + "");
				form.put("baidulat", bdLocation.getLatitude() + "");
			} else if (UIUtils.gpsLocation != null) {
				if (UIUtils.geoPoint != null) {
					form.put("baidulon", UIUtils.geoPoint.getLongitudeE6() / 1E6
							+ "");
					form.put("baidulat", UIUtils.geoPoint.getLatitudeE6() / 1E6
							+ "");
				}
			}
			new RequestLocationAddressSysn(this, form,
					"VisitSign/GetAddressByPostion", 1).execute();

		}

		/**
		 * Needs sign_address to be set by the subclass.
		 */
		public void setAddress(String address) {
			sign_address.setText(address);
		}

		/**
		 * Sends WGS84 coordinates: the bd09ll fix is converted first, while gpsLocation is used as
		 * is; with neither location nothing is sent.
		 */
		protected void requestReservoirInfoInfo() {
			if (bdLocation != null || UIUtils.gpsLocation != null) {
				HashMap<String, Object> form = new HashMap<String, Object>();
				if (bdLocation != null) {
					GeoPoint GPSLocation = UIUtils.BaiduToWGS84(bdLocation);
					form.put("Lon", GPSLocation.getLongitudeE6() / 1E6);
					form.put("Lat", GPSLocation.getLatitudeE6() / 1E6);
				} else if (UIUtils.gpsLocation != null) {
					form.put("Lon", UIUtils.gpsLocation.getLongitude());
					form.put("Lat", UIUtils.gpsLocation.getLatitude());
				}
				new SyncTask(this, form, "005", 22).execute();
			}
		}

		// 地图定位结束

		// 数据库操作开始
		public int queryPageBaseId(String tag) {
			// If several rows share the tag, the last one read wins; -1 means no match.
			Cursor cursor = db.query("pagebase", new String[] { "pagebase_id",
					"pagebase_name" }, "pagebase_tag = ? ",
					new String[] { tag }, null, null, null, null);
			int pageBaseId = -1;
			while (cursor.moveToNext()) {
				pageBaseId = cursor.getInt(0);
			}
			cursor.close();
			return pageBaseId;
		}
		// 数据库操作完成

		// 页面跳转
		protected void toMainActivity(String tag){
			// Does nothing when the tag has no matching page; otherwise MainActivity gets the page
			// id with isSearch false.
			int pageBaseId = queryPageBaseId(tag);
			if (pageBaseId != -1) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageBaseId", pageBaseId);
				bundle.putBoolean("isSearch", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		
		/**
		 * Same as the version above, adding the Flag extra.
		 */
		protected void toMainActivity(String tag, int flag) {
			int pageBaseId = queryPageBaseId(tag);
			if (pageBaseId != -1) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageBaseId", pageBaseId);
				bundle.putInt("Flag", flag);
				bundle.putBoolean("isSearch", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		/**
		 * The first call sets isExit, shows the notice and clears the flag 2000 ms later; a second
		 * call inside that window finishes only when the notice is R.string.finish_count_notice.
		 */
		protected void exit(int noticeId) {
			if (!isExit) {
				isExit = true;
				UIUtils.toast(this, noticeId);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else if(noticeId == R.string.finish_count_notice){
				finish();
			}
		}

		/**
		 * Created with the activity, so it runs on that thread's looper; its only job is to reset
		 * isExit.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isExit = false;

			}
		};

		/**
		 * 滚动到 ScrollView 底部
		 */
		protected void focusBottom(final ScrollView scrollView) {
			// Posting waits until pending layout has run, so fullScroll sees the final content
			// height.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}

		/**
		 * 版本升级
		 */
		protected void openAppUpdateDialog(final BaseActivity myActivity,
				final JSONObject updateJson) {
			// Does nothing without a Url key. The APK file name is ApkName plus ".apk", so ApkName
			// "app" gives "app.apk"; cancelling closes the calling activity.
			if (updateJson != null && updateJson.has("Url")) {
				final String APK_NAME = updateJson.optString("ApkName") + ".apk";
				final String updateUrl = UIUtils.BASE_URL
						+ updateJson.optString("Url");
				new AlertDialog(myActivity)
						.builder()
						.setTitle("版本更新")
						.setMsg(updateJson.optString("VersionDesc"))
						.setPositiveButton("更新", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!updateUrl.equals("")) {
									new FileDownLoadTask(APK_NAME,
											UIUtils.APK_PATH_NAME,
											updateUrl, myActivity, 1).execute();
								}
							}
						})
						.setNegativeButton("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								myActivity.finish();
							}
						}).show();
			}

		}

		protected void openCheckBoxDialog(String title, final EditText editText,
				String[] listData, final String docKey) {
			// The chosen text is read from UIUtils.dataString when confirmed; listData and docKey
			// are not passed to the dialog.
			new AlertDatePickerDialog(this)
					.builder()
					.setTitle(title)
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							editText.setText(UIUtils.dataString);
						}
					})
					.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}

		// 返回登录页面
		protected void toLoginActivity() {
			// Only starts the login screen; clearLoginInfo is called separately when logging out.
			Intent intent = new Intent();
			intent.setClass(this, UserLoginActivity.class);
			startActivity(intent);
		}

		// 日期选择
		protected void openDateDialog(final EditText editText) {
			// The picker opens at the current time and writes its choice as yyyy-MM-dd HH:mm.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this,
					System.currentTimeMillis());
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void OnDateTimeSet(android.app.AlertDialog dialog, long date) {
					editText.setText(getStringDate(date));
				}
			});
			dialog.show();
		}

		// 日期选择没有天和时间
		protected void openDateNoDayTimeDialog(final EditText editText) {
			// Month-only picker: the extra argument 1 selects that mode and the result is written
			// as yyyy-MM.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this,
					System.currentTimeMillis(), 1);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void OnDateTimeSet(android.app.AlertDialog dialog, long date) {
					editText.setText(getStringDateNoDayTime(date));
				}
			});
			dialog.show();
		}

		// 日期选择没有时间
		protected void openDateNoTimeDialog(final EditText editText) {
			// Same picker mode as the month-only dialog, but the result is written with the day as
			// yyyy-MM-dd.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this,
					System.currentTimeMillis(), 1);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void OnDateTimeSet(android.app.AlertDialog dialog, long date) {
					editText.setText(getStringDateNoTime(date));
				}
			});
			dialog.show();
		}

		// 折线图日期选择
		protected void openChartDateDialog(final EditText editText) {
			// The boolean constructor picks the chart variant; the text uses the same format as
			// openDateDialog.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this,
					System.currentTimeMillis(), true);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void OnDateTimeSet(android.app.AlertDialog dialog, long date) {
					editText.setText(getStringDate(date));
				}
			});
			dialog.show();
		}

		/**
		 * SimpleDateFormat takes the Long as milliseconds since the epoch in the default time
		 * zone.
		 */
		public static String getStringDate(Long date) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return formatter.format(date);
		}
		public static String getStringDateNoTime(Long date) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			return formatter.format(date);
		}

		/**
		 * For four-digit years yyyy-MM is already 7 characters, so the substring keeps the whole
		 * string.
		 */
		public static String getStringDateNoDayTime(Long date) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
			return formatter.format(date).substring(0, 7);
		}

		/**
		 * Clears both the static user fields and the stored copy, with the same keys initUserInfo
		 * reads; commit writes synchronously, so the cleared login survives an immediate exit.
		 */
		public void clearLoginInfo() {
			UIUtils.setSex("");
			UIUtils.setUserID("");
			UIUtils.setId(0);
			UIUtils.setPersonPost(0);
			UIUtils.setRealName("");
			UIUtils.setUserDeptName("");
			UIUtils.isVacateAudit = false;
			UIUtils.setUserDeptCode("");
			UIUtils.IsManager = false;
			UIUtils.setCommonParty(false);

			share.putInt("UserId", 0);
			share.putString("Sex", "");
			share.putString("UserName", "");
			share.putString("PassWord", "");
			share.putString("RealName", "");
			share.putInt("PersonPost", 0);
			share.putString("DeptCode", "");
			share.putString("UserDeptName", "");
			share.putBoolean("IsManager", false);
			share.putBoolean("IsCommonParty", false);
			share.commit();
		}

		/**
		 * Reloads the static user fields from preferences, with empty, zero or false defaults
		 * matching what clearLoginInfo writes.
		 */
		protected void initUserInfo() {
			UIUtils.setSex(preferences.getString("Sex", ""));
			UIUtils.setUserID(preferences.getString("UserName", ""));
			UIUtils.setId(preferences.getInt("UserId", 0));
			UIUtils.setPersonPost(preferences.getInt("PersonPost", 0));
			UIUtils.setRealName(preferences.getString("RealName", ""));
			UIUtils.setUserDeptName(preferences.getString("UserDeptName", ""));
			UIUtils.setUserDeptCode(preferences.getString("DeptCode", ""));
			UIUtils.IsManager = preferences.getBoolean("IsManager", false);
			UIUtils.setCommonParty(preferences.getBoolean("IsCommonParty",
					false));
		}

		/**
		 * The order of the calls matters: setFocusableInTouchMode(true) also makes the view
		 * focusable, and setFocusable(false) also turns off touch-mode focus.
		 */
		public static void operateView(boolean isEdit, EditText editText) {
			if (isEdit) {
				editText.setFocusableInTouchMode(true);
				editText.setFocusable(true);
			} else {
				editText.setFocusable(false);
				editText.setFocusableInTouchMode(false);
			}
		}

		/**
		 * Swaps the background and selection state, and shows or hides the companion view with
		 * edit mode.
		 */
		public static void operateView(boolean isEdit, Spinner spinner, View view) {
			if (isEdit) {
				spinner.setBackgroundResource(R.drawable.rectangle);
				spinner.setSelected(true);
				view.setVisibility(View.VISIBLE);
			} else {
				spinner.setBackgroundResource(R.drawable.login_edit_login);
				spinner.setSelected(false);
				view.setVisibility(View.GONE);
			}
		}

		protected void exitLogin(FragmentPersonalCenterActivity myActivity) {
			// Confirming clears the stored login and opens the login screen; this activity is not
			// finished here.
			new AlertDialog(myActivity).builder().setTitle("注销账号")
					.setMsg("您确认要退出当前账号").setPositiveButton("确认", new OnClickListener() {

						@Override
						public void onClick(View v) {
							clearLoginInfo();
							toLoginActivity();
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
		}

		/**
		 * 用于在ScrollView里面适配ListView
		 */
		protected void setListViewHeight(ListView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			// Gives a ListView inside a ScrollView its full height, since the outer scroll would
			// otherwise limit it. measure(0, 0) measures each row with no limit; three 50 px rows
			// with a 2 px divider give 150 + 2*2 = 154 px.
			if (listAdapter != null) {
				int totalHeight = 0;
				for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
					// listAdapter.getCount() 返回数据项的数目
					View listItem = listAdapter.getView(i, null, listView);
					// 计算子项View 的宽高
					listItem.measure(0, 0);
					// 统计所有子项的总高度
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
				// listView.getDividerHeight()获取子项间分隔符占用的高度
				// params.height最后得到整个ListView完整显示需要的高度
				listView.setLayoutParams(params);
			}
		}

	}
