/*
 * Lists audio and video attachments, showing each entry's name with an icon picked from its file
 * extension. The caller fills the public videoData paths and AnnexName names, which are read in
 * parallel by position. delDialog asks for confirmation, then removes the entry from both lists
 * itself and redraws, without calling back into the activity.
 */
package com.garlatro.ztdr.platform.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.ArrayList;

public class AudioGalleryAdapter extends BaseAdapter {

    /**
     * Used only as the context for inflating rows and building the delete dialog.
     */
    private BaseActivity myActivity;

    private int selectItem;
    public ArrayList<String> videoData = new ArrayList<String>();
    public ArrayList<String> AnnexName = new ArrayList<String>();

    public AudioGalleryAdapter(BaseActivity BaseActivity) {
        this.myActivity = BaseActivity;
    }

    @Override
    public int getCount() {
        return videoData.size();//必须有数据才行
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectItem(int selectItem) {
        // Triggers a redraw only when the selection changes.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is not reused.
        View itemView = LayoutInflater.from(myActivity).inflate(R.layout.base_listview_annex_item, null);
        if (videoData.size() == 0)
            itemView = null;
        else {
            TextView annexName = (TextView) itemView.findViewById(R.id.AnnexName);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.AnnexImg);

            // The path is lowercased and its ending checked in order without a dot, so "clip.MP4"
            // shows the video icon and any unknown ending the default icon.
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

            // AnnexName must hold an entry at each position that videoData has.
            annexName.setText(AnnexName.get(position));
        }
        return itemView;
    }

    //删除确认窗口
    public void delDialog(final int index) {
        // Uses the platform AlertDialog builder, and both buttons dismiss the dialog themselves.
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
        builder.setMessage("确认删除该视频或音频吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // index must be a valid videoData position; the removal shifts every later entry
                // down by one.
                videoData.remove(index);
                // 名称列表与文件列表一一对应，需同步删除
                if (index < AnnexName.size())
                    AnnexName.remove(index);
                // Redraws so the row positions match the shortened lists.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
