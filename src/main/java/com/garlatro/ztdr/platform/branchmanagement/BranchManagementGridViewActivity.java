/*
 * Shows a two-item grid menu for branch management and party member management. Tapping the first
 * item reloads the role code from preferences. A PartyAdmin then gets their own branch requested
 * through SyncTask on api/PartyDepart/Get, while other roles open the branch list.
 * toBranchManagementForm opens the form activity with a branch's JSON, and the second item opens
 * the member list.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.partymanage.PartyManagementListActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BranchManagementGridViewActivity extends BaseActivity implements View.OnClickListener {
    // 图片封装为一个数组
    private int[] imageRes = {R.drawable.icon_zbgl, R.drawable.icon_dygl};
    private String[] name = {"支部管理", "党员管理"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_partyday_layout);
        ((TextView) findViewById(R.id.ivTitleName)).setText(getString(R.string.home_btn_zbgl));
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        // The loop runs over imageRes.length, so name needs at least as many entries.
        int length = imageRes.length;
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // 添加图片资源
            map.put("ItemImage", imageRes[i]);
            // 添加图片描述
            map.put("ItemText", name[i]);
            // 添加到数据列表中
            lstImageItem.add(map);
        }
        // Binds ItemImage to the icon view and ItemText to the label view by matching array
        // positions.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem,
                R.layout.gridview_resource_adapter,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.img_shoukuan, R.id.txt_shoukuan});
        //为Gridview添加adapter
        gridview.setAdapter(saImageItems);
        //注册点击事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //通过switch实现不同position的不同事件
                UIUtils.setRoleCode(preferences.getString("RoleCode",""));
                switch (position) {
                    case 0:
                            // PartyAdmin users go straight to their own branch form; other roles
                            // open the branch list with isFlag 0.
                            if (UIUtils.getRoleCode().equals("PartyAdmin")) {
                            toBranchManagementFormRequest();
                        } else {
                                Intent intent = new Intent(BranchManagementGridViewActivity.this, BranchManagementListActivity1.class);
                                intent.putExtra("isFlag", 0);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(BranchManagementGridViewActivity.this, PartyManagementListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }
    public void toBranchManagementFormRequest() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Asks for the user's own party department by its id.
        formParams.put("id", UIUtils.getUserPartyDeptID());
        new SyncTask(BranchManagementGridViewActivity.this, formParams, "api/PartyDepart/Get", 126).execute();
    }
    /**
     * Opens the form with the given JSON as InfoJson, which the form parses into its fields, and
     * with flag 0.
     */
    public void toBranchManagementForm(JSONObject jsonObject) {
        Intent intent = new Intent(this, BranchManagementFormActivity.class);
        intent.putExtra("InfoJson", jsonObject.toString());
        intent.putExtra("flag", 0);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
        }
    }
}
