/*
 * Shows attachments as rows of thumbnail, name and size, and lets the user delete a row after
 * confirming in a dialog. Four public lists kept in step hold the data: imageData gives the row
 * count and an optional preloaded bitmap, and imageFilePath, imageFileSize and imageFileAnnexName
 * give the path, size text and name at the same index. getView builds rows from these lists,
 * delDialog removes one index from all four and refreshes, and initPop shows an enlarged image in
 * a centered popup.
 */
package com.garlatro.ztdr.platform.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.conferencereport.ParticipantsListActivity;
import com.garlatro.ztdr.platform.lazyload.ImageMiddleLoader;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class GalleryImageAdapter extends BaseAdapter {


    /**
     * getView reads this on every row build, so when true the delete icons are hidden from the
     * next rebuild on.
     */
    public boolean IsView = false;// 是否只是查看

    // 左一bitmap数据源
    public ArrayList<Bitmap> imageData = new ArrayList<Bitmap>();

    // 附件路径、大小、名称
    public ArrayList<String> imageFilePath = new ArrayList<String>();
    public ArrayList<String> imageFileSize = new ArrayList<String>();
    public ArrayList<String> imageFileAnnexName = new ArrayList<String>();
    Context mContext;
    private ParticipantsListActivity participantsListActivity;
    public GalleryImageAdapter(Context mContext, final Activity mActivity) {
        this.mContext = mContext;
        this.mActivity = mActivity;
    }
    public GalleryImageAdapter(ParticipantsListActivity mContext, final Activity mActivity) {
        this.mContext = mContext;
        this.participantsListActivity = mContext;
        this.mActivity = mActivity;
    }

    Activity mActivity;




    @Override
    public int getCount() {
        return imageData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than any list entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectItem(int selectItem) {
        // Refreshes only when the value changes, so repeated calls with the same index cause no
        // redraw.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    private int selectItem;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = null;

        // 没有数据时不生成视图
        if(imageData.size()!=0){
            // Reached only when imageData is non-empty; otherwise null is returned. Each of the
            // four lists must be at least position+1 long, since the same index is read from all
            // of them.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.base_listview_annex_item, null);
            // bitmap, imageView and the two text views are shared fields, overwritten on each call
            // and left pointing at the last row built.
            bitmap = imageData.get(position);
            imageView = (ImageView) rowView.findViewById(R.id.AnnexImg);

            // A preloaded bitmap takes priority; a null entry falls back to choosing the image by
            // the path's file ending.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // 根据文件后缀名，ImageView填充相应文件格式
                if (imageFilePath.get(position).toLowerCase().endsWith("jpg") ||
                        imageFilePath.get(position).toLowerCase().endsWith("jpeg") ||
                        imageFilePath.get(position).toLowerCase().endsWith("png") ||
                        imageFilePath.get(position).toLowerCase().endsWith("bmp")) {
                    // Endings are compared on the lowercased path, so photo.JPG matches jpg and is
                    // fetched from UIUtils.BASE_URL followed by the stored path.
                    ImageMiddleLoader imageLoader = new ImageMiddleLoader(mContext);
                    imageLoader.DisplayImage(UIUtils.BASE_URL + imageFilePath.get(position), mContext, imageView);

                } else if (imageFilePath.get(position).toLowerCase().endsWith("mp3") ||
                        imageFilePath.get(position).toLowerCase().endsWith("mp4") ||
                        imageFilePath.get(position).toLowerCase().endsWith("3gp") ||
                        imageFilePath.get(position).toLowerCase().endsWith("avi")) {
                    imageView.setImageResource(R.drawable.file_video);
                } else if (imageFilePath.get(position).toLowerCase().endsWith("doc") ||
                        imageFilePath.get(position).toLowerCase().endsWith("docx")) {
                    imageView.setImageResource(R.drawable.file_word);
                } else if (imageFilePath.get(position).toLowerCase().endsWith("xls") ||
                        imageFilePath.get(position).toLowerCase().endsWith("xlsx")) {
                    imageView.setImageResource(R.drawable.file_excel);
                } else if (imageFilePath.get(position).toLowerCase().endsWith("pdf")) {
                    imageView.setImageResource(R.drawable.file_pdf);
                } else if (imageFilePath.get(position).toLowerCase().endsWith("rar")) {
                    imageView.setImageResource(R.drawable.file_rar);
                } else if (imageFilePath.get(position).toLowerCase().endsWith("zip")) {
                    imageView.setImageResource(R.drawable.file_zip);
                } else if (imageFilePath.get(position).toLowerCase().endsWith("txt")) {
                    // A path matching none of the listed endings keeps the image the layout
                    // defines.
                    imageView.setImageResource(R.drawable.file_txt);
                }
            }

            // 附件名
            AnnexName = (TextView) rowView.findViewById(R.id.AnnexName);
            AnnexName.setText(imageFileAnnexName.get(position));

            // 附件大小
            AnnexSize = (TextView) rowView.findViewById(R.id.AnnexSize);

            // Exactly 0.00 hides the size view; a value starting with a dot gets a leading zero,
            // so .35 shows 0.35MB while 1.20 shows 1.20MB.
            if (!imageFileSize.get(position).equals("0.00")) {
                AnnexSize.setText(
                        imageFileSize.get(position).startsWith(".") ?
                                "0" + imageFileSize.get(position) + "MB" :
                                imageFileSize.get(position) + "MB");
            } else {
                AnnexSize.setVisibility(View.GONE);
            }

            // 若只查看，则隐藏删除操作图标
            if (IsView) {
                rowView.findViewById(R.id.delete).setVisibility(View.GONE);
            } else {
                rowView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            }

            // The listener captures this row's position; after a deletion notifyDataSetChanged
            // rebuilds the rows, so each listener again matches its current index.
            rowView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delDialog(position);
                }
            });
        }


        return rowView;
    }

    Bitmap bitmap;
    ImageView imageView;
    TextView AnnexName;
    TextView AnnexSize;

    /**
     * Shows a focusable popup centered over v, first with the given bitmap if any, then loading
     * fileUrl from UIUtils.BASE_URL1 into the same image view. Width is half plus a third of the
     * screen width with integer division, e.g. 1080 gives 540 + 360 = 900, and height is half the
     * screen height. An exception before showAtLocation is printed and no popup is shown.
     */
    @SuppressWarnings("deprecation")
    public void initPop(View v, Bitmap bitmap, String fileUrl) {
        try {
            LinearLayout pv = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.camera_priview, null);

            PopupWindow pw = new PopupWindow(mContext);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setContentView(pv);

            ImageView imagePriview = (ImageView) pv.findViewById(R.id.beerImg);

            if (bitmap != null) {
                imagePriview.setImageBitmap(bitmap);
            }
            ImageMiddleLoader imageLoader = new ImageMiddleLoader(mContext, 2);
            imageLoader.DisplayImage(UIUtils.BASE_URL1 + fileUrl, mContext, imagePriview);
            pw.setWidth(UIUtils.SCREEN_WIDTH / 2 + UIUtils.SCREEN_WIDTH / 3);
            pw.setHeight(UIUtils.SCREEN_HEIGHT / 2);
            pw.setFocusable(true);

            pw.showAtLocation(v, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 图片是否删除对话框
    public void delDialog(final int index) {

        AlertDialog alertDialog = new AlertDialog(mActivity);
        alertDialog.builder().setTitle("删除").setMsg("确认删除该图片吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All four lists lose the entry at the captured index together so later
                        // indexes stay aligned, then the list is redrawn.
                        imageData.remove(index);
                        imageFilePath.remove(index);
                        imageFileSize.remove(index);
                        imageFileAnnexName.remove(index);
                        notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }
}
