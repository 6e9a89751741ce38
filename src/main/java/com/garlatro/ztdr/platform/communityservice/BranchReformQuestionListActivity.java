/*
 * Shows one reform problem (problem, goal and measure texts) with a list of its progress reports.
 * Each onResume asks the server for the problem and its progress for the inherited ID, and
 * initAnnexFiles fills the fields and gives the "Data" array to the list adapter. Tapping a row
 * opens BranchReformQuestionAddActivity with that progress id as PID; the add button opens it
 * without one. Saving posts the three texts. The save and add buttons appear only when year equals
 * NowYear.
 */
package com.garlatro.ztdr.platform.communityservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.BranchReformQuestionListAdapter;
import com.garlatro.ztdr.platform.baselist.ScrollListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchReformQuestionListActivity extends BaseActivity {
	public int isFlag;

	private JSONArray jsonArray = null;
	private EditText question;
	private EditText target;
	private EditText Measures;
	private BranchReformQuestionListAdapter listItemAdapter;
	private Activity mContext;
	public ScrollListView list;
    public int Flag;
	private TextView select;
    /**
     * The "Data" array from the last response; list positions index it when a row is tapped.
     */
    private JSONArray progressJsonArray;
	private String NowYear;
	private String year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barnch_question_list_layout);
		// Extras are read before initView because initView compares year with NowYear.
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("isFlag")) {
					isFlag = extras.getInt("isFlag");
				}
				if (extras.containsKey("Flag")) {
					Flag = extras.getInt("Flag");
				}
				if (extras.containsKey("ID")) {
					ID = extras.getInt("ID");
				}
				if (extras.containsKey("NowYear")) {
					NowYear = extras.getString("NowYear");
				}
				if (extras.containsKey("year")) {
					year = extras.getString("year");
				}
			}
		}
		mContext = this;
		initView();
	}

	public void requestAllAnnexSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// The problem id is sent under the "pid" key.
		params.put("pid", ID);

		new SyncTask(this, 0, params, "api/Activity/GetProblemAndProgress", 38).execute();

	}

	public void initAnnexFiles(JSONObject problemObject) {
        Log.i("------------",String.valueOf(problemObject));
		if (problemObject != null) {
			// The three fields are overwritten from the server on every load, so unsaved edits are
			// lost when the screen resumes.
			progressJsonArray = new JSONArray();
			question.setText(problemObject.optString("Problem"));
			target.setText(problemObject.optString("Goal"));
			Measures.setText(problemObject.optString("Measure"));

			// The adapter and row clicks share this array, so both see the same order.
			progressJsonArray =problemObject.optJSONArray("Data");

            listItemAdapter.setJsonArroy(progressJsonArray);
            listItemAdapter.notifyDataSetChanged();

		}
	}

    private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.zbzg);
		ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		// The add button shows only its icon, so its text is cleared.
		ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
		ivTitleBtnText2.setText("");
		ivTitleBtnText2.setOnClickListener(addClickListener);

		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleBtnText.setBackgroundResource(0);
		ivTitleBtnText.setText(R.string.save);
		ivTitleBtnText.setOnClickListener(addOnClickListener);

		if (year.equals(NowYear)){
			ivTitleBtnText.setVisibility(View.VISIBLE);
			ivTitleBtnText2.setVisibility(View.VISIBLE);
		}else {
			ivTitleBtnText.setVisibility(View.GONE);
			ivTitleBtnText2.setVisibility(View.GONE);
		}
		question = (EditText) findViewById(R.id.question);
		target = (EditText) findViewById(R.id.target);
		Measures = (EditText) findViewById(R.id.Measures);
		list = (ScrollListView) findViewById(R.id.ListView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listItemClick(view, position);
			}
		});
		listItemAdapter = new BranchReformQuestionListAdapter(mContext,new JSONArray());
		list.setAdapter(listItemAdapter);
	}

	private void listItemClick(View view, int position) {
		Intent intent = null;
		Bundle bundle = null;
		try {
			// getJSONObject throws for a bad position; the exception is only printed and nothing
			// opens.
			JSONObject jsonObject = progressJsonArray.getJSONObject(position);
			intent = new Intent(this, BranchReformQuestionAddActivity.class);

			bundle = new Bundle();
			bundle.putInt("ID", ID);
			// ID is the problem and PID the progress record, so the editor loads that record; both
			// years are passed so the editor applies the same save rule.
			bundle.putInt("PID", jsonObject.optInt("ID"));
			bundle.putString("year", year);
			bundle.putString("NowYear", NowYear);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void listItemAdd() {
		Intent intent = null;
		Bundle bundle = null;
		intent = new Intent(this, BranchReformQuestionAddActivity.class);

		bundle = new Bundle();
		// Without PID, the editor starts a new record and loads nothing.
		bundle.putInt("ID", ID);
		bundle.putString("year", year);
		bundle.putString("NowYear", NowYear);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows reports added or changed in the editor after returning.
		requestAllAnnexSource();
	}

	View.OnClickListener addOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Fields are checked in order (problem, goal, measure), and only the first empty one
			// is reported.
			if (question.getText().toString().trim().length()==0){
				Toast.makeText(BranchReformQuestionListActivity.this, "问题不能为空", Toast.LENGTH_SHORT).show();
			}else if (target.getText().toString().trim().length()==0){
				Toast.makeText(BranchReformQuestionListActivity.this, "目标不能为空", Toast.LENGTH_SHORT).show();
			}else if (Measures.getText().toString().trim().length()==0){
				Toast.makeText(BranchReformQuestionListActivity.this, "措施不能为空", Toast.LENGTH_SHORT).show();
			}else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The problem id is sent with the texts, so the AddOrUpdate call applies to this
				// problem.
				params.put("ID", ID);
				params.put("Problem", question.getText().toString().trim());
				params.put("Goal", target.getText().toString().trim());
				params.put("Measure", Measures.getText().toString().trim());
				new SyncTask(BranchReformQuestionListActivity.this, 1, params, "api/Activity/AddOrUpdate", 63).execute();
			}
		}
	};

	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			listItemAdd();
		}
	};

}
