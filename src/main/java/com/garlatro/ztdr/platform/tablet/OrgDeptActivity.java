/*
 * Shows the department hierarchy as a tree and lets the user pick one. The chosen node's id and
 * name go into the static UIUtils.bumenid and UIUtils.bumenName, and then the screen closes. The
 * adapter starts empty. onCreate fills it from the department array cached in
 * UIUtils.deptJsonArray, or, when that cache is null or empty, starts a SyncTask request instead.
 * initDatas takes a response object, caches its "Data" array and passes it to initDeptTree.
 * initDeptTree turns each entry into a FileBean and rebinds the adapter, so a non-empty cache lets
 * later openings skip the request.
 */
package com.garlatro.ztdr.platform.tablet;

import android.os.Bundle;
import android.widget.ListView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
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

/**
 * 选择部门
 */
public class OrgDeptActivity extends BaseActivity {
    private ListView mTree;
    SimpleTreeAdapter<FileBean> mAdapter;
    /**
     * Emptied and rebuilt on every initDeptTree call, and this same list is handed to the adapter
     * on rebind.
     */
    private List<FileBean> mDatas = new ArrayList<FileBean>();
    private boolean is = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_orgdept_layout);
        try {
            mTree = (ListView) findViewById(R.id.orgdept_listview);
            // Built with an empty list so the click listeners can be attached before any data
            // exists; 10 is passed again unchanged when initDeptTree rebinds.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree,
                    OrgDeptActivity.this, new ArrayList<FileBean>(), 10);

            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A plain click selects only leaf departments; clicks on nodes with children
                    // do nothing in this listener.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        UIUtils.bumenName = node.getName();
                        finish();
                    }
                }
            });

            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

                @Override
                public boolean onLongClick(Node node, int position) {
                    // A long click selects any node, parents included, and returning true marks
                    // the event as consumed.
                    UIUtils.bumenid = node.getId();
                    UIUtils.bumenName = node.getName();
                    finish();
                    return true;
                }
            });


            mTree.setAdapter(mAdapter);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // A cached array with at least one entry is reused; null or an empty array (as cached when
        // a response had no "Data") triggers a new request.
        if (UIUtils.deptJsonArray != null && UIUtils.deptJsonArray.length() > 0) {
            initDeptTree(UIUtils.deptJsonArray);
        } else {
            initBumenListSource();
        }
    }

    protected void initBumenListSource() {
        new SyncTask(this, "", "Depart/GetList", 69).execute();
    }

    public void initDatas(JSONObject jsonObject) {
        mDatas.clear();
        // Clears the previously chosen department name before the tree is rebuilt from the
        // response.
        UIUtils.bumenName = "";
        is = false;
        if (jsonObject != null) {
            try {
                if (jsonObject.has("Data")) {
                    UIUtils.deptJsonArray = (JSONArray) (jsonObject
                            .get("Data"));
                    initDeptTree(UIUtils.deptJsonArray);
                } else {
                    // Without "Data" an empty array is cached and no tree is built; because its
                    // length is 0, the next opening requests again.
                    UIUtils.deptJsonArray = new JSONArray();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initDeptTree(JSONArray data) {
        try {
            // The list is cleared so that a rebuild replaces entries rather than appending
            // duplicates.
            if (mDatas != null && mDatas.size() > 0) {
                mDatas.clear();
            }

            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                // Each entry maps to FileBean(ID, PID, trimmed Name, Code); optInt gives 0 for a
                // missing ID or PID and optString gives "" for a missing text. A JSONException
                // ends the loop but keeps the entries added so far, and those are still bound
                // below.
                mDatas.add(new FileBean(jsonObject.optInt("ID"), jsonObject
                        .optInt("PID"), jsonObject.optString("Name").trim(), jsonObject.optString("Code")));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Rebinds the adapter to the freshly filled list so the tree shows the new
            // departments.
            mAdapter.setSimpleTreeAdapter(mTree, this, mDatas, 10);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
