/*
 * Collects handwriting bitmaps and lays them out, like text, on one white canvas. addBitmap trims
 * each stroke image to its inked area plus a small margin and scales it to 50 px high, and
 * removeLastBitmap pops and recycles the newest one. getBgBitmap then places the collected bitmaps
 * left to right in 50 px lines, wrapping at width w, and records the laid-out height in realH and
 * m_Height. The list lives in a static field, so every instance and the Parcelable path share the
 * same bitmaps.
 */
package com.garlatro.ztdr.platform.sign.view.viewutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class BgBitmapHelper implements Parcelable, Serializable {

    /**
     * Height of the last getBgBitmap layout, including the cursor's line in mode 1; it stays 0
     * until the first call.
     */
    public static int m_Height = 0;


    /**
     * Unparceling reads the written bitmaps into the shared static list, not into the new object,
     * whose Parcel constructor reads nothing.
     */
    public static final Creator<BgBitmapHelper> CREATOR = new Creator<BgBitmapHelper>() {

        public BgBitmapHelper createFromParcel(Parcel source) {
            source.readList(mInputList, null);
            return new BgBitmapHelper(source); }
        @Override
        public BgBitmapHelper[] newArray(int size) {
            return new BgBitmapHelper[size];
        }
    };
    /**
     * getBgBitmap reads entries 2 px wide as line breaks and entries 1 px wide as spaces; every
     * other entry is drawn as a glyph.
     */
    public static ArrayList<Bitmap> mInputList = new ArrayList<>();
    /**
     * Canvas width for getBgBitmap; while it is 0, no canvas is made.
     */
    public  int w;
    /**
     * Canvas height for mode 1 and any mode other than 2, 3 and 4.
     */
    public  int h;
    public int realW =0;
    /**
     * realW and realH hold the width and laid-out height of the last layout; realH starts at one
     * 50 px line.
     */
    public int realH =50;

    /**
     * Replaces the shared static list, so constructing a helper drops the bitmaps gathered through
     * earlier instances without recycling them.
     */
    public BgBitmapHelper(){
        mInputList=new ArrayList<>();
    }
    public  BgBitmapHelper(Parcel source){

    }
    public int describeContents() {
        return 0;
    }
    /**
     * Only the shared bitmap list is written; w, h, realW and realH are not parceled.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mInputList);


    }

    private static Bitmap getBitmap(byte[] data){
        Bitmap bitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
        if(bitmap == null){
            return  null;
        } else {
            return bitmap;

        }

    }
    /**
     * PNG is lossless, so the quality argument 0 has no effect.
     */
    private byte[] getBytes(Bitmap bitmap){
        ByteArrayOutputStream baops=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
        return baops.toByteArray();
    }

    /**
     * 添加bitmap去掉四周空白部分
     * @param aBitmap
     */
    public void addBitmap(Bitmap aBitmap){
        // Images under 5 px high are stored untouched; taller ones are trimmed and scaled, which
        // changes their width.
        if(aBitmap.getHeight()<5){//有的图片只包含光标
            mInputList.add(aBitmap);

        }else{
            Bitmap temp = bitmapRemoveGap(aBitmap);
            // A null result means no bound could be found, for example in a fully transparent
            // image, and the image is dropped.
            if(temp != null){
                mInputList.add(temp);
            }
        }



    }

    /**
     * The removed Bitmap is recycled, so no caller may draw it afterwards; on an empty list
     * nothing happens.
     */
    public void removeLastBitmap(){
        if (mInputList != null && mInputList.size() > 0){
            Log.d("bit","mInputList1:" + mInputList.size());
            Bitmap temp = mInputList.get(mInputList.size() -1);

            mInputList.remove(mInputList.size() -1);
            temp.recycle();
            Log.d("bit","mInputList2:" + mInputList.size());

        }

    }

    /**
     * onscope: 1 other 2s 3s 4s 5s
     * @param onscope
     * @return
     */
    public Bitmap getBgBitmap(int onscope){
        Bitmap bg = null;
        if(w==0){
            return null;
        }
        // Mode 2 takes the height the previous call laid out (one 50 px line before any call).
        if(onscope == 2){
            bg = Bitmap.createBitmap(w,realH, Bitmap.Config.ARGB_8888);
        }else if(onscope == 3){
            // Modes 3 and 4 use fixed heights of 200 and 700 px, and anything laid out below that
            // is clipped by the canvas.
            bg = Bitmap.createBitmap(w,200, Bitmap.Config.ARGB_8888);

        }else if(onscope == 4){
            bg = Bitmap.createBitmap(w,700, Bitmap.Config.ARGB_8888);
        }else {
            bg = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        Canvas canvas = new Canvas(bg);
        canvas.drawColor(Color.WHITE);

        int posX = 0;
        int posY = 0;

        // With w = 300 and glyphs 120, 120 and 100 px wide, the first two land at x 0 and x 120,
        // then 240 + 100 > 300 wraps the third to (0, 50).
        for (Bitmap temp : mInputList){
            if(temp == null){
                continue;
            }

            // A line break ends the line even when the line is empty, so two in a row leave a
            // blank 50 px line.
            if(temp.getWidth() == 2){// 空行
                posY +=50;
                posX = 0;
            }else if (temp.getWidth() == 1){ //一个半角空格

                // A space that would pass w is used up by the wrap itself, and the next line
                // starts at x 0 with no gap.
                if(posX+50 >w){
                    posY +=50;
                    posX = 0;
                }else{

                    posX+= 50;
                }

            } else{
                // A glyph wider than w still wraps only once and is drawn from x 0 past the right
                // edge; the next item then wraps again.
                if(posX+temp.getWidth() > w){
                    posY +=50;
                    posX = 0;
                }

                canvas.drawBitmap(temp, posX,posY, paint);

                posX += temp.getWidth();
            }

        }
        realW = w;
        // posY is the top of the last line; realH takes in that line's own 50 px.
        realH = posY + 50;
        // Mode 1 adds a 2×50 px black cursor bar 5 px after the last item, moving it to a new line
        // when fewer than 7 px remain; realH is set before this move and m_Height after it.
        if(onscope ==1){
            Bitmap bmp = Bitmap.createBitmap(2, 50, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xff000000);
            if(posX+7>w){
                posY +=50;
                posX = 0;
            }
            canvas.drawBitmap(bmp,posX+5,posY, paint);
        }
        m_Height = posY +50;
        return bg;
    }
    /**
     * 将四周空白去掉
     * @param aBitmap
     * @return
     */
    public Bitmap bitmapRemoveGap(Bitmap aBitmap){
        Bitmap bitmap = null;
        int color = -1;
        int negativeX = -1;
        int positiveX = -1;
        int horizontalMax = -1;
        int horizontalMin = -1;
        // Rows are scanned from the top and bottom at once until both bounds are found; a pixel
        // counts as ink whenever its ARGB value is non-zero.
        for (int j = 0; j < aBitmap.getHeight()-1; j++) {
            if (horizontalMin == -1) { // 上下
                for (int i = 0; i < aBitmap.getWidth(); i++) {
                    color = aBitmap.getPixel(i,j);
                    if (color != 0) {//色值
                        // The top bound keeps 2 blank rows above the first inked row: ink first at
                        // row 10 gives 8, and ink in rows 0 to 2 gives 0.
                        if (j <= 2) {
                            horizontalMin=0;
                            break;
                        } else {
                            horizontalMin= j - 2;
                        }
                        break;
                    }
                }
            }
            if (horizontalMax == -1) {//下下
                for (int i = 0; i < aBitmap.getWidth(); i++) {
                    color = aBitmap.getPixel(i,aBitmap.getHeight()- 1 - j);
                    if (color != 0) {
                        // horizontalMax is an exclusive end: with height 100 and the lowest ink at
                        // row 89 (j = 10), it is 100 - 10 + 2 = 92, keeping rows 90 and 91 as
                        // margin.
                        if ((aBitmap.getHeight() - j) >= (aBitmap.getHeight()-2)) {
                            horizontalMax= (aBitmap.getHeight() - j);
                        } else {
                            horizontalMax= (aBitmap.getHeight() - j) + 2;
                        }

                        break;
                    }


                }

            }

            if(horizontalMax != -1 && horizontalMin != -1 ){
                break;
            }

        }


        for (int i = 0; i < aBitmap.getWidth(); i++) {
            if (positiveX == -1) {//左
                for (int j = 0; j < aBitmap.getHeight(); j++) {
                    color = aBitmap.getPixel(i,j);
                    if (color != 0) {
                        // The left bound keeps 2 blank columns: ink first at column 7 gives 5, and
                        // ink in the first three columns gives that column itself.
                        if (i <= 2) {
                            positiveX= i;

                        } else {
                            positiveX= i - 2;
                        }

                        break;
                    }
                }
            }
            if (negativeX== -1) {//右右
                for (int j = 0; j < aBitmap.getHeight(); j++) {
                    color = aBitmap.getPixel(aBitmap.getWidth() - i - 1,j);
                    if (color != 0) {
                        // If the first inked column from the right is one of the last three, it
                        // becomes the right bound; otherwise the bound is that column plus 4.
                        if ((aBitmap.getWidth() - i) >= (aBitmap.getWidth()-2)) {
                            negativeX= aBitmap.getWidth() - i -1;
                        } else {
                            negativeX= (aBitmap.getWidth() - i) + 3;
                        }

                        break;
                    }
                }
            }
            if(positiveX != -1 && negativeX!=-1 ){
                break;
            }
        }


        // 从右向左再找一次右边界，右边界已确定时只检查最后一列
        for (int i = aBitmap.getWidth()-1; i > 0; i--) {

            for (int j = 0; j < aBitmap.getHeight(); j++) {
                color = aBitmap.getPixel(i, j);
                if (color != 0) {

                    if(i>=(aBitmap.getWidth()-3)){
                        negativeX = i;
                    }else{
                        negativeX = i - 2;
                    }

                    break;
                }
            }
            if (negativeX != -1){
                break;
            }
        }

        Log.i("gap",positiveX+","+negativeX+","+horizontalMin+","+horizontalMax);

        // Columns positiveX up to negativeX - 1 and rows horizontalMin up to horizontalMax - 1 are
        // kept; any bound still at -1 returns null.
        if(negativeX!=-1 && horizontalMax!=-1 && positiveX!= -1 && horizontalMin!= -1){
            Bitmap temp = Bitmap.createBitmap(aBitmap,   positiveX, horizontalMin, negativeX - positiveX, horizontalMax - horizontalMin);
            Matrix matrix = new Matrix();
            //缩放原图
            float scale=50f/temp.getHeight();
            Log.i("scale",""+scale);
            // Scaling both axes by 50 / height keeps the aspect ratio: a crop 40 px high and 80 px
            // wide scales by 1.25 to 100 × 50 px, matching getBgBitmap's 50 px lines.
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
        }
        return  bitmap;

    }

}
