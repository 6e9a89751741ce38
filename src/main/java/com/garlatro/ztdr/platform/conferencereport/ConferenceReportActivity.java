/*
 * Drives a meeting report through its steps: claiming a theme, participants, venue photos, summary
 * and fee payment, followed by a final submit. Every resume requests the report parameters (code
 * 28), and initConferenceReportInfo turns the "Data" object and its pending "NosubMeetingReport"
 * into completion marks and counters. onClick works out the claim state from those fields and then
 * either opens the step's screen with the pending report's ID or shows a toast naming the first
 * unmet condition. Submitting sends api/Theme/Report (code 29) only when the pending report has
 * reached StepStatus 3.
 */
package com.garlatro.ztdr.platform.conferencereport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会议申报
 */

public class ConferenceReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each step has a clickable layout and a check-mark image that initConferenceReportInfo shows
     * once that step is done.
     */
    private LinearLayout rlzt_layout, chry_layout, hctp_layout, hyzj_layout, dfjn_layout;
    private ImageView rlzt_image, chry_image, hctp_image, hyzj_image, dfjn_image;
    private TextView hysb_textView;

    /**
     * Filled from "maxcount"; currentCount comes from "rlcont", and a value above zero unlocks
     * every step except claiming.
     */
    private int claimCount = 0;
    private int currentCount = 0;

    /**
     * Both stay null until the first response arrives, so any click before then shows the
     * not-claimed toast.
     */
    JSONObject conferenceReportInfoObject = null;
    JSONObject NosubMeetingReport = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_report_layout);
        mContext = this;
        initView();
    }

    private void initView() {

        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.hysb);

        rlzt_layout = (LinearLayout) findViewById(R.id.rlzt);
        rlzt_layout.setOnClickListener(this);
        rlzt_image = (ImageView) findViewById(R.id.rlzt_wancheng);

        chry_layout = (LinearLayout) findViewById(R.id.chry);
        chry_layout.setOnClickListener(this);
        chry_image = (ImageView) findViewById(R.id.chry_wancheng);

        hctp_layout = (LinearLayout) findViewById(R.id.hctp);
        hctp_layout.setOnClickListener(this);
        hctp_image = (ImageView) findViewById(R.id.hctp_wancheng);

        hyzj_layout = (LinearLayout) findViewById(R.id.hyzj);
        hyzj_layout.setOnClickListener(this);
        hyzj_image = (ImageView) findViewById(R.id.hyzj_wancheng);


        dfjn_layout = (LinearLayout) findViewById(R.id.dfjn);
        dfjn_layout.setOnClickListener(this);
        dfjn_image = (ImageView) findViewById(R.id.dfjn_wancheng);

        hysb_textView = (TextView) findViewById(R.id.hysb);
        hysb_textView.setOnClickListener(this);
    }

    public void requestAllSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Sends no parameters; the response is tagged with code 28.
        new SyncTask(this, 0, formParams, "api/Theme/GetReportParams", 28).execute();
    }

    public void initConferenceBtnReportInfo() {
        // Hides the submit text, which case 3 of the StepStatus switch shows again.
        findViewById(R.id.hysb).setVisibility(View.GONE);
    }

    public void initConferenceReportInfo(JSONObject jsonObject) {
        conferenceReportInfoObject = jsonObject.optJSONObject("Data");//当前数据
        // NosubMeetingReport is the in-progress report; it is null when "Data" is missing or has
        // no such entry.
        NosubMeetingReport = conferenceReportInfoObject == null ? null : conferenceReportInfoObject.optJSONObject("NosubMeetingReport");//临时数据
        if (conferenceReportInfoObject != null) {
            claimCount = conferenceReportInfoObject.optInt("maxcount");//可以认领次数
            currentCount = conferenceReportInfoObject.optInt("rlcont");//一共认领次数
            // IsFinishHCTP == 1 means the venue photos are complete, and the photo mark is shown
            // or hidden to match.
            if (conferenceReportInfoObject.optInt("IsFinishHCTP") == 1) {
                hctp_image.setVisibility(View.VISIBLE);
            } else {
                hctp_image.setVisibility(View.GONE);
            }
            if (conferenceReportInfoObject.optInt("isPay") == 1) {
                dfjn_image.setVisibility(View.VISIBLE);
            }
        }
        // When "Data" is missing, currentCount keeps its previous value, so the claim mark
        // reflects the last good response.
        if (currentCount > 0) {
            rlzt_image.setVisibility(View.VISIBLE);
        } else {
            rlzt_image.setVisibility(View.INVISIBLE);
        }
        if (NosubMeetingReport != null) {
            // Statuses 1 and 2 mark claim and participants; 3 also marks the summary and reveals
            // submit; 0 or any other value leaves the marks as set above.
            switch (NosubMeetingReport.optInt("StepStatus")) {
                case 0:
                    break;
                case 1:
                    rlzt_image.setVisibility(View.VISIBLE);
                    chry_image.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    rlzt_image.setVisibility(View.VISIBLE);
                    chry_image.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    rlzt_image.setVisibility(View.VISIBLE);
                    chry_image.setVisibility(View.VISIBLE);
                    hyzj_image.setVisibility(View.VISIBLE);
                    hysb_textView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 means nothing claimed, 0 means claimed with a pending report, and 1 means claimed but
        // with no pending report.
        int IsReport = -1;//未认领
        if (currentCount > 0) {
            if (NosubMeetingReport != null) {//有认领未到完成状态
                IsReport = 0;
            } else {//没有认领。可以进行认领
                IsReport = 1;
            }
        }
        switch (v.getId()) {
            case R.id.rlzt:
                // The claim screen always opens; the pending report is passed as a JSON string
                // only when one exists.
                Intent intent = new Intent(this, ThemeClaimManagementListActivity.class);
                Bundle bundle = new Bundle();
                if (NosubMeetingReport != null)
                    bundle.putString("CurrentObject", NosubMeetingReport.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.chry:
                switch (IsReport) {
                    case -1:
                        UIUtils.toast(this, R.string.error_theme_rlzt);
                        break;
                    case 0:
                        intent = new Intent(this, ParticipantsListActivity.class);
                        bundle = new Bundle();
                        bundle.putInt("ID", NosubMeetingReport.optInt("ID"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case 1:
                        UIUtils.toast(this, R.string.error_theme_plan);
                        break;
                }
                break;
            case R.id.hctp:
                switch (IsReport) {
                    case -1:
                        UIUtils.toast(this, R.string.error_theme_rlzt);
                        break;
                    case 0:
                        // Photos need StepStatus of at least 1 and the fee paid; e.g. StepStatus 2
                        // with isPay 0 skips the first two branches and shows the fee toast.
                        if (NosubMeetingReport.optInt("StepStatus") >= 1 && conferenceReportInfoObject.optInt("isPay") == 1) {
                            intent = new Intent(this, ConferencePhotoActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("ID", NosubMeetingReport.optInt("ID"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (NosubMeetingReport.optInt("StepStatus") == 0) {
                            UIUtils.toast(this, R.string.error_participants_persons);
                        } else if (conferenceReportInfoObject.optInt("isPay") == 0) {
                            UIUtils.toast(this, R.string.error_party_fee);
                        }
                        break;
                    case 1:
                        UIUtils.toast(this, R.string.error_theme_plan);
                        break;
                }
                break;
            case R.id.hyzj:
                switch (IsReport) {
                    case -1:
                        UIUtils.toast(this, R.string.error_theme_rlzt);
                        break;
                    case 0:
                        // Only the photo flag gates the summary; otherwise the toasts check
                        // participants, fee, then photos, in that order, and show the first that
                        // fails.
                        if (conferenceReportInfoObject.optInt("IsFinishHCTP") == 1) {
                            intent = new Intent(this, ConferenceSummaryActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("ID", NosubMeetingReport.optInt("ID"));
                            bundle.putInt("ThemeID", NosubMeetingReport.optInt("ThemeID"));
                            bundle.putString("Title", NosubMeetingReport.optString("Title"));
                            bundle.putString("Content", NosubMeetingReport.optString("Content"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (NosubMeetingReport.optInt("StepStatus") == 0) {
                            UIUtils.toast(this, R.string.error_participants_persons);
                        } else if (conferenceReportInfoObject.optInt("isPay") == 0) {
                            UIUtils.toast(this, R.string.error_party_fee);
                        } else if (conferenceReportInfoObject.optInt("IsFinishHCTP") == 0) {
                            UIUtils.toast(this, R.string.error_theme_photo);
                        }
                        break;
                    case 1:
                        UIUtils.toast(this, R.string.error_theme_plan);
                        break;
                }
                break;
            case R.id.dfjn:
                switch (IsReport) {
                    case -1:
                        UIUtils.toast(this, R.string.error_theme_rlzt);
                        break;
                    case 0:
                        // The fee step needs participants done (StepStatus at least 1), with no
                        // other condition.
                        if (NosubMeetingReport.optInt("StepStatus") >= 1) {
                            intent = new Intent(this, PartyFeePayActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("ID", NosubMeetingReport.optInt("ID"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (NosubMeetingReport.optInt("StepStatus") == 0) {
                            UIUtils.toast(this, R.string.error_participants_persons);
                        }
                        break;
                    case 1:
                        UIUtils.toast(this, R.string.error_theme_plan);
                        break;
                }
                break;
            case R.id.hysb:
                // Submit goes ahead only at StepStatus 3; in every other case the user is told the
                // first unmet condition.
                if (NosubMeetingReport != null && NosubMeetingReport.optInt("StepStatus") == 3) {
                    meetingReport();
                } else {
                    if (IsReport == 0) {
                        // IsReport 0 means NosubMeetingReport is non-null here.
                        if (NosubMeetingReport.optInt("StepStatus") == 0) {
                            UIUtils.toast(this, R.string.error_participants_persons);
                        } else if (conferenceReportInfoObject.optInt("isPay") == 0) {
                            UIUtils.toast(this, R.string.error_party_fee);
                        } else if (conferenceReportInfoObject.optInt("IsFinishHCTP") == 0) {
                            UIUtils.toast(this, R.string.error_theme_photo);
                        } else if (NosubMeetingReport.optInt("StepStatus") == 1) {
                            // E.g. StepStatus 2 with isPay 1 and IsFinishHCTP 1 matches no branch,
                            // so the click does nothing.
                            UIUtils.toast(this, R.string.error_theme_summary);
                        }
                    } else if (IsReport == -1) {
                        UIUtils.toast(this, R.string.error_theme_rlzt);
                    } else if (IsReport == 1) {
                        UIUtils.toast(this, R.string.error_theme_plan);
                    }
                }
                break;
        }
    }

    public void meetingReport() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Reads the ID from NosubMeetingReport, so callers must have checked that it is non-null;
        // sent with task type 1 and code 29.
        new SyncTask(this, 1, formParams, "api/Theme/Report?id=" + NosubMeetingReport.optInt("ID"), 29).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the completion marks after the user returns from a
        // step screen.
        requestAllSource();
    }
}
