/*
 * Lets a user mark which members of a meeting record have paid party dues and save that list.
 * onCreate clears the shared UIUtils.state map, reads the record ID and asks for the people with
 * request code 73. initParticipantsSource pre-marks rows whose IsPay is 1. The select-all toggle
 * rewrites the map, and saveForm turns the marked rows' PIDs into a ";"-joined list sent with
 * request code 74. Unlike the attendance screen, no image is involved.
 */
package com.garlatro.ztdr.platform.conferencereport;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.PartyFeePersonListAdapter;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 党费缴纳
 * */
public class PartyFeePayActivity extends BaseActivity implements View.OnClickListener {
	private BaseActivity     mContext;
	private TextView         AllSelect;
	private TextView         peopleNum;
	private LinearLayout     sign ;
	public ListView         list;
	/**
	 * This class's own ID, which hides the inherited field. onCreate sets it from the "ID" extra,
	 * and requestListSource and saveForm read it.
	 */
	private int     ID;
	private PartyFeePersonListAdapter listItemAdapter;
	/**
	 * Rows from the last response. Their positions are the keys used in UIUtils.state.
	 */
	private JSONArray           jsonArray=new JSONArray();
	private String         ids="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_fee_pay_layout);
		mContext   = this;
		// Clears the selection map that ParticipantsListActivity also uses, so its marks don't
		// carry over to this list.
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
		ivTitleName.setText(R.string.dfjn);
		ivTitleBtnText2     = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		ivTitleBtnText2.setBackgroundResource(0);
		ivTitleBtnText2.setVisibility(View.VISIBLE);
		ivTitleBtnText2.setText(R.string.save);
		ivTitleBtnText2.setTextSize(16); 
		ivTitleBtnText2.setOnClickListener(this);
		
		AllSelect           = (TextView)        findViewById(R.id.AllSelect);
		AllSelect.setOnClickListener(this);
		peopleNum           = (TextView)        findViewById(R.id.peopleNum);
		list  = (ListView) findViewById(R.id.ListView);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listItemAdapter   = new PartyFeePersonListAdapter(PartyFeePayActivity.this, new JSONArray());
		list.setAdapter(listItemAdapter);
	}
	
	/**
	 * 选择的人员
	 */
	public void setSelectPersons(int num){
		peopleNum.setText(num+"人");
	}
	
	/**
	 * 获取党费缴纳人员
	 */
	public void requestListSource(){
		HashMap<String, Object> formParams = new HashMap<String, Object>();
		formParams.put("id", ID);
		new SyncTask(PartyFeePayActivity.this,formParams,"api/Theme/GetPartyDuesPerson",73).execute();
	}

	/**
	 * 初始化主要内容
	 * */
	public void initParticipantsSource(JSONObject object_content) {
		// A null response leaves the list, the count and the toggle label unchanged.
		if(object_content!=null){
			try {
				// get throws JSONException when "Data" is missing, which skips all updates.
				jsonArray = (JSONArray) object_content.get("Data");
				if(jsonArray==null){
					jsonArray = new JSONArray();
				}
				int count=0;
				for(int i =0;i<jsonArray.length();i++){
					// A missing IsPay reads as 0, so that row starts unmarked.
					if(jsonArray.optJSONObject(i).optInt("IsPay")==1){
						UIUtils.state.put(i, true); 
						count++;
					}
				}
				// When every row is marked, the toggle shows 取消. An empty list also matches, since
				// 0 equals 0.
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
	}
	
	private void saveForm()  {
		ids="";
		for(int i=0;i<listItemAdapter.getCount();i++){
			// Any value at a position counts as marked. For example, rows 1 and 4 with PIDs 3 and
			// 8 give "3;8;", which is cut to "3;8" below.
			if(UIUtils.state.get(i)!= null){
				JSONObject person = listItemAdapter.getItem(i);
				ids=ids+person.optInt("PID")+";";
			}
		}
		// No marked row leaves ids empty, so a toast is shown and nothing is sent.
		if(ids==null||ids.length()==0){
			UIUtils.toast(PartyFeePayActivity.this, R.string.error_party_fee_persons);
			return;
		}
		HashMap<String,Object> formParams=new HashMap<String,Object>();
		String Ids=ids.substring(0,ids.lastIndexOf(";"));
		// The joined IDs go both in the body and in the URL query, alongside MRID.
		formParams.put("personids",Ids);
		new SyncTask(PartyFeePayActivity.this,1,formParams,"api/Theme/SaveOrUpdatePayRY?MRID="+ID+"&personids="+Ids,74).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.AllSelect: 
				// The label text is the toggle's only state. With 全选 showing, every row is marked
				// and the count becomes the row count. Otherwise the map stays empty and the count
				// shows 0人.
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
			case R.id.ivTitleBtnRigh_Two:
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
