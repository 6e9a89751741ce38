/*
 * Collects a problem, a goal and a measure for a branch reform entry and posts them to the server.
 * initView binds the three inputs and turns the second title button into a save button. That
 * button's listener checks the fields in order and sends the request only when all three are
 * non-blank.
 */
package com.garlatro.ztdr.platform.communityservice;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.HashMap;

public class BranchReformAddActivity extends BaseActivity {

    private EditText question;
    private EditText target;
    private EditText Measures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_reform_add_layout);
        mContext = this;
        initView();
    }

    //初始化View
    private void initView() {
        //返回点击事件
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.zbzg);

        question = (EditText) findViewById(R.id.question);              //问题
        target = (EditText) findViewById(R.id.target);                    //目标
        Measures = (EditText) findViewById(R.id.Measures);             //措施

        // The second title button is restyled as a text-only save button; clearing its background
        // leaves just the text.
        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(addOnClickListener);

    }

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in field order and stop at the first blank one, so each tap shows at most
            // one toast. A value made only of spaces trims to length 0 and counts as blank.
            if (question.getText().toString().trim().length() == 0) {
                Toast.makeText(BranchReformAddActivity.this, "问题不能为空", Toast.LENGTH_SHORT).show();
            } else if (target.getText().toString().trim().length() == 0) {
                Toast.makeText(BranchReformAddActivity.this, "目标不能为空", Toast.LENGTH_SHORT).show();
            } else if (Measures.getText().toString().trim().length() == 0) {
                Toast.makeText(BranchReformAddActivity.this, "措施不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // Values are trimmed again when sent, so surrounding spaces never reach the
                // server.
                HashMap<String, Object> formParams = new HashMap<String, Object>();
                formParams.put("Problem", question.getText().toString().trim());
                formParams.put("Goal", target.getText().toString().trim());
                formParams.put("Measure", Measures.getText().toString().trim());
                // Posted with mode 1 to the AddOrUpdate endpoint. Nothing here closes the screen
                // or clears the fields after sending.
                SyncTask task = new SyncTask(BranchReformAddActivity.this, 1, formParams, "api/Activity/AddOrUpdate", 62);
                task.execute();
            }
        }
    };

}
