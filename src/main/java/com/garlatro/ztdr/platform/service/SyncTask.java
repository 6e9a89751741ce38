/*
 * Runs one HTTP request per instance on an AsyncTask and routes the JSON reply back to the screen
 * that started it. A constructor records the calling activity, the request parameters (a map or a
 * k=v&k=v string), the relative API path, an optional request type and an integer flag; overloads
 * for specific activity types also keep a typed reference so a branch can call that screen's own
 * methods. onPreExecute shows a modal loading dialog, doInBackground turns a string payload into a
 * map and calls the shared HttpPostInterface, and onPostExecute closes the dialog, toasts any
 * errorMsg, and otherwise picks a branch by flag. A branch that calls a screen method dereferences
 * the typed field that only the matching constructor fills, so flag and constructor must agree.
 * The login branch also writes session fields into UIUtils statics and a private SharedPreferences
 * file, then may chain a second task.
 */
package com.garlatro.ztdr.platform.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Spinner;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.activitymanagement.ActualMeetingListActivity;
import com.garlatro.ztdr.platform.activitymanagement.BranchInformationListActivity;
import com.garlatro.ztdr.platform.activitymanagement.MeetingSituationListActivity;
import com.garlatro.ztdr.platform.activitymanagement.MeetingStatisticsListActivity;
import com.garlatro.ztdr.platform.activitymanagement.NoMeetBracnchListActivity;
import com.garlatro.ztdr.platform.activitymanagement.ThemeMettingListActivity;
import com.garlatro.ztdr.platform.activitymanagement.ThemeRegulationListActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity1;
import com.garlatro.ztdr.platform.branchmanagement.PartyFeeListActivity;
import com.garlatro.ztdr.platform.branchmanagement.PayAddActivity;
import com.garlatro.ztdr.platform.branchmanagement.RedFlagFormActivity;
import com.garlatro.ztdr.platform.communityservice.BranchReformAddActivity;
import com.garlatro.ztdr.platform.communityservice.BranchReformListActivity;
import com.garlatro.ztdr.platform.communityservice.BranchReformQuestionAddActivity;
import com.garlatro.ztdr.platform.communityservice.BranchReformQuestionListActivity;
import com.garlatro.ztdr.platform.communityservice.CommunityServiceAddActivity;
import com.garlatro.ztdr.platform.communityservice.CommunityServiceListActivity;
import com.garlatro.ztdr.platform.conferencereport.ConferencePhotoActivity;
import com.garlatro.ztdr.platform.conferencereport.ConferenceReportActivity;
import com.garlatro.ztdr.platform.conferencereport.ConferenceSummaryActivity;
import com.garlatro.ztdr.platform.conferencereport.ParticipantsListActivity;
import com.garlatro.ztdr.platform.conferencereport.PartyFeePayActivity;
import com.garlatro.ztdr.platform.conferencereport.ThemeClaimManagementListActivity;
import com.garlatro.ztdr.platform.contacts.ContactsOperateActivity;
import com.garlatro.ztdr.platform.hotspot.HotNewsAddActivity;
import com.garlatro.ztdr.platform.hotspot.HotNewsListActivity;
import com.garlatro.ztdr.platform.hotspot.OutsideBoxAddActivity;
import com.garlatro.ztdr.platform.hotspot.OutsideBoxListActivity;
import com.garlatro.ztdr.platform.httpData.HttpPostInterface;
import com.garlatro.ztdr.platform.learningdata.LearningDataAddActivity;
import com.garlatro.ztdr.platform.learningdata.LearningDataListActivity;
import com.garlatro.ztdr.platform.notice.NoticeLookActivity;
import com.garlatro.ztdr.platform.notice.NoticeManageActivity;
import com.garlatro.ztdr.platform.notice.NoticeViewPageFragment;
import com.garlatro.ztdr.platform.notice.SendNoticeActivity;
import com.garlatro.ztdr.platform.partymanage.PartyCostManagementListActivity;
import com.garlatro.ztdr.platform.partymanage.PartyFormActivity;
import com.garlatro.ztdr.platform.partymanage.PartyManagementListActivity;
import com.garlatro.ztdr.platform.partytheme.PartyThemeAddActivity;
import com.garlatro.ztdr.platform.partytheme.PartyThemeManagementListActivity;
import com.garlatro.ztdr.platform.sortlistview.ActivityAddFriends;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;
import com.garlatro.ztdr.platform.tablet.AppHomePageCommonActivity;
import com.garlatro.ztdr.platform.tablet.AttachmentActivity;
import com.garlatro.ztdr.platform.tablet.DytyPersonSelectActivity;
import com.garlatro.ztdr.platform.tablet.FragmentPersonalCenterActivity;
import com.garlatro.ztdr.platform.tablet.LoginActivity;
import com.garlatro.ztdr.platform.tablet.MutilPersonSelectActivity;
import com.garlatro.ztdr.platform.tablet.OrgDepartManageActivity;
import com.garlatro.ztdr.platform.tablet.OrgDeptActivity;
import com.garlatro.ztdr.platform.tablet.PersonCenterActivity;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.FragmentActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.garlatro.ztdr.platform.vacate.VacateAuditManageActivity;
import com.garlatro.ztdr.platform.vacate.VacateManageListActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 异步获取网络数据类 统一处理同步，异步的Toast ,以及拿到具体数据之后的二次分发到具体的Activity中
 * 
 */
