/*
 * Profile screen that shows the signed-in user's name, role, department, head image and app
 * version, read from UIUtils and the package manager. It offers password change, an update check
 * and sign-out. The "flag" extra read in onCreate decides which home activity the back key and the
 * title-bar back button return to: 1 opens AppHomePageActivity, and any other value, or no extra,
 * opens AppHomePageCommonActivity. checkAppUpdate sends a SyncTask request. openAppUpdateDialog
 * overrides the BaseActivity method: given an update description, it either reports that no update
 * exists or offers to download the APK through FileDownLoadTask.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.FileDownLoadTask;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PersonCenterActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView Name, branch, person_center_role;
    private ImageView imageView;
    private TextView version_code;
    /**
     * 0 unless the launching intent carries an int "flag" extra, because Bundle.getInt returns 0
     * for an absent key.
     */
    private int flag;
    private BitmapUtils bitmapUtils;
    private HashMap<String, Object> params = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_fragment_person_center);
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                flag = b.getInt("flag");
            }
        }
        initView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) { // 只有返回键回到主页
            // Starts the chosen home screen and finishes this one; super.onKeyDown still runs
            // afterwards with the same key event.
            if (flag == 1) {
                Intent intent = new Intent(this, AppHomePageActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, AppHomePageCommonActivity.class);
                startActivity(intent);
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        //加载网络图片控件
        bitmapUtils = new BitmapUtils(this);
        Name = (TextView) findViewById(R.id.person_center_name);
        Name.setText(UIUtils.getRealName());
        findViewById(R.id.ivTitleBtnLeft).setVisibility(View.VISIBLE);
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same routing as the back key, so both ways out land on the same home screen for
                // a given flag.
                if (flag == 1) {
                    Intent intent = new Intent(PersonCenterActivity.this,
                            AppHomePageActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(PersonCenterActivity.this,
                            AppHomePageCommonActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        person_center_role = (TextView) findViewById(R.id.person_center_role);
        person_center_role.setText(UIUtils.getRoleName());
        branch = (TextView) findViewById(R.id.person_center_branch);
        branch.setText(UIUtils.getUserDeptName());
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            // Reads this app's own package info into the inherited pi field, whose versionName is
            // shown below.
            pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        imageView = (ImageView) findViewById(R.id.person_center_img);
        version_code = (TextView) findViewById(R.id.version_code);
        version_code.setText("当前版本：" + pi.versionName);
        findViewById(R.id.person_center_update_password).setOnClickListener(this);
        findViewById(R.id.person_center_detection_update).setOnClickListener(this);
        findViewById(R.id.person_center_exit).setOnClickListener(this);

        // The head image is loaded only when a path is stored. The path is appended to
        // UIUtils.BASE_URL1 and fetched asynchronously by xUtils BitmapUtils.
        if (UIUtils.getHeadImg().length() != 0) {
            bitmapUtils.display(imageView, UIUtils.BASE_URL1 + UIUtils.getHeadImg());
        }

    }

    @Override
    public void openAppUpdateDialog(final BaseActivity myActivity,
                                    final JSONObject updateJson) {
        // A null response or one without "Url" counts as no newer version, so only a toast is
        // shown and no dialog opens.
        if (updateJson == null || !updateJson.has("Url")) {
            UIUtils.toast(myActivity, "已是最新版本，不需要更新！");
            return;
        }
        // The file name is "ApkName" plus ".apk", so "app" gives "app.apk"; the download URL is
        // the "Url" value appended to UIUtils.BASE_URL.
        final String APK_NAME = updateJson.optString("ApkName") + ".apk";
        final String updateUrl = UIUtils.BASE_URL + updateJson.optString("Url");

        new AlertDialog(myActivity).builder().setTitle("版本更新")
                .setMsg(updateJson.optString("VersionDesc"))
                .setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!updateUrl.equals("")) {
                            // FileDownLoadTask receives the file name, the UIUtils.APK_PATH_NAME
                            // directory, the URL, this activity and the value 1.
                            new FileDownLoadTask(APK_NAME,
                                    UIUtils.APK_PATH_NAME, updateUrl,
                                    myActivity, 1).execute();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_center_update_password: {
                Intent intent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.person_center_detection_update: {
                checkAppUpdate();
                break;
            }
            case R.id.person_center_exit: {
                // Sign-out opens the login screen and finishes this one. It then blanks the stored
                // Sex, RealName, PersonPost, DeptCode, UserDeptName, UserName and PassWord, sets
                // UserId to 0, and clears the matching UIUtils values. commit writes them
                // synchronously.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                share = getSharedPreferences("global_variable", MODE_PRIVATE).edit();
                share.putString("Sex", "");
                UIUtils.setSex("");
                share.putString("RealName", "");
                UIUtils.setRealName("");
                share.putString("PersonPost", "");
                // The preference is stored as an empty string, while the in-memory value is set to
                // the int 0.
                UIUtils.setPersonPost(0);
                share.putString("DeptCode", "");
                UIUtils.setUserDeptCode("");
                share.putString("UserDeptName", "");
                share.putString("UserName", "");
                share.putString("PassWord", "");
                UIUtils.setUserDeptName("");
                UIUtils.setId(0);
                share.putInt("UserId", 0);
                share.commit();
                break;
            }

            default:
                break;
        }
    }

    /**
     * 版本更新
     */
    private void checkAppUpdate() {
        // A fresh map that shadows the params field; the request carries "type" set to 0.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", 0);
        new SyncTask(this, 0, params, "api/PhoneVersion/GetNewestVersion", 125,
                R.string.request_version).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
