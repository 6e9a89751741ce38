/*
 * Shows the departments as a tree and opens ActivityAddFriends for a chosen department. The list
 * comes from the UIUtils.deptJsonArray cache when that has entries, and is otherwise requested
 * through SyncTask. initDatas stores the JSON it is given in that cache. initDeptTree turns each
 * entry into a FileBean of ID, PID, trimmed name and code, then reloads the tree adapter.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.sortlistview.ActivityAddFriends;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgDepartManageActivity extends BaseActivity {

		private List<FileBean> mDatas = new ArrayList<FileBean>();
		private ListView mTree;
		SimpleTreeAdapter<FileBean> mAdapter;
		
		private boolean is = true;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_orgdept_manage_layout);
			initView();
		}

		private void initView() {
			// 左边按钮
			findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrgDepartManageActivity.this.finish();
				}
			});

			// 标题
			ivTitleName = (TextView) findViewById(R.id.ivTitleName);
			ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
			ivTitleName.setText("组织机构");

			try {
				mTree = (ListView) findViewById(R.id.orgdept_listview);
				// The adapter starts with an empty list so its click handlers are in place before
				// any data arrives.
				mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, new ArrayList<FileBean>(), 10);
				mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

					@Override
					public void onClick(Node node, int position) {
						// A tap opens only leaf departments, while a long press opens any node.
						if (node.isLeaf()) {
							goToContactActivity(node.getId(), node.getName());
						}
					}
				});

				mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

					@Override
					public boolean onLongClick(Node node, int position) {
						goToContactActivity(node.getId(), node.getName());
						return true;
					}
				});
				
				mTree.setAdapter(mAdapter);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			
			// A missing or empty cache triggers a request instead.
			if(UIUtils.deptJsonArray!=null&&UIUtils.deptJsonArray.length()>0) {
				initDeptTree(UIUtils.deptJsonArray);
			}else {
				initBumenListSource();
			}
		}

		protected void initBumenListSource() {
			new SyncTask(this, "", "Depart/GetList", 72).execute();
		}
		
		public void initDatas(JSONObject jsonObject) {
			// Resets the tree list and UIUtils.bumenName before reading the response.
			mDatas.clear();
			
			UIUtils.bumenName="";
			is=false;
			
			if (jsonObject != null) {
				try {
					// Without Data the cache becomes an empty array and the tree is not rebuilt,
					// so the next opening of this screen requests the list again.
					if (jsonObject.has("Data")) {
						UIUtils.deptJsonArray = (JSONArray) jsonObject.get("Data");
						initDeptTree(UIUtils.deptJsonArray);
					} else {
						UIUtils.deptJsonArray = new JSONArray();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		private void initDeptTree(JSONArray deptJsonArray) {
			try {
				// Cleared so that a rebuild replaces the nodes rather than duplicating them.
				if (mDatas != null && mDatas.size() > 0) {
					mDatas.clear();
				}
				// The catch sits outside the loop, so an entry that fails to parse stops the loop,
				// and the adapter below still gets the entries built so far.
				for (int i = 0; i < deptJsonArray.length(); i++) {
					JSONObject dept = deptJsonArray.getJSONObject(i);
					mDatas.add(new FileBean(dept.optInt("ID"), dept.optInt("PID"), dept.optString("Name").trim(), dept.optString("Code")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				mAdapter.setSimpleTreeAdapter(mTree, this, mDatas, 10);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		private void goToContactActivity(final int DeptId, final String DeptName) {
			Intent intent = new Intent(this, ActivityAddFriends.class);
			// Passes the node's id and name as the DeptId and DeptName extras.
			intent.putExtra("DeptId", DeptId);
			intent.putExtra("DeptName", DeptName);
			startActivity(intent);
		}
		
}
