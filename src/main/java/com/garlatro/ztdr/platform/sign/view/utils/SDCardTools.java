/*
 * Returns the path string of the primary external storage directory through Environment.
 */
package com.garlatro.ztdr.platform.sign.view.utils;

import android.os.Environment;

/**
 * 功能：得到SD卡根目录
 */
public class SDCardTools {

   
    
    public static String getSDPath() {
        return   Environment.getExternalStorageDirectory().getPath(); 
    }
}
