/*
 * Holds app-wide constants: a storage root under external storage named after the package, a
 * download subdirectory, API version keys, SDK identifiers, a broadcast action and a key for
 * pre-check data. APP_ROOT_PATH is computed when the class first loads, so
 * MainApplication.instance must already be set by then.
 */
package com.elnetro.mdb.constant;

import android.os.Environment;

import com.elnetro.mdb.MainApplication;

import java.io.File;

public class AppConstant {

    /**
     * App 根目录
     */
    public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + MainApplication.instance.getPackageName();

    /**
     * Separators on both sides let it be appended directly, as in APP_ROOT_PATH + DOWNLOAD_DIR.
     */
    public static final String DOWNLOAD_DIR = File.separator + "downlaod" + File.separator;
    public static final String API_NUM = "api_num";
    public static final String API_VERSION = "1.0";

    /**
     * 微信 app_id
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * 微信原始 app_id
     */
    public static final String WX_ORIGINAL_APP_ID = "YOUR_WX_ORIGINAL_APP_ID";
    /**
     * 微信支付 商户号
     */
    public static final String WX_MCHID = "";
    /**
     * 友盟 key
     */
    public static final String UM_APPKEY = "YOUR_UM_APPKEY";
    /**
     * app 渠道
     */
    public static final String UM_APP_CHANNEL = "yzg_h5";
    /**
     * 销毁照相机 Action
     */
    public static final String DESTROY_CAMERA_ACTION = "com.elnetro.mdb.DESTROY_CAMERA";
    /**
     * 预校验 key
     */
    public static final String PRE_MSG = "KEY_PRE_MSG";
}
