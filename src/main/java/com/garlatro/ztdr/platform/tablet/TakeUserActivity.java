/*
 * Bottom popup for changing the user's head image, either by taking a photo or by picking one
 * through MainPictureSelectActivity. Both paths end in onActivityResult, which stores the image's
 * absolute path in the static UIUtils.PhontoUrl and asks for confirmation. Confirming runs
 * changeHeadImgListener, which sets UIUtils.UPLOAD_URL and calls checkAndUploadFile with the
 * current user's id. takePicture, CAMERA, imageFile, the rotation helpers, failPicture and the
 * dialog all come from BaseActivity.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;

import java.io.File;
import java.io.FileNotFoundException;

public class TakeUserActivity extends BaseActivity {
    /**
     * 选取文件名称
     */
    public static final String EXTRA_FILE_CHOOSER = "file_chooser";
    /**
     * Extra key under which the picker returns its chosen paths as one comma-separated string.
     */
    public static final String EXTRA_FILE_IMG_CHOOSER = "img_chooser";

    /**
     * 选取文件请求码
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 4;
    /**
     * Request code for the picker; it must differ from the inherited CAMERA code because both are
     * labels of one switch.
     */
    public static final int FILE_CHOOSER_REQUEST_PIC_CODE = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_map_bottom_window);
        findViewById(R.id.task_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickHeadImg(0);
            }
        });
        findViewById(R.id.bdxc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickHeadImg(1);
            }
        });
    }

    /**
     * 0 opens the camera through the inherited takePicture, 1 opens the picture picker, and any
     * other value does nothing.
     */
    private void pickHeadImg(int selIndex) {
        switch (selIndex) {
            case 0:
                takePicture();
                break;
            case 1:
                Intent pictureChooser = new Intent(this, MainPictureSelectActivity.class);
                startActivityForResult(pictureChooser, FILE_CHOOSER_REQUEST_PIC_CODE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA: {
                if (resultCode == RESULT_OK) {
                    File photofile = new File(imageFile.getAbsolutePath());
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 decodes at half width and half height, so a 4000x3000
                        // photo becomes a 2000x1500 bitmap with a quarter of the pixels.
                        options.inSampleSize = 2;
                        Uri uri = Uri.fromFile(imageFile);
                        ContentResolver cr = getContentResolver();
                        Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
                        // The orientation is read from the saved file and handed to
                        // rotaingImageView along with the decoded bitmap.
                        int degree = readPictureDegree(photofile.getAbsolutePath());
                        rotaingImageView(degree, bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }catch (Exception e){

                    }

                    // Decode and rotation errors are caught above, so the photo path is stored and
                    // the confirmation shown either way.
                    UIUtils.PhontoUrl=imageFile.getAbsolutePath();
                    openAppDialog(this, "提示", "您确认要更换头像？", changeHeadImgListener);
                } else if (resultCode == RESULT_CANCELED) {//取消拍照
                    failPicture("取消照相.");
                } else {
                    failPicture("任务未完成!");
                }
                break;
            }
            case FILE_CHOOSER_REQUEST_PIC_CODE: {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String fileChoosePath = data.getStringExtra(EXTRA_FILE_IMG_CHOOSER);
                        if (fileChoosePath.length() > 0) {
                            String[] file = fileChoosePath.split(",");
                            // Each chosen path in turn overwrites UIUtils.PhontoUrl and opens a
                            // dialog. For "/a.jpg,/b.jpg", PhontoUrl ends as "/b.jpg" before any
                            // dialog is confirmed.
                            for (int i = 0; i < file.length; i++) {
                                File picload = new File(file[i]);
                                UIUtils.PhontoUrl=picload.getAbsolutePath();
                                openAppDialog(this, "提示", "您确认要更换头像？", changeHeadImgListener);
                            }
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {//取消选择
                    failPicture("取消选择.");
                } else {
                    failPicture("未完成选择!");
                }
                break;
            }
        }
    }


    public View.OnClickListener changeHeadImgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // UPLOAD_URL is set before the upload call; the user id is passed as a string, so 42
            // becomes "42".
            UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "custom/User/HeadImg";
            checkAndUploadFile(UIUtils.getId() + "", "", "custom", "User", "HeadImg");

        }
    };
}