public class SyncTask extends AsyncTask<String, Void, Void> {
	/**
	 * Request parameters sent to the agent; string-payload constructors leave it null and
	 * doInBackground builds it, and onPostExecute later reads keys from it such as userloginname,
	 * password, newPwd and partyOrDept.
	 */
	private HashMap<String, Object> params = null;
	/**
	 * Relative API path passed unchanged to loadHttpData, for example api/User/GetCurrentUser in
	 * the chained login request.
	 */
	private String apiPath;
	/**
	 * Context for the dialog, toasts, preferences, startActivity and finish; every constructor
	 * sets it, and it must be non-null before execute because onPreExecute uses it at once.
	 */
	private Activity act;
	/**
	 * Request type forwarded to loadHttpData; constructors without an HttpType argument leave it
	 * at the int default 0, the same value the chained login request passes explicitly.
	 */
	private int HttpType;
	/**
	 * Reply from the agent, written on the worker thread and read on the UI thread in
	 * onPostExecute, which AsyncTask runs only after doInBackground returns.
	 */
	private JSONObject userdata;
	/**
	 * Loading dialog created in onPreExecute and dismissed as the first step of onPostExecute,
	 * before any branch may finish the activity.
	 */
	private Dialog mDialog;
	/**
	 * Selects the branch in onPostExecute; callers choose the number and must pair it with the
	 * constructor that fills the field the branch uses, e.g. flag 13 needs a
	 * MutilPersonSelectActivity constructor.
	 */
	private int flag;
	private Spinner citySpinner;
	/**
	 * String resource id for the dialog text; 0, the default for constructors that don't store it,
	 * selects the built-in wording.
	 */
	private int sMessage;
	/**
	 * Raw k=v&k=v payload, parsed into params only when params is null.
	 */
	private String sParams;
	// 提前定义好所有要分发的对象
	private LoginActivity loginActivity;// 登陆页面对象
	/**
	 * Each typed reference below stays null unless its own constructor sets it, so a flag whose
	 * branch calls one requires the task to have been built through that constructor; only flags 1
	 * and 54 test one for null before use.
	 */
	private AppHomePageCommonActivity appHomePageCommonActivity;
	private AppHomePageActivity appHomePageActivity;
	private OrgDeptActivity orgDeptActivity;
	private DytyPersonSelectActivity dytyPersonSelectActivity;
	private WebViewActivity webViewActivity;
	private MutilPersonSelectActivity mutilPersonSelectActivity;
	private VacateAuditManageActivity vacateAuditManageActivity;
	private VacateManageListActivity vacateManageListActivity;
	private OrgDepartManageActivity orgDepartManageActivity;
	private ThemeMettingListActivity themeMettingListActivity;
	private ThemeClaimManagementListActivity themeClaimManagementListActivity;
	private PartyCostManagementListActivity partyCostManagementListActivity;
	private ConferencePhotoActivity conferencePhotoActivity;
	private ContactsOperateActivity contactsOperateActivity;
	private ActivityAddFriends activityAddFriends;
	private FragmentPersonalCenterActivity fragmentPersonalCenterActivity;
	private PartyManagementListActivity partyManagementListActivity;
	private PartyFormActivity partyFormActivity;
	private PartyFeePayActivity partyFeePayActivity;
	private ParticipantsListActivity participantsListActivity;
	private PartyThemeAddActivity partyThemeAddActivity;
	private ConferenceReportActivity conferenceReportActivity;
	private LearningDataListActivity learningDataListActivity;
	private LearningDataAddActivity learningDataAddActivity;
	private PartyThemeManagementListActivity partyThemeManagementListActivity;
	private NoticeManageActivity noticeManageActivity;
	private NoticeLookActivity noticeLookActivity;
	private NoticeViewPageFragment noticeViewPageFragment;
	private BranchManagementListActivity branchManagementListActivity;
	private BranchManagementListActivity1 branchManagementListActivity1;
	private PartyFeeListActivity partyFeeListActivity;
	private BranchInformationListActivity branchInformationListActivity;
	private CommunityServiceListActivity communityServiceListActivity;
	private CommunityServiceAddActivity communityServiceAddActivity;
	private BranchReformQuestionListActivity branchReformQuestionListActivity;
	private BranchReformQuestionAddActivity branchReformQuestionAddActivity;
	private BranchReformListActivity branchReformListActivity;
	private BranchReformAddActivity branchReformAddActivity;
	private ConferenceSummaryActivity conferenceSummaryActivity;
	private HotNewsListActivity hotNewsListActivity;
	private HotNewsAddActivity hotNewsAddActivity;
	private OutsideBoxListActivity outsideBoxListActivity;
	private OutsideBoxAddActivity outsideBoxAddActivity;
	private MeetingSituationListActivity meetingSituationListActivity;
	private MeetingStatisticsListActivity meetingStatisticsListActivity;
	private ThemeRegulationListActivity themeRegulationListActivity;
	private ActualMeetingListActivity actualMeetingListActivity;
	private NoMeetBracnchListActivity noMeetBracnchListActivity;
	private AttachmentActivity attachmentActivity;
	private PersonCenterActivity personCenterActivity;
	private BranchManagementGridViewActivity branchManagementGridViewActivity;
	private PayAddActivity payAddActivity;
	private BranchManagementFormActivity branchManagementFormActivity;
	private RedFlagFormActivity redFlagFormActivity;
	private SendNoticeActivity sendNoticeActivity;

	/**
	 * Read handle on the global_variable file, opened only in the login branch to pick up the
	 * remember-password and auto-login switches.
	 */
	private SharedPreferences preferences;

	/**
	 * Editor on the same file, opened in flags 1 and 11; each group of puts is written with
	 * commit, which stores synchronously on the UI thread.
	 */
	private SharedPreferences.Editor share;

	/**
	 * Name of the private preferences file that holds the session and saved-credential keys.
	 */
	private static final String global_variable = "global_variable";

