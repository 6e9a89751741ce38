/*
 * Shows the attendance list for a meeting record, lets the user tick attendees and attach one
 * sign-in image, and saves both. Ticks are kept by row position in the shared UIUtils.state map.
 * onCreate clears that map, initParticipantsSource fills it from the server's ISCH flags, the
 * select-all toggle rewrites it, and saveForm reads it to build the person ID list. The sign-in
 * image lives in the gallery adapter's parallel lists. Its URL is also copied to
 * UIUtils.PhontoUrl, which saveForm checks and sends as SignUrl.
 */
package com.garlatro.ztdr.platform.conferencereport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.adapter.ParticpantsListAdapter;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 参会人员名单
 * */
public class ParticipantsListActivity extends BaseActivity implements View.OnClickListener {
	private BaseActivity     mContext;
	private TextView         AllSelect;
	private TextView         peopleNum;
	private LinearLayout     sign ;
	public ListView         list;
	private ParticpantsListAdapter listItemAdapter;
	/**
	 * Rows from the last response. Their indexes are the keys used in UIUtils.state.
	 */
	private JSONArray           jsonArray=new JSONArray();
	private String         ids="";
	/**
	 * The sign-in image URL from the last response, or "" when there is none.
	 */
	public String          ImgURL="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_participants_list_layout);
		mContext   = this;
		participantsListActivity = this;
		// UIUtils.state is a selection map keyed by row position, and PartyFeePayActivity uses it
		// as well. Clearing it here drops marks left by another screen so they don't select rows
		// in this list.
		UIUtils.state.clear();
		if(getIntent()!=null){
			Bundle bundle = getIntent().getExtras();
			if(bundle.containsKey("ID")){
				ID = bundle.getInt("ID");
			}
		}
		initView();
		requestListSource();
	}
	/**
	 * 选择人员
	 * */
	public void setSelectPersons(int num){
		peopleNum.setText(num+"人");
	}
	
	private void  initView(){
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ivTitleName         = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText      = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(R.string.chry);
		ivTitleBtnText2     = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		ivTitleBtnText2.setBackgroundResource(0);
		ivTitleBtnText2.setVisibility(View.VISIBLE);
		ivTitleBtnText2.setText(R.string.save);
		ivTitleBtnText2.setTextSize(16); 
		ivTitleBtnText2.setOnClickListener(this);
		
		AllSelect           = (TextView)        findViewById(R.id.AllSelect);
		AllSelect.setOnClickListener(this);
		peopleNum           = (TextView)        findViewById(R.id.peopleNum);
		sign       = (LinearLayout) findViewById(R.id.sign);
		sign.setOnClickListener(this);
		list  = (ListView) findViewById(R.id.ListView);
		// saveForm reads selections from UIUtils.state, not from the list's own choice state.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listItemAdapter   = new ParticpantsListAdapter(ParticipantsListActivity.this, new JSONArray());
		list.setAdapter(listItemAdapter);
		// The adapter keeps imageData, imageFilePath, imageFileAnnexName and imageFileSize as
		// parallel lists. The handlers below index them by the same position, so entries must be
		// added and removed together.
		adapter=new GalleryImageAdapter(ParticipantsListActivity.this,this);
		videoGallery= (ScrollListView) findViewById(R.id.AnnexList);
		videoGallery.setAdapter(adapter);
		videoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?>arg0,View arg1,int arg2,long arg3){
				adapter.initPop(arg1,adapter.imageData.get(arg2),adapter.imageFilePath.get(arg2));
			}
		});
		videoGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?>arg0,View arg1,int arg2,long arg3){
				adapter.delDialog(arg2);
				return true; // 长按已处理：松开时不再当作点击
			}
		});
	}
	
	/**
	 *获取参会人员
	 * */
	public void requestListSource(){
		HashMap<String, Object> formParams = new HashMap<String, Object>();
		// Asks for the participants of this meeting record with request code 107.
		formParams.put("id", ID);
		new SyncTask(ParticipantsListActivity.this,formParams,"api/Theme/GetPerson",107).execute(); 
	}
	
	private void saveForm()  {
		ids="";
		// A row counts as selected when state holds any value at its index; the value itself is
		// not checked. For example, rows 0 and 2 with PIDs 5 and 9 give "5;9;".
		for(int i=0;i<listItemAdapter.getCount();i++){
			if(UIUtils.state.get(i)!= null){
				JSONObject person = listItemAdapter.getItem(i);
				ids=ids+person.optInt("PID")+";";
			}
		}
		if(ids==null||ids.length()==0){
			UIUtils.toast(ParticipantsListActivity.this, R.string.error_participants_persons);
			return;
		}
		// Needs either a known sign-in image URL or at least one image in the gallery.
		if( (UIUtils.PhontoUrl==null||UIUtils.PhontoUrl.trim().length()==0)&&adapter.getCount()==0){
			UIUtils.toast(ParticipantsListActivity.this, R.string.error_participants_img);
			return;
		}
		HashMap<String,Object> formParams=new HashMap<String,Object>();
		// ids is non-empty and ends with ";" at this point, so cutting at the last ";" turns
		// "5;9;" into "5;9".
		String Ids=ids.substring(0,ids.lastIndexOf(";"));
		formParams.put("SignUrl",UIUtils.PhontoUrl);
		// SignUrl goes in the body, while the record ID and person IDs go in the URL query. The
		// request code is 108.
		new SyncTask(ParticipantsListActivity.this,1,formParams,"api/Theme/SaveOrUpdateCHRY?MRID="+ID+"&personids="+Ids,108).execute();
	}
	/**
	 * 初始化主要内容
	 * */
	public void initParticipantsSource(JSONObject object_content) {
		// The four image lists are cleared together so their indexes stay aligned. Because this
		// happens before parsing, a failed parse leaves them empty.
		adapter.imageData.clear();
		adapter.imageFilePath.clear();
		adapter.imageFileAnnexName.clear();
		adapter.imageFileSize.clear();
		try {
			if (object_content != null) {
				// get throws JSONException when "list" is missing, which skips the rest of the
				// method. optString gives "" for a missing "SignUrl".
				jsonArray = (JSONArray) object_content.get("list");
				ImgURL=object_content.optString("SignUrl");
				UIUtils.PhontoUrl=object_content.optString("SignUrl");

			}
			if(!ImgURL.equals("")){
				// A server image has no local data, so imageData gets null and imageFilePath gets
				// the URL. The name is the text after the last "/", so ".../sign/a.jpg" gives
				// "a.jpg". A URL with no "/" keeps its whole text, since lastIndexOf returns -1.
				adapter.imageData.add(null);
				adapter.imageFilePath.add(ImgURL);
				adapter.imageFileAnnexName.add(ImgURL.substring(ImgURL.lastIndexOf("/")+1));
				adapter.imageFileSize.add("0");
				adapter.notifyDataSetChanged();
				UIUtils.setListViewHeightBasedOnChildren(videoGallery);
				videoGallery.setVisibility(View.VISIBLE);
			}
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}
			int count=0;
			for(int i =0;i<jsonArray.length();i++){
				// Rows whose ISCH is 1 are pre-selected by position. A missing ISCH reads as 0.
				if(jsonArray.optJSONObject(i).optInt("ISCH")==1){
					UIUtils.state.put(i, true); 
					count++;
				}
			}
			// When every row is marked, the toggle shows 取消. An empty list matches too, since 0
			// equals 0.
			if(count==jsonArray.length()){
				AllSelect.setText("取消");
			}
			peopleNum.setText(count+"人");
			listItemAdapter.setSource(jsonArray);
			listItemAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
         	case R.id.AllSelect: 
         		// The label text is the toggle's only state, and the map is cleared first. If 全选
         		// shows, every index is marked and the count becomes the row count, for example 12
         		// rows give "12人". Otherwise nothing stays marked and the label returns to 全选.
         		UIUtils.state.clear();
         		if(AllSelect.getText().toString().equals("全选")){
         			for(int i =0;i<jsonArray.length();i++){
         				UIUtils.state.put(i, true);
         			}
         			AllSelect.setText("取消");
         			listItemAdapter.notifyDataSetChanged();
         			peopleNum.setText(jsonArray.length()+"人");
         		}else{
         			AllSelect.setText("全选");
         			listItemAdapter.notifyDataSetChanged();
         			peopleNum.setText("0人");
         		}
         	break;
			case R.id.sign:
				// Only one sign-in image is allowed. When one is already present, a toast is shown
				// instead of starting the capture.
				if (adapter.getCount() > 0) {
					UIUtils.toast(ParticipantsListActivity.this,R.string.error_image_count);
				}else{
					// The shared UIUtils.UPLOAD_URL is pointed at this endpoint before takePicture
					// is called with the gallery adapter.
					UIUtils.UPLOAD_URL=UIUtils.BASE_URL+"/api/Theme/UploadWorkbookImg";
					takePicture(adapter);
				}
				break;
			case R.id.ivTitleBtnRigh_Two:
				// Saving needs at least one image before saveForm runs its own selection and image
				// checks.
				if (adapter.getCount() == 0) {
					UIUtils.toast(ParticipantsListActivity.this,R.string.error_image_count0);
					return;
				}
				saveForm();
		     	break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
