/*
 * Lists attachment files as rows, each with a name and an image. The image is a type icon picked
 * from the file extension or, in view mode, a picture loaded from the server. Callers fill the
 * public videoData paths and AnnexName names, which must match by position, and setViewStatus
 * picks the mode. The constructor used records which form activity owns the adapter, and delDialog
 * sends a confirmed delete to that activity's deleteAnnexFile with the row index. Built through
 * the BaseActivity constructor, a confirmed delete does nothing.
 */
package com.garlatro.ztdr.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.communityservice.BranchReformQuestionAddActivity;
import com.garlatro.ztdr.platform.communityservice.CommunityServiceAddActivity;
import com.garlatro.ztdr.platform.conferencereport.ConferencePhotoActivity;
import com.garlatro.ztdr.platform.lazyload.ImageSmallLoader;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;

public class AnnexViewAdapter extends BaseAdapter {

    /**
     * Every constructor sets this. It is the context for inflating rows, for the image loader and
     * for the dialog.
     */
    private BaseActivity myActivity;
    /**
     * At most one of these three is set, by its matching constructor. Which one is non-null
     * decides where delDialog routes a delete and whether getView applies the role check.
     */
    private ConferencePhotoActivity conferencePhotoActivity;
    private CommunityServiceAddActivity communityServiceAddActivity;
    private BranchReformQuestionAddActivity branchReformQuestionAddActivity;
    private int selectItem;
    public ArrayList<String> videoData = new ArrayList<String>();
    public ArrayList<String> AnnexName = new ArrayList<String>();
    public ImageSmallLoader imageLoader;
    /**
     * false shows extension icons; true loads each path as an image from the server.
     */
    private boolean IsView = false;

    public AnnexViewAdapter(ConferencePhotoActivity ConferencePhotoActivity) {
        this.myActivity = ConferencePhotoActivity;
        this.conferencePhotoActivity = ConferencePhotoActivity;
        imageLoader = new ImageSmallLoader(myActivity.getApplicationContext());
    }

    public AnnexViewAdapter(CommunityServiceAddActivity CommunityServiceAddActivity) {
        this.myActivity = CommunityServiceAddActivity;
        this.communityServiceAddActivity = CommunityServiceAddActivity;
        imageLoader = new ImageSmallLoader(myActivity.getApplicationContext());
    }

    public AnnexViewAdapter(BranchReformQuestionAddActivity BranchReformQuestionAddActivity) {
        this.myActivity = BranchReformQuestionAddActivity;
        this.branchReformQuestionAddActivity = BranchReformQuestionAddActivity;
        imageLoader = new ImageSmallLoader(myActivity.getApplicationContext());
    }

    public AnnexViewAdapter(BaseActivity BaseActivity) {
        this.myActivity = BaseActivity;
        imageLoader = new ImageSmallLoader(myActivity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return videoData.size();//必须有数据才行
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path, so callers read videoData directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectItem(int selectItem) {
        // Redraws the list only when the selection actually changes.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    public void setViewStatus(boolean IsView_) {
        IsView = IsView_;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so rows are never recycled.
        View itemView = LayoutInflater.from(myActivity).inflate(R.layout.base_listview_annex_view_item, null);
        if (videoData.size() == 0)
            itemView = null;
        else {
            TextView annexName = (TextView) itemView.findViewById(R.id.AnnexName);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.AnnexImg);
            if (!IsView) {
                // The path is lowercased and its ending matched without a dot, and the first match
                // wins. For example, "Report.DOCX" gets the Word icon and "photo.JPEG" the image
                // icon; anything unmatched gets the default icon.
                if (videoData.get(position).toLowerCase().endsWith("mp3") ||
                        videoData.get(position).toLowerCase().endsWith("mp4") ||
                        videoData.get(position).toLowerCase().endsWith("3gp") ||
                        videoData.get(position).toLowerCase().endsWith("avi"))
                    imageView.setImageResource(R.drawable.file_video);
                else if (videoData.get(position).toLowerCase().endsWith("doc") ||
                        videoData.get(position).toLowerCase().endsWith("docx"))
                    imageView.setImageResource(R.drawable.file_word);
                else if (videoData.get(position).toLowerCase().endsWith("xls") ||
                        videoData.get(position).toLowerCase().endsWith("xlsx"))
                    imageView.setImageResource(R.drawable.file_excel);
                else if (videoData.get(position).toLowerCase().endsWith("pdf"))
                    imageView.setImageResource(R.drawable.file_pdf);
                else if (videoData.get(position).toLowerCase().endsWith("jpg") ||
                        videoData.get(position).toLowerCase().endsWith("jpeg") ||
                        videoData.get(position).toLowerCase().endsWith("png") ||
                        videoData.get(position).toLowerCase().endsWith("bmp"))
                    imageView.setImageResource(R.drawable.file_jpg);
                else if (videoData.get(position).toLowerCase().endsWith("rar"))
                    imageView.setImageResource(R.drawable.file_rar);
                else if (videoData.get(position).toLowerCase().endsWith("zip"))
                    imageView.setImageResource(R.drawable.file_zip);
                else if (videoData.get(position).toLowerCase().endsWith("txt"))
                    imageView.setImageResource(R.drawable.file_txt);
                else
                    imageView.setImageResource(R.drawable.file_default);
            } else {
                String path = videoData.get(position);
                // Drops one leading slash before joining with BASE_URL, e.g. "/upload/a.jpg"
                // becomes BASE_URL + "upload/a.jpg".
                if (path.startsWith("/"))
                    path = path.substring(1);
                imageLoader.DisplayImage(UIUtils.BASE_URL + path, myActivity, imageView);//显示服务图片
            }

            // The delete button is hidden only on the community service screen, and only for users
            // whose role code is not PartyAdmin; on the other screens it always shows.
            if (communityServiceAddActivity != null) {
                if (!UIUtils.getRoleCode().equals("PartyAdmin")) {
                    itemView.findViewById(R.id.delete).setVisibility(View.GONE);
                }
            }

            // The click listener is attached even when the button is hidden. position is final so
            // the dialog acts on this row's index.
            itemView.findViewById(R.id.delete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delDialog(position);
                        }
                    });
            // Requires AnnexName to have an entry at every index that videoData has.
            annexName.setText(AnnexName.get(position));
        }
        return itemView;
    }

    //删除确认窗口
    public void delDialog(final int index) {
        AlertDialog alertDialog = new AlertDialog(myActivity);
        alertDialog.builder().setTitle("删除").setMsg("确认删除该图片吗？").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three owners are checked in a fixed order. The index passed is the row
                // position at the time the row was drawn.
                if (conferencePhotoActivity != null)
                    conferencePhotoActivity.deleteAnnexFile(index);
                else if (communityServiceAddActivity != null)
                    communityServiceAddActivity.deleteAnnexFile(index);
                else if (branchReformQuestionAddActivity != null)
                    branchReformQuestionAddActivity.deleteAnnexFile(index);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
}