	/**
	 * One HttpPostInterface shared by every task instance, so concurrent tasks reach loadHttpData
	 * through the same object.
	 */
	private static HttpPostInterface agent = null;
	static {
		// Created once when the class is first loaded, before any constructor runs.
		agent = new HttpPostInterface();
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(SendNoticeActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flag 54, which prefers this reference over noticeManageActivity when it is set,
		// passing the reply's Data string to its checkAndUploadFile.
		this.act = currentActivity;
		this.sendNoticeActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(ConferencePhotoActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flags 31 and 33: 31 hands the Data array to initAnnexFiles and 33 calls
		// requestAllAnnexSource after a successful reply.
		this.act = currentActivity;
		this.conferencePhotoActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 36, 37 and 58; 58 also sets UIUtils.isCheck before uploading under the
	 * SocialEvent key.
	 */
	public SyncTask(CommunityServiceAddActivity communityServiceAddActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = communityServiceAddActivity;
		this.communityServiceAddActivity = communityServiceAddActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(Activity currentActivity, HashMap<String, Object> params, String apiPath, int flag, int Message) {
		// Generic constructor that also keeps a dialog text resource; no typed field is set, so
		// only branches that use act alone, such as 9, 11, 29, 47, 50, 62 and 63, are valid with
		// it.
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
		this.sMessage = Message;
	}

	/**
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(BranchReformQuestionAddActivity branchReformQuestionAddActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flags 39, 40 and 59; 59 uploads under the problemprogress key after setting
		// UIUtils.isCheck.
		this.branchReformQuestionAddActivity = branchReformQuestionAddActivity;
		this.act = branchReformQuestionAddActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(BranchReformQuestionListActivity branchReformQuestionListActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flag 38, which passes the Data object to initAnnexFiles.
		this.branchReformQuestionListActivity = branchReformQuestionListActivity;
		this.act = branchReformQuestionListActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Stores the screen both as act and in its typed field; the dialog, error toasts and act-only
	 * branches work with it.
	 */
	public SyncTask(BranchReformAddActivity branchReformAddActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.branchReformAddActivity = branchReformAddActivity;
		this.act = branchReformAddActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(BranchReformListActivity branchReformListActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flag 46, which calls requestListSource after a successful reply, and flag 79,
		// which loads the reply via initBranchReformSource.
		this.branchReformListActivity = branchReformListActivity;
		this.act = branchReformListActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 80; its failure toast is shown on this activity rather than act, which is the
	 * same object here.
	 */
	public SyncTask(CommunityServiceListActivity communityServiceListActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.communityServiceListActivity = communityServiceListActivity;
		this.act = communityServiceListActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(AppHomePageCommonActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flags 4, 5 and 10 on the common home page; flag 5 calls initHomeOrgDeptInfo
		// without checking Code.
		this.appHomePageCommonActivity = currentActivity;
		this.act = currentActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(AppHomePageActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flags 6, 7 and 8 on the other home page; unlike flag 5, flag 7 calls
		// initHomeOrgDeptInfo only when Code is 200.
		this.appHomePageActivity = currentActivity;
		this.act = currentActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(DytyPersonSelectActivity currentActivity, String params, String apiPath, int flag, int sMessage) {
		// Feeds flag 65; params is a k=v&k=v string, so doInBackground builds the map, and
		// HttpType stays 0.
		this.dytyPersonSelectActivity = currentActivity;
		this.act = currentActivity;
		this.sParams = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Generic string-payload constructor that also takes a Spinner; no typed field is set, so it
	 * suits act-only branches.
	 */
	public SyncTask(Activity currentActivity, String params, String apiPath, int flag, int sMessage, Spinner citySpinner) {
		this.act = currentActivity;
		this.sParams = params;
		this.apiPath = apiPath;
		this.flag = flag;
		this.citySpinner = citySpinner;
	}

	/**
	 * Feeds flags 18, 19 and the fallback path of 54; with no HttpType argument the request type
	 * stays 0.
	 */
	public SyncTask(NoticeManageActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.noticeManageActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 71, which passes the Data object to initNoticeSource.
	 */
	public SyncTask(NoticeLookActivity currentActivity, int httpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.noticeLookActivity = currentActivity;
		this.HttpType = httpType;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * String-payload form for flag 12 that keeps sMessage for the dialog text.
	 */
	public SyncTask(FragmentPersonalCenterActivity currentActivity, String params, String apiPath, int flag, int sMessage) {
		this.fragmentPersonalCenterActivity = currentActivity;
		this.act = currentActivity;
		this.sParams = params;
		this.apiPath = apiPath;
		this.flag = flag;
		this.sMessage = sMessage;
	}

	/**
	 * Map form of the constructor above, also feeding flag 12, which opens the update dialog with
	 * the updateUrl object when Code is 200.
	 */
	public SyncTask(FragmentPersonalCenterActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag, int sMessage) {
		this.fragmentPersonalCenterActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
		this.sMessage = sMessage;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(MutilPersonSelectActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flag 13 with a map and request type 0; the three MutilPersonSelectActivity
		// overloads differ only in payload form and HttpType.
		this.mutilPersonSelectActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(Activity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		// Java picks the most specific overload from the argument's static type, so this generic
		// form runs only when no typed overload matches; it leaves every typed field null,
		// limiting it to act-only branches.
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param HttpType
	 *            网络请求方式
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(Activity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Same as the generic form above but forwards an explicit request type.
		this.act = currentActivity;
		this.HttpType = HttpType;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(MutilPersonSelectActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		// Map form with explicit HttpType for flag 13.
		this.mutilPersonSelectActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(FragmentActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		// Takes the hosting Activity from getActivity(); that value must be non-null, since
		// onPreExecute builds the dialog on act.
		this.act = currentActivity.getActivity();
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(MutilPersonSelectActivity currentActivity, int HttpType, String params, String apiPath, int flag) {
		// String-payload form with explicit HttpType for flag 13; doInBackground splits the string
		// into params.
		this.mutilPersonSelectActivity = currentActivity;
		this.HttpType = HttpType;
		this.act = currentActivity;
		this.sParams = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(OrgDeptActivity currentActivity, String params, String apiPath, int flag) {
		// Feeds flag 69 with a string payload; initDatas receives the whole reply.
		this.orgDeptActivity = currentActivity;
		this.act = currentActivity;
		this.sParams = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(OrgDepartManageActivity currentActivity, String params, String apiPath, int flag) {
		// Feeds flag 72, which calls initDatas only on Code 200 and shows no toast otherwise.
		this.orgDepartManageActivity = currentActivity;
		this.act = currentActivity;
		this.sParams = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(WebViewActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		// Map form with request type 0 for a WebViewActivity caller; the dialog and error toasts
		// run on it through act.
		this.webViewActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(VacateAuditManageActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flag 61, whose list uses Count rather than RecordCount.
		this.vacateAuditManageActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(VacateManageListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		// Feeds flag 60, a paged list handled by the common list pattern.
		this.vacateManageListActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param currentActivity
	 *            当前Activity上下文
	 * @param params
	 *            请求参数KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(ContactsOperateActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag, int Message) {
		// Feeds flag 32 and keeps a dialog text resource; flag 32 passes the reply to
		// initPersonSource regardless of Code.
		this.contactsOperateActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
		this.sMessage = Message;
	}

	/**
	 * Feeds flag 44, which hands the whole reply to initPersonListSource regardless of Code.
	 */
	public SyncTask(ActivityAddFriends currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.activityAddFriends = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * @param loginActivity
	 *            当前Activity上下文
	 * @param HttpType
	 *            网络请求方式
	 * @param params
	 *            请求KV对
	 * @param apiPath
	 *            请求接口相对路径
	 * @param flag
	 *            标示分发的唯一标识
	 */
	public SyncTask(LoginActivity loginActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag, int sMessage) {
		// Feeds flags 1, 2 and 3; flag 1 also needs loginActivity non-null to chain the user-info
		// request and to open the update dialog.
		this.act = loginActivity;
		this.loginActivity = loginActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Generic string-payload constructor; no typed field is set and HttpType stays 0.
	 */
	public SyncTask(Activity currentActivity, String sParams, String apiPath, int flag, int sMessage) {
		this.act = currentActivity;
		this.sParams = sParams;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 100 and 105.
	 */
	public SyncTask(BranchManagementListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.branchManagementListActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 75 and 115.
	 */
	public SyncTask(BranchManagementListActivity1 currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.branchManagementListActivity1 = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Fragment callers pass their host as context, which must be an Activity or the cast throws
	 * ClassCastException; feeds flag 81.
	 */
	public SyncTask(NoticeViewPageFragment noticeViewPageFragment, Context context, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.noticeViewPageFragment = noticeViewPageFragment;
		this.act = (Activity) context;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 101, which finishes the form after a successful save.
	 */
	public SyncTask(BranchManagementFormActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.branchManagementFormActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 104, which also clears UIUtils.bumenid and bumenName on success.
	 */
	public SyncTask(RedFlagFormActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.redFlagFormActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 17 and 21.
	 */
	public SyncTask(PartyFormActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.partyFormActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 20.
	 */
	public SyncTask(PartyManagementListActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.partyManagementListActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 22.
	 */
	public SyncTask(PartyCostManagementListActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.partyCostManagementListActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 24, 25 and 34; 25 and 34 both pass the Data array to initAnnexFiles.
	 */
	public SyncTask(PartyThemeAddActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.partyThemeAddActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 23, which passes only the Data object to initPartyManagementSource while reading
	 * RecordCount from the top level.
	 */
	public SyncTask(PartyThemeManagementListActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.partyThemeManagementListActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 26, 27, 30 and 35; the last three refresh the list through onRefresh after
	 * success.
	 */
	public SyncTask(ThemeClaimManagementListActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.themeClaimManagementListActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 28, which calls initConferenceBtnReportInfo on failure.
	 */
	public SyncTask(ConferenceReportActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.act = currentActivity;
		this.conferenceReportActivity = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 102 with request type 0.
	 */
	public SyncTask(LearningDataListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.learningDataListActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 106, which clears isCommit on failure.
	 */
	public SyncTask(LearningDataAddActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.learningDataAddActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 73 and 74 with request type 0; the later PartyFeePayActivity overload adds
	 * HttpType.
	 */
	public SyncTask(PartyFeePayActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.partyFeePayActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 107 and 108 with request type 0.
	 */
	public SyncTask(ParticipantsListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.participantsListActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Same targets as the map form above with an explicit request type.
	 */
	public SyncTask(ParticipantsListActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.participantsListActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Same targets as the PartyFeePayActivity map form with an explicit request type.
	 */
	public SyncTask(PartyFeePayActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.partyFeePayActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 109 and 121; 121 reads Data.model, two levels down.
	 */
	public SyncTask(ConferenceSummaryActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.conferenceSummaryActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 110.
	 */
	public SyncTask(HotNewsListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.hotNewsListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 111.
	 */
	public SyncTask(HotNewsAddActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.hotNewsAddActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 112.
	 */
	public SyncTask(OutsideBoxListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.outsideBoxListActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 113; act is read from the field just assigned, so both hold the same activity.
	 */
	public SyncTask(OutsideBoxAddActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.outsideBoxAddActivity = currentActivity;
		this.act = outsideBoxAddActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flags 76 and 114; 114 also reads partyOrDept from params as an Integer.
	 */
	public SyncTask(BranchInformationListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.branchInformationListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 116.
	 */
	public SyncTask(MeetingSituationListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.meetingSituationListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 117.
	 */
	public SyncTask(MeetingStatisticsListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.meetingStatisticsListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 118.
	 */
	public SyncTask(ThemeRegulationListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.themeRegulationListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 119.
	 */
	public SyncTask(ActualMeetingListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.actualMeetingListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 120.
	 */
	public SyncTask(NoMeetBracnchListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.noMeetBracnchListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 122, which acts only when the reply has a Code key.
	 */
	public SyncTask(AttachmentActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.attachmentActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 123.
	 */
	public SyncTask(PartyFeeListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.partyFeeListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 124.
	 */
	public SyncTask(PayAddActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag) {
		this.payAddActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 125 and keeps the dialog text resource.
	 */
	public SyncTask(PersonCenterActivity currentActivity, int HttpType, HashMap<String, Object> params, String apiPath, int flag, int sMessage) {
		this.personCenterActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.HttpType = HttpType;
		this.apiPath = apiPath;
		this.flag = flag;
		this.sMessage = sMessage;
	}

	/**
	 * Feeds flag 126, which forwards the Data object to toBranchManagementForm.
	 */
	public SyncTask(BranchManagementGridViewActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.branchManagementGridViewActivity = currentActivity;
		this.act = currentActivity;
		this.params = params;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	/**
	 * Feeds flag 127.
	 */
	public SyncTask(ThemeMettingListActivity currentActivity, HashMap<String, Object> params, String apiPath, int flag) {
		this.themeMettingListActivity = currentActivity;
		this.params = params;
		this.act = currentActivity;
		this.apiPath = apiPath;
		this.flag = flag;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground; a nonzero sMessage is resolved with
		// getString, so it must be a valid string resource id, otherwise a fixed default text is
		// shown.
		mDialog = UIUtils.createLoadingDialog(act, sMessage != 0 ? act.getString(sMessage) : "正在请求网络");
		// Touches outside the dialog don't close it, so the screen stays blocked until
		// onPostExecute dismisses it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(String... arg0) {
		// Runs on a worker thread and reads no execute arguments; a map passed to the constructor
		// is used as is, and string-payload constructors leave params null so it is built here.
		if (params == null) {
			// 字符串参数（k=v&k=v）的构造
			params = new HashMap<String, Object>();
			// Splits on & and keeps text after the first = as the value, e.g. a=1&b=x=y&c&=z
			// yields a->1 and b->x=y, drops c (no =) and =z (= at index 0); values stay Strings
			// with no URL decoding, a repeated key keeps its last value, and a null sParams gives
			// an empty map.
			for (String kv : sParams == null ? new String[0] : sParams.split("&")) {
				if (kv.indexOf('=') > 0) {
					params.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
				}
			}
		}
		// Blocks this worker thread until the agent returns the reply; HttpType is 0 for
		// constructors that never set it.
		userdata = agent.loadHttpData(HttpType, act, apiPath, params);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground; the dialog is closed before any branch runs,
		// so a branch that finishes act doesn't leave it showing.
		mDialog.dismiss();
		// An errorMsg key overrides every flag: the reply is only toasted and no screen callback
		// runs, so list screens waiting on onRefreshComplete get no completion call in this case.
		if (userdata.has("errorMsg")) {
			try {
				// optInt never throws and returns 0 for a non-numeric value, so the text fallback
				// below runs only if the int overload of UIUtils.toast throws; an exception there
				// is swallowed.
				UIUtils.toast(act, userdata.optInt("errorMsg"));
			} catch (Exception e) {
				try {
					UIUtils.toast(act, userdata.optString("errorMsg"));
				} catch (Exception e1) {
				}
			}
		} else {
			// Flag 1 handles the login reply; a non-empty access_token marks success.
			if (flag == 1) {
				// optString returns an empty string rather than null for a missing key, so the
				// length test is what rejects an empty token.
				if (userdata.has("access_token") && userdata.optString("access_token") != null && userdata.optString("access_token").length() > 0) {
					// Editor and reader come from the same private file, so values read below
					// reflect what earlier sessions committed.
					share = act.getSharedPreferences(global_variable, Context.MODE_PRIVATE).edit();
					preferences = act.getSharedPreferences(global_variable, Context.MODE_PRIVATE);

					// The session header value is token_type, a space, then access_token, e.g.
					// Bearer and abc123 give Bearer abc123, kept both in UIUtils and under Uuid,
					// which the commit further down writes.
					UIUtils.setUuid(userdata.optString("token_type") + " " + userdata.optString("access_token"));
					share.putString("Uuid", userdata.optString("token_type") + " " + userdata.optString("access_token"));
					// Copies the remember-password and auto-login switches from preferences into
					// UIUtils, so the password decision below sees the stored choice.
					UIUtils.setIs_save_pwd(preferences.getBoolean("is_save_pwd", false));
					UIUtils.setIs_auto_login(preferences.getBoolean("is_auto_login", false));
					UIUtils.setSex(userdata.optString("Sex"));
					// The login request's params must hold userloginname and password as Strings,
					// or these casts throw ClassCastException.
					UIUtils.setUserID((String) params.get("userloginname"));
					UIUtils.setId(userdata.optInt("UserId"));
					UIUtils.setUserDeptId(userdata.optInt("DepartID"));
					UIUtils.setUserMobile(userdata.optString("Mobile"));
					UIUtils.setRoleName(userdata.optString("RoleName"));
                    UIUtils.setRoleCode(userdata.optString("RoleCode"));
					UIUtils.setUserDeptName(userdata.optString("DepartName"));
					UIUtils.setPersonPost(userdata.optInt("PersonPost"));
					UIUtils.setRealName(userdata.optString("Name"));
					UIUtils.setHeadImg(userdata.optString("HeadImg"));
					UIUtils.setUserDeptCode(userdata.optString("DeptCode"));
					// optBoolean yields false when a key is missing, so absent role flags read as
					// not manager and not common party.
					UIUtils.IsManager = userdata.optBoolean("IsManager");
					UIUtils.setCommonParty(userdata.optBoolean("IsCommonParty"));

					String name = (String) params.get("userloginname"); // 用户名
					String pass = (String) params.get("password"); // 密码

					// Numeric and boolean fields fall back to 0 or false when absent, and those
					// defaults are persisted as if the server had sent them.
					share.putInt("UserId", userdata.optInt("UserId"));
					share.putString("Sex", userdata.optString("Sex"));
					share.putString("UserName", name);
					share.putString("RealName", userdata.optString("Name"));
					share.putInt("PersonPost", userdata.optInt("PersonPost"));
					share.putString("DeptCode", userdata.optString("DeptCode"));
					share.putString("UserDeptName", userdata.optString("DepartName"));
					share.putBoolean("IsManager", userdata.optBoolean("IsManager"));
                    share.putBoolean("IsCommonParty", userdata.optBoolean("IsCommonParty"));
					// commit writes synchronously and also stores the Uuid put earlier on this
					// editor.
					share.commit();

					if (UIUtils.isIs_save_pwd()) { // 如果之前已经勾选记住密码
						share.putString("UserName", name);
						// The password string from the login params is stored as given, and the
						// UserName put repeats the one already committed.
						share.putString("PassWord", pass);
						share.commit();
					} else {
						share.putString("PassWord", ""); // 清空密码
						share.commit(); // 提交数据
					}
					// With a LoginActivity caller, login continues with a flag 3 task for the
					// current user; the chained task reuses loginActivity, so flag 3's
					// initHomeResourceInfo lands on the same screen.
					if (loginActivity != null) {
						// The empty map is non-null, so doInBackground skips string parsing and
						// sends no parameters.
						new SyncTask(loginActivity, 0, new HashMap<String, Object>(), "api/User/GetCurrentUser", 3, R.string.request_loginuser_info).execute(new String[0]);
					} else {
						// 旧登录页（UserLoginActivity）：记下新登录同样的角色与支部，按角色进入主页
						UIUtils.setUserPartyDeptID(userdata.optInt("PartyDepartID"));
						UIUtils.setUserPartyDeptName(userdata.optString("PartyDepartName"));
						// commit on the returned editor writes RoleCode at once; the exact match
						// on PartyAdmin sends that role to AppHomePageCommonActivity and every
						// other value, including empty, to AppHomePageActivity.
						share.putString("RoleCode", userdata.optString("RoleCode")).commit();
						act.startActivity(new Intent(act, "PartyAdmin".equals(userdata.optString("RoleCode")) ? AppHomePageCommonActivity.class : AppHomePageActivity.class));
						// finish removes the login screen so back navigation doesn't return to it.
						act.finish();
					}
                }
				else if (userdata.has("updateUrl")) {
                    // Without a token, a reply carrying updateUrl opens the update dialog on
                    // loginActivity; any other reply shows its Msg.
                    loginActivity.openAppUpdateDialog(loginActivity, userdata.optJSONObject("updateUrl"));
                } else {
                    UIUtils.toast(act, userdata.optString("Msg"));
                }
			} else if (flag == 2) {
				// Flag 2 compares the server Version with the installed versionName by exact
				// string equality, so 1.2 against 1.10 counts as different and any mismatch, older
				// or newer, opens the dialog.
				if (userdata.optInt("Code") == 200) {
					String Version = userdata.optJSONObject("Data").optString("Version");
					Log.e("", Version);
					try {
						// Package info comes from loginActivity, so flag 2 needs the LoginActivity
						// constructor; only NameNotFoundException is caught.
						PackageManager pm = loginActivity.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(loginActivity.getPackageName(), 0);
						String version = pi.versionName;
						Log.e("", version);
						if (!version.equals(Version)) {
							loginActivity.openAppUpdateDialog(loginActivity, userdata.optJSONObject("Data"));
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (flag == 3) {
				// Flag 3 receives the chained current-user reply and passes its Data object on
				// without a Code check.
				loginActivity.initHomeResourceInfo(userdata.optJSONObject("Data"));
			} else if (flag == 4) {
				if (userdata.optInt("Code") == 200) {
					// Flags 4 and 6 load the dictionary resource only on Code 200 and stay silent
					// otherwise.
					appHomePageCommonActivity.operateHomeDicResourceInfo(userdata);
				}
			} else if (flag == 5) {
				// Flag 5 forwards the whole reply regardless of Code.
				appHomePageCommonActivity.initHomeOrgDeptInfo(userdata);
			} else if (flag == 6) {
				if (userdata.optInt("Code") == 200) {
					appHomePageActivity.operateHomeDicResourceInfo(userdata);
				}
			} else if (flag == 7) {
				if (userdata.optInt("Code") == 200) {
					appHomePageActivity.initHomeOrgDeptInfo(userdata);
				}
			} else if (flag == 8) {
				if (userdata.optInt("Code") == 200) {
					// Flags 8 and 10 pass the whole reply to operateHomeAD; only flag 10 toasts
					// Msg on failure.
					appHomePageActivity.operateHomeAD(userdata);
				}
			} else if (flag == 9) {
				if (userdata.optInt("Code") == 200) {
					// Flag 9 saves a form on a plain Activity caller: on success it clears the
					// shared static photo URL and department choice so they aren't carried into
					// the next form, then finishes act.
					UIUtils.toast(act, R.string.save_success);
					UIUtils.PhontoUrl = "";
					UIUtils.bumenid = 0;
					UIUtils.bumenName = "";
					act.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 10) {
				if (userdata.optInt("Code") == 200) {
					appHomePageCommonActivity.operateHomeAD(userdata);
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 11) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(act, R.string.save_success);
					share = act.getSharedPreferences(global_variable, Context.MODE_PRIVATE).edit();
					// newPwd must be a String in params; it replaces the stored password only when
					// remember-password is on, otherwise the stored value is left as it was.
					String pass = (String) params.get("newPwd");
					if (UIUtils.isIs_save_pwd()) { // 记住密码时把新密码保存在SharedPreferences中
						share.putString("PassWord", pass);
						share.commit();
					}
					act.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 12) {
				if (userdata.optInt("Code") == 200) {
					// Flag 12 passes the updateUrl object, not Data, to the update dialog.
					fragmentPersonalCenterActivity.openAppUpdateDialog(fragmentPersonalCenterActivity, userdata.optJSONObject("updateUrl"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 13) {
				if (userdata.optInt("Code") == 200) {
					// List pattern shared by many flags: on Code 200 load rows and record
					// RecordCount, otherwise toast Msg; then, independently, a RecordCount of 0
					// marks the list empty, and onRefreshComplete runs in every case.
					mutilPersonSelectActivity.setOrgPersonArray(userdata);
					mutilPersonSelectActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				// optInt returns 0 when RecordCount is missing, so a failed reply also marks the
				// list empty and adds a second no-data toast after the Msg toast.
				if (userdata.optInt("RecordCount") == 0) {
					mutilPersonSelectActivity.list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				mutilPersonSelectActivity.list.onRefreshComplete();
			} else if (flag == 17) {
				if (userdata.optInt("Code") == 200) {
					// Flag 17 hands the Data string and the thene key to checkAndUploadFile; flag
					// 24 uses the key theme instead.
					partyFormActivity.checkAndUploadFile(userdata.optString("Data"), "thene");
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 18) {
				if (userdata.optInt("Code") == 200) {
					noticeManageActivity.initNoticeSource(userdata);
					noticeManageActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					// Flags 18 and 19 share the same loader but finish different lists, noticeList
					// and notice_readed_list.
					noticeManageActivity.noticeList.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				noticeManageActivity.noticeList.onRefreshComplete();
			} else if (flag == 19) {
				if (userdata.optInt("Code") == 200) {
					noticeManageActivity.initNoticeSource(userdata);
					noticeManageActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					noticeManageActivity.notice_readed_list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				noticeManageActivity.notice_readed_list.onRefreshComplete();
			} else if (flag == 20) {
				if (userdata.optInt("Code") == 200) {
					// Flag 20 loads rows without calling setDataCount, unlike most list flags.
					partyManagementListActivity.initPartyManagementSource(userdata);
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					partyManagementListActivity.list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				partyManagementListActivity.list.onRefreshComplete();
			} else if (flag == 21) {
				if (userdata.optInt("Code") == 200) {
					// Flag 21 fills the form from Data and stays silent on failure.
					partyFormActivity.initPartyInfo(userdata.optJSONObject("Data"));
				}
			} else if (flag == 22) {
				if (userdata.optInt("Code") == 200) {
					partyCostManagementListActivity.initPartyCostManagementSource(userdata);
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					partyCostManagementListActivity.list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				partyCostManagementListActivity.list.onRefreshComplete();
			} else if (flag == 23) {
				if (userdata.optInt("Code") == 200) {
					// Only the Data object goes to the loader, while RecordCount is still read
					// from the top level of the reply.
					partyThemeManagementListActivity.initPartyManagementSource(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					partyThemeManagementListActivity.list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				partyThemeManagementListActivity.list.onRefreshComplete();
			} else if (flag == 24) {
				if (userdata.optInt("Code") == 200) {
					// Flag 24 uploads under the theme key using the Data string.
					partyThemeAddActivity.checkAndUploadFile(userdata.optString("Data"), "theme");
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 25) {
				if (userdata.optInt("Code") == 200) {
					partyThemeAddActivity.initAnnexFiles(userdata.optJSONArray("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 26) {
				if (userdata.optInt("Code") == 200) {
					themeClaimManagementListActivity.initThemeManagementSource(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 27) {
				if (userdata.optInt("Code") == 200) {
					// Flags 27, 30 and 35 each show a fixed success text, then onRefresh reloads
					// the claim list.
					UIUtils.toast(act, "认领主题成功");
					themeClaimManagementListActivity.onRefresh();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 28) {
				if (userdata.optInt("Code") == 200) {
					// Flag 28 gets the whole reply on success; on failure
					// initConferenceBtnReportInfo runs before the Msg toast.
					conferenceReportActivity.initConferenceReportInfo(userdata);
				} else {
					conferenceReportActivity.initConferenceBtnReportInfo();
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 29) {
				if (userdata.optInt("Code") == 200) {
					// Flag 29 toasts report_success and closes act.
					UIUtils.toast(act, R.string.report_success);
					act.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 30) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(act, "更改主题成功");
					themeClaimManagementListActivity.onRefresh();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 31) {
				if (userdata.optInt("Code") == 200) {
					conferencePhotoActivity.initAnnexFiles(userdata.optJSONArray("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 32) {
				// Flag 32 passes the reply on without a Code check.
				contactsOperateActivity.initPersonSource(userdata);
			} else if (flag == 33) {
				if (userdata.optInt("Code") == 200) {
					// Flag 33 triggers requestAllAnnexSource on success; the reply body is not
					// read.
					conferencePhotoActivity.requestAllAnnexSource();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 34) {
				if (userdata.optInt("Code") == 200) {
					// Flag 34 repeats flag 25's handling on partyThemeAddActivity.
					partyThemeAddActivity.initAnnexFiles(userdata.optJSONArray("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 35) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(act, "取消认领主题成功");
					themeClaimManagementListActivity.onRefresh();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 36) {
				if (userdata.optInt("Code") == 200) {
					// Flag 36 passes a Data object, whereas flags 25, 31 and 34 pass a Data array.
					communityServiceAddActivity.initAnnexFiles(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 37) {
				if (userdata.optInt("Code") == 200) {
					communityServiceAddActivity.requestAllAnnexSource();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 38) {
				if (userdata.optInt("Code") == 200) {// 附件信息
					branchReformQuestionListActivity.initAnnexFiles(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 39) {
				if (userdata.optInt("Code") == 200) {// 附件信息
					branchReformQuestionAddActivity.initAnnexFiles(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 40) {
				if (userdata.optInt("Code") == 200) {
					branchReformQuestionAddActivity.requestAllAnnexSource();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 44) { // 通讯录
				// Flag 44 forwards the whole reply without a Code check.
				activityAddFriends.initPersonListSource(userdata);
			} else if (flag == 46) {
				if (userdata.optInt("Code") == 200) {
					// Flag 46 discards the body and reloads the list through requestListSource.
					branchReformListActivity.requestListSource();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 47) {
				if (userdata.optInt("Code") == 200) {
					// Flags 47 and 50 only toast fixed resource strings for success or failure;
					// Msg is not shown.
					UIUtils.toast(act, R.string.comment_success);
				} else {
					UIUtils.toast(act, R.string.comment_fail);
				}
			} else if (flag == 48) {

			} else if (flag == 49) {

			} else if (flag == 50) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(act, R.string.zambia_success);
				} else {
					UIUtils.toast(act, R.string.zambia_fail);
				}
			} else if (flag == 51) {

			} else if (flag == 53) {

			} else if (flag == 54) {
				if (userdata.optInt("Code") == 200) {
					// UIUtils.isCheck is set before the upload starts, as in flags 58 and 59.
					UIUtils.isCheck = true;
					// Prefers the SendNoticeActivity caller; otherwise noticeManageActivity must
					// be set.
					if (sendNoticeActivity != null) {
						sendNoticeActivity.checkAndUploadFile(userdata.optString("Data"), "message");
					} else {
						noticeManageActivity.checkAndUploadFile(userdata.optString("Data"), "message");
					}
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 58) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.isCheck = true;
					communityServiceAddActivity.checkAndUploadFile(userdata.optString("Data"), "SocialEvent");
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 59) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.isCheck = true;
					branchReformQuestionAddActivity.checkAndUploadFile(userdata.optString("Data"), "problemprogress");
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 60) {
				if (userdata.optInt("Code") == 200) { // 请假列表
					// Flag 60 follows the common list pattern.
					vacateManageListActivity.initLeaveSource(userdata);
					vacateManageListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					vacateManageListActivity.list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				vacateManageListActivity.list.onRefreshComplete();
			} else if (flag == 61) {
				if (userdata.optInt("Code") == 200) { // 请假申请列表
					vacateAuditManageActivity.initLeaveSource(userdata);
					// Flags 61 and 65 read Count instead of RecordCount, treat Code 0 with the
					// login_over toast, show notice_get_fail for other codes, and skip the no-data
					// toast.
					vacateAuditManageActivity.setDataCount(userdata.optInt("Count"));
				} else if (userdata.optInt("Code") == 0) {
					UIUtils.toast(act, R.string.login_over);
				} else {
					UIUtils.toast(act, R.string.notice_get_fail);
				}
				if (userdata.optInt("Count") == 0) {
					// A missing Count reads as 0, so any failure also marks the list empty.
					vacateAuditManageActivity.list.setNoData();
				}
				vacateAuditManageActivity.list.onRefreshComplete();
			} else if (flag == 62) {
				if (userdata.optInt("Code") == 200) {
					// Flags 62 and 63 finish act before toasting; the toast still uses act, which
					// remains a usable Context after finish is requested.
					act.finish();
					UIUtils.toast(act, R.string.save_success);
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 63) {
				if (userdata.optInt("Code") == 200) {
					act.finish();
					UIUtils.toast(act, R.string.save_success);
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 64) {

			} else if (flag == 65) {
				if (userdata.optInt("Code") == 200) { // 选择人员页面人员姓名
					// Same pattern as flag 61, on the person-select list.
					dytyPersonSelectActivity.initPersonListSource(userdata);
					dytyPersonSelectActivity.setDataCount(userdata.optInt("Count"));
				} else if (userdata.optInt("Code") == 0) {
					UIUtils.toast(act, R.string.login_over);
				} else {
					UIUtils.toast(act, R.string.notice_get_fail);
				}
				if (userdata.optInt("Count") == 0) {
					dytyPersonSelectActivity.list.setNoData();
				}
				dytyPersonSelectActivity.list.onRefreshComplete();
			} else if (flag == 66) {

			} else if (flag == 67) {

			} else if (flag == 68) {

			} else if (flag == 69) {
				if (userdata.optInt("Code") == 200) {
					// 初始化组织机构树结构
					orgDeptActivity.initDatas(userdata);
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 70) {

			} else if (flag == 71) {
				if (userdata.optInt("Code") == 200) {
					// Flag 71 passes only the Data object.
					noticeLookActivity.initNoticeSource(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 72) {
				if (userdata.optInt("Code") == 200) {
					// Flag 72 shows nothing for non-200 replies.
					orgDepartManageActivity.initDatas(userdata);
				}
			} else if (flag == 73) {
				if (userdata.optInt("Code") == 200) {
					// Flags 73 and 74 toast on partyFeePayActivity, which is the same object as
					// act for its constructors.
					partyFeePayActivity.initParticipantsSource(userdata);
				} else {
					UIUtils.toast(partyFeePayActivity, userdata.optString("Msg"));
				}
			} else if (flag == 74) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(partyFeePayActivity, R.string.save_success);
					partyFeePayActivity.finish();
				} else {
					UIUtils.toast(partyFeePayActivity, userdata.optString("Msg"));
				}
			} else if (flag == 75) {
				if (userdata.optInt("Code") == 200) {
					// Flags 75, 76 and 105 move on with the Data object and do nothing on failure.
					branchManagementListActivity1.jumpNextActivity(userdata.optJSONObject("Data"));
				}
			} else if (flag == 76) {
				if (userdata.optInt("Code") == 200) {
					branchInformationListActivity.jumpNextActivity(userdata.optJSONObject("Data"));
				}
			} else if (flag == 77) {

			} else if (flag == 78) {

			} else if (flag == 79) {
				if (userdata.optInt("Code") == 200) {
					// Flag 79 loads the branch reform list without a RecordCount check or refresh
					// completion.
					branchReformListActivity.initBranchReformSource(userdata);
				} else {
					UIUtils.toast(branchReformListActivity, userdata.optString("Msg"));
				}
			} else if (flag == 80) {
				if (userdata.optInt("Code") == 200) {
					communityServiceListActivity.initCommunityServiceSource(userdata);
				} else {
					UIUtils.toast(communityServiceListActivity, userdata.optString("Msg"));
				}
			} else if (flag == 81) {
				if (userdata.optInt("Code") == 200) {
					// Flag 81 runs the list pattern on the fragment, while toasts still go to act.
					noticeViewPageFragment.initNoticeSource(userdata);
					noticeViewPageFragment.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					noticeViewPageFragment.list.setNoData();
					UIUtils.toast(act, R.string.no_data_return);
				}
				noticeViewPageFragment.list.onRefreshComplete();
			} else if (flag == 100) {
				if (userdata.optInt("Code") == 200) {
					// Flag 100 follows the list pattern with toasts on the branch list activity.
					branchManagementListActivity.initBranchManagementSource(userdata);
					branchManagementListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(branchManagementListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					branchManagementListActivity.list.setNoData();
					UIUtils.toast(branchManagementListActivity, R.string.no_data_return);
				}
				branchManagementListActivity.list.onRefreshComplete();
			} else if (flag == 101) {
				if (userdata.optInt("Code") == 200) {
					// Flag 101 closes the form after a save.
					UIUtils.toast(branchManagementFormActivity, R.string.save_success);
					branchManagementFormActivity.finish();
				} else {
					UIUtils.toast(branchManagementFormActivity, userdata.optString("Msg"));
				}
			} else if (flag == 102) {
				if (userdata.optInt("Code") == 200) {
					learningDataListActivity.initLearningDataSource(userdata);
					learningDataListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(learningDataListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					learningDataListActivity.list.setNoData();
					UIUtils.toast(learningDataListActivity, R.string.no_data_return);
				}
				learningDataListActivity.list.onRefreshComplete();
			} else if (flag == 103) {
				if (userdata.optInt("Code") == 200) {

				}
			} else if (flag == 104) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(redFlagFormActivity, R.string.save_success);
					// Flag 104 clears the static department choice, as flag 9 does, but leaves
					// PhontoUrl.
					UIUtils.bumenid = 0;
					UIUtils.bumenName = "";
					redFlagFormActivity.finish();
				} else {
					UIUtils.toast(redFlagFormActivity, userdata.optString("Msg"));
				}
			} else if (flag == 105) {
				if (userdata.optInt("Code") == 200) {
					branchManagementListActivity.jumpNextActivity(userdata.optJSONObject("Data"));
				}
			} else if (flag == 106) {
				if (userdata.optInt("Code") == 200) {
					// Flag 106 uploads under the LearnData key with the Data string.
					learningDataAddActivity.checkAndUploadFile(userdata.optString("Data"), "LearnData");
				} else {
					learningDataAddActivity.isCommit = false; // 未保存：之后的上传不关闭表单
					UIUtils.toast(learningDataAddActivity, userdata.optString("Msg"));
				}
			} else if (flag == 107) {
				if (userdata.optInt("Code") == 200) {
					// Flag 107 passes the Data object, not the whole reply.
					participantsListActivity.initParticipantsSource(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(participantsListActivity, userdata.optString("Msg"));
				}
			} else if (flag == 108) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(participantsListActivity, R.string.save_success);
					// Flag 108 clears only the static photo URL before closing the participants
					// screen.
					UIUtils.PhontoUrl = "";
					participantsListActivity.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 109) {
				if (userdata.optInt("Code") == 200) {
					// Flag 109 closes the summary screen; its failure toast goes to act.
					UIUtils.toast(conferenceSummaryActivity, R.string.save_success);
					conferenceSummaryActivity.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 110) {
				if (userdata.optInt("Code") == 200) {
					// Flags 110 and 112 follow the list pattern on their own list activities.
					hotNewsListActivity.initHotNewsSource(userdata);
					hotNewsListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(hotNewsListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					hotNewsListActivity.list.setNoData();
					UIUtils.toast(hotNewsListActivity, R.string.no_data_return);
				}
				hotNewsListActivity.list.onRefreshComplete();
			} else if (flag == 111) {
				if (userdata.optInt("Code") == 200) {
					// Flags 111 and 113 finish the add screen on success.
					UIUtils.toast(hotNewsAddActivity, R.string.save_success);
					hotNewsAddActivity.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 112) {
				if (userdata.optInt("Code") == 200) {
					outsideBoxListActivity.initOutsideBoxSource(userdata);
					outsideBoxListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(outsideBoxListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					outsideBoxListActivity.list.setNoData();
					UIUtils.toast(outsideBoxListActivity, R.string.no_data_return);
				}
				outsideBoxListActivity.list.onRefreshComplete();
			} else if (flag == 113) {
				if (userdata.optInt("Code") == 200) {
					UIUtils.toast(outsideBoxAddActivity, R.string.save_success);
					outsideBoxAddActivity.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 114) {
				if (userdata.optInt("Code") == 200) {
					branchInformationListActivity.initBranchInfoSource(userdata);
					branchInformationListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(branchInformationListActivity, userdata.optString("Msg"));
				}
				// The empty-list state and no-data toast apply only when params holds partyOrDept
				// equal to 1; the cast unboxes, so the key must hold a non-null Integer.
				if (userdata.optInt("RecordCount") == 0 && (Integer) params.get("partyOrDept") == 1) {
					branchInformationListActivity.list.setNoData();
					UIUtils.toast(branchInformationListActivity, R.string.no_data_return);
				}
				branchInformationListActivity.list.onRefreshComplete();
			} else if (flag == 115) {
				if (userdata.optInt("Code") == 200) {
					// Flag 115 mirrors flag 100 on the second branch list activity.
					branchManagementListActivity1.initBranchManagementSource(userdata);
					branchManagementListActivity1.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(branchManagementListActivity1, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					branchManagementListActivity1.list.setNoData();
					UIUtils.toast(branchManagementListActivity1, R.string.no_data_return);
				}
				branchManagementListActivity1.list.onRefreshComplete();
			} else if (flag == 116) {
				if (userdata.optInt("Code") == 200) {
					// Flags 116 to 120 all follow the list pattern, each on its own activity.
					meetingSituationListActivity.initMeetingSituationSource(userdata);
					meetingSituationListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(meetingSituationListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					meetingSituationListActivity.list.setNoData();
					UIUtils.toast(meetingSituationListActivity, R.string.no_data_return);
				}
				meetingSituationListActivity.list.onRefreshComplete();
			} else if (flag == 117) {
				if (userdata.optInt("Code") == 200) {
					meetingStatisticsListActivity.initMeetingStatisticsSource(userdata);
					meetingStatisticsListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(meetingStatisticsListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					meetingStatisticsListActivity.list.setNoData();
					UIUtils.toast(meetingStatisticsListActivity, R.string.no_data_return);
				}
				meetingStatisticsListActivity.list.onRefreshComplete();
			} else if (flag == 118) {
				if (userdata.optInt("Code") == 200) {
					themeRegulationListActivity.initThemeRegulationSource(userdata);
					themeRegulationListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(themeRegulationListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					themeRegulationListActivity.list.setNoData();
					UIUtils.toast(themeRegulationListActivity, R.string.no_data_return);
				}
				themeRegulationListActivity.list.onRefreshComplete();
			} else if (flag == 119) {
				if (userdata.optInt("Code") == 200) {
					actualMeetingListActivity.initActualMeetingSource(userdata);
					actualMeetingListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(actualMeetingListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					actualMeetingListActivity.list.setNoData();
					UIUtils.toast(actualMeetingListActivity, R.string.no_data_return);
				}
				actualMeetingListActivity.list.onRefreshComplete();
			} else if (flag == 120) {
				if (userdata.optInt("Code") == 200) {
					noMeetBracnchListActivity.initNoMeetBracnchSource(userdata);
					noMeetBracnchListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(noMeetBracnchListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					noMeetBracnchListActivity.list.setNoData();
					UIUtils.toast(noMeetBracnchListActivity, R.string.no_data_return);
				}
				noMeetBracnchListActivity.list.onRefreshComplete();
			} else if (flag == 121) {
				if (userdata.optInt("Code") == 200) {
					// Flag 121 passes the object two levels down, Data then model, to
					// initThemeSource.
					conferenceSummaryActivity.initThemeSource(userdata.optJSONObject("Data").optJSONObject("model"));
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 122) {
				// Flag 122 does nothing when the reply has no Code key; any Code other than 200
				// shows no_data_return.
				if (userdata.has("Code")) {
					if (userdata.optInt("Code") == 200) {
						attachmentActivity.initAnnexSource(userdata);
					} else {
						UIUtils.toast(act, R.string.no_data_return);
					}
				}
			} else if (flag == 123) {
				if (userdata.optInt("Code") == 200) {
					// Flag 123 follows the list pattern on the party fee list.
					partyFeeListActivity.initPartyFeeSource(userdata);
					partyFeeListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(partyFeeListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					partyFeeListActivity.list.setNoData();
					UIUtils.toast(partyFeeListActivity, R.string.no_data_return);
				}
				partyFeeListActivity.list.onRefreshComplete();
			} else if (flag == 124) {
				if (userdata.optInt("Code") == 200) {
					// Flag 124 closes the pay add screen after a successful save.
					UIUtils.toast(payAddActivity, R.string.save_success);
					payAddActivity.finish();
				} else {
					UIUtils.toast(act, userdata.optString("Msg"));
				}
			} else if (flag == 125) {
				if (userdata.optInt("Code") == 200) {
					// Flag 125 compares versions like flag 2 but opens the dialog on every
					// successful reply whose package lookup succeeds, passing null or Data.
					String Version = userdata.optJSONObject("Data").optString("Version");
					try {
						// Package info comes from personCenterActivity, so this flag needs its
						// constructor.
						PackageManager pm = personCenterActivity.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(personCenterActivity.getPackageName(), 0);
						String version = pi.versionName;
						// 版本相同时传null：提示已是最新版本
						personCenterActivity.openAppUpdateDialog(personCenterActivity, version.equals(Version) ? null : userdata.optJSONObject("Data"));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (flag == 126) {
				if (userdata.optInt("Code") == 200) {
					// Flag 126 forwards the Data object to toBranchManagementForm.
					branchManagementGridViewActivity.toBranchManagementForm(userdata.optJSONObject("Data"));
				} else {
					UIUtils.toast(branchManagementGridViewActivity, userdata.optString("Msg"));
				}
			} else if (flag == 127) {
				if (userdata.optInt("Code") == 200) {
					// Flag 127 runs the list pattern, calling initMeetingSituationSource on
					// themeMettingListActivity.
					themeMettingListActivity.initMeetingSituationSource(userdata);
					themeMettingListActivity.setDataCount(userdata.optInt("RecordCount"));
				} else {
					UIUtils.toast(themeMettingListActivity, userdata.optString("Msg"));
				}
				if (userdata.optInt("RecordCount") == 0) {
					themeMettingListActivity.list.setNoData();
					UIUtils.toast(themeMettingListActivity, R.string.no_data_return);
				}
				themeMettingListActivity.list.onRefreshComplete();
			}

		}
	}
}
