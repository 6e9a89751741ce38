/*
 * Shows a department's people as a letter-indexed list with a search box and a side letter bar.
 * onCreate reads department and service parameters from the intent extras, builds the views, then
 * starts a SyncTask request for one page. initPersonListSource turns a response object into
 * GroupMemberBean rows in the shared UIUtils.filterDateList and keeps the raw pList in jsonArray
 * for click lookups. Typing filters and sorts a separate list for the adapter, while the section
 * methods behind the pinned header read positions in the shared list.
 */
package com.garlatro.ztdr.platform.sortlistview;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.contacts.ContactsOperateActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddFriends extends BaseActivity implements SectionIndexer {


	private SideBar sideBar;
	private TextView dialog;
	private SortGroupMemberAdapter adapter;
	private ClearEditText mClearEditText;
	private ListView sortListView;
	private CharacterParser characterParser;
	private LinearLayout titleLayout;
	private TextView tvNofriends;
	private PinyinComparator pinyinComparator;
	JSONArray jsonArray;


	/**
	 * Service code passed to SyncTask; the Service extra replaces it when present.
	 */
	private String service = "020";
	/**
	 * These request parameters are read from the extras in onCreate and keep these defaults when
	 * the intent has no extras.
	 */
	private int DeptId = 0;
	private String DeptName = "";
	private String Name = "";
	private int Flag = 0;


	/**
	 * First visible row from the previous onScroll call, used to reset the header margin once per
	 * row change; it starts at -1, so the first call resets it.
	 */
	private int lastFirstVisibleItem = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			DeptId = bundle.getInt("DeptId", 0);
			DeptName = bundle.getString("DeptName", "党群力量");
			Name = bundle.getString("Name", "");
			service = bundle.getString("Service", "020");
			Flag = bundle.getInt("Flag", 0);
		}
		getActivityHelper().setActionBarIconButton(
				R.drawable.ic_title_home, R.string.description_home, 0, "");
		getActivityHelper().setActionBarTitle(DeptName, 0, true);
		// initPersonListSource needs the adapter, characterParser and header views that initViews
		// creates, so initViews runs before the request.
		initViews();

		refreshListView();

	}

	private void refreshListView() {
		requestPersonSource();
	}

	private void initViews() {
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		tvNofriends = (TextView) findViewById(R.id.title_layout_no_friends);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Looks up the first character of the touched letter through the adapter; -1 means
				// no row has it, and the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClick(view, position);
			}
		});
		// The adapter starts on the shared list, which can still hold rows from an earlier load
		// until initPersonListSource clears it.
		adapter = new SortGroupMemberAdapter(ActivityAddFriends.this, UIUtils.filterDateList);
		sortListView.setAdapter(adapter);
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				getSectionForPosition(firstVisibleItem);
				// If the row after the first visible one is the first row with its letter in the
				// shared list, a new section starts there, and that row pushes the header up.
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(nextSection);
				// Each change of first row resets the header to topMargin 0 before the push check
				// below.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
				}
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						if (bottom < titleHeight) {
							// A negative margin slides the header up by the overlap: titleHeight
							// 60 and a first-row bottom of 25 give topMargin -35.
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// Once the first row is tall enough again, the margin returns to 0; it
							// is set only when it changed, since setLayoutParams requests a new
							// layout.
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text hides the header and filters; empty text shows the
				// full list again, unsorted.
				if (s.toString().length() > 0) {
					titleLayout.setVisibility(View.GONE);
					filterData(s.toString());
				} else {
					updateListView();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void listItemClick(View arg1, int arg2) {
		try {
			// The shown row (filtered or not) is found in the full list, which keeps jsonArray's order.
			JSONObject jsonObject = jsonArray.getJSONObject(UIUtils.filterDateList.indexOf(adapter.getItem(arg2)));
			Intent intent = new Intent(ActivityAddFriends.this, ContactsOperateActivity.class);
			// optInt yields 0 when PersId is missing.
			intent.putExtra("PersId", jsonObject.optInt("PersId"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void requestPersonSource() {
		
		// The form parameters carry the department, the flag and the current paging values;
		// SyncTask sends them with the service code and the constant 44.
		HashMap<String, Object> formParams = new HashMap<String, Object>();
		formParams.put("DeptId", DeptId);
		formParams.put("Flag",  Flag);
		formParams.put("PageIndex", currentPage);
		formParams.put("PageSize", pageSize);
			
		SyncTask syncTask = new SyncTask(this, formParams,
				service, 44);
		syncTask.execute();

	}
	
	public void initPersonListSource(JSONObject jsonObject) {
		try {
			// The shared list is cleared first, so a null response leaves it empty without
			// refreshing the adapter or the empty-list text.
			UIUtils.filterDateList.clear();
			if(jsonObject!=null){
				 // A missing or non-positive Count yields an empty jsonArray even when pList is
				 // present, so no rows are built.
				 int size = jsonObject.optInt("Count");
				 if (jsonObject.has("pList") && size > 0) {
                     jsonArray = (JSONArray) jsonObject.get("pList");
                 } else {
                     jsonArray = new JSONArray();
                 }
				 // Pages round up: Count 45 with pageSize 20 gives 2 + 1 = 3; Count 0 gives 0,
				 // which is raised to 1 below.
				 totalPage = size % pageSize == 0 ? size / pageSize : size
							/ pageSize + 1;
				 if (totalPage == 0)
						totalPage = 1;

				 for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectGet = jsonArray.getJSONObject(i);
						GroupMemberBean contactor=new GroupMemberBean();
						contactor.setName(jsonObjectGet.optString("Name"));
						contactor.setSex(jsonObjectGet.optString("Sex"));
						contactor.setMobile(jsonObjectGet.optString("Mobile"));
						contactor.setPost(jsonObjectGet.optString("Post"));
						contactor.setAddTime(jsonObjectGet.optString("AddTime"));

						//汉字转换成拼音
						String pinyin = characterParser.getSelling(contactor.getName());
						// The index letter is the first character of the getSelling result in
						// upper case; any other first character, such as a digit, is filed under
						// #.
						String sortString = pinyin.substring(0, 1).toUpperCase();
                       Log.e("===================",sortString);
						// 正则表达式，判断首字母是否是英文字母
						if(sortString.matches("[A-Z]")){
							contactor.setSortLetters(sortString.toUpperCase());
						}else{
							contactor.setSortLetters("#");
						}

						// Rows are appended unsorted, so getPositionForSection finds the first row
						// with a letter, not the start of a contiguous block.
						UIUtils.filterDateList.add(contactor);
						
					}

				 updateListView();
			 }


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the adapter with the full shared list in load order.
	 */
	private void updateListView() {
		adapter.updateListView(UIUtils.filterDateList);
		if (UIUtils.filterDateList.size() == 0) {
			titleLayout.setVisibility(View.GONE);
			// The empty-list text shows and the header hides when nothing was
			// loaded.
			tvNofriends.setVisibility(View.VISIBLE);
		} else
			tvNofriends.setVisibility(View.GONE);
	}

	private void filterData(String filterStr) {
		List<GroupMemberBean> filterDateList = new ArrayList<GroupMemberBean>();
		// Empty text takes the shared list itself, not a copy, so the sort below then reorders
		// UIUtils.filterDateList in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = UIUtils.filterDateList;
			tvNofriends.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			for (GroupMemberBean sortModel : UIUtils.filterDateList) {
				String name = sortModel.getName();
				// A row matches when its name contains the text anywhere or its getSelling string
				// starts with it; both checks are case-sensitive.
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// For non-empty text, only the new filtered list is sorted, and the shared list keeps its
		// load order.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
			tvNofriends.setVisibility(View.VISIBLE);
		} else
			tvNofriends.setVisibility(View.GONE);
	}
	@Override
	public Object[] getSections() {
		// Returns no section labels; the pinned-header logic uses only the two lookups below.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position >= 0 && position < UIUtils.filterDateList.size()) {
			// A section is the character code of the row's first sort letter, for example 'B'
			// gives 66; positions outside the shared list give -1.
			return UIUtils.filterDateList.get(position).getSortLetters().charAt(0);
		}
		return -1;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans the shared list for the first row whose upper-cased letter equals section and
		// returns -1 when none matches, a value onScroll never takes as firstVisibleItem + 1.
		for (int i = 0; i < UIUtils.filterDateList.size(); i++) {
			String sortStr = UIUtils.filterDateList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
}
