/*
 * Bridges a built-in hardware barcode scanner, driven through android.device.ScanManager, to React
 * Native as the module "ScanDeviceManager". JS calls init, which opens the scanner, registers a
 * receiver for its decode broadcast, loads the scan sound and emits "isDeviceRF". Each decode
 * broadcast then plays the sound and emits the text as "DeviceCodeMsg". destroyCamera sends the
 * destroy-camera broadcast that the camera view managers listen for.
 */
package com.elnetro.mdb.rn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.constant.AppConstant;

public class ScanDeviceManager extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "ScanDeviceManager";

    private static String TAG = ScanDeviceManager.class.getSimpleName();

    private ScanManager mScanManager;
    /**
     * Created in init. The scan receiver plays through it, so it depends on init having got past
     * SoundPool creation.
     */
    private SoundPool soundpool = null;
    private int soundid;

    private ReactApplicationContext mContext;
    public static final String BRAND_RF = "qcom";
    public ScanDeviceManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void init() {
        try {
            mScanManager = new ScanManager();
            mScanManager.openScanner();

            // The receiver is registered before the SoundPool is built, so a failure inside this
            // try skips both the sound setup and the "isDeviceRF" event.
            mScanManager.switchOutputMode( 0);
            registerReceiver();
            soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION,100);
            // The returned id is what mScanReceiver passes to play.
            soundid = soundpool.load("/etc/Scan_new.ogg", 1);

            // Sent as the string "true" or "false", not a boolean.
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("isDeviceRF", isDeviceRF()? "true" : "false");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void destroyCamera() {
        try {
            Intent intent = new Intent(AppConstant.DESTROY_CAMERA_ACTION);
            // Sent through the application instance. Every registered DestroyReceiver of the
            // scanner views releases its camera.
            MainApplication.instance.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void registerReceiver() {
        try {
            IntentFilter intFilter = new IntentFilter();
            // scanner property ids for the broadcast action name and data tag
            int[] idbuf = new int[]{200000, 200002};
            String[] value_buf = mScanManager.getParameterString(idbuf);
            // If the property read gives no array, a null entry or an empty string, the receiver
            // falls back to the "android.intent.ACTION_DECODE_DATA" action.
            if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                intFilter.addAction(value_buf[0]);
            } else {
                intFilter.addAction("android.intent.ACTION_DECODE_DATA");
            }
            mContext.registerReceiver(mScanReceiver, intFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            byte[] barcode = intent.getByteArrayExtra("barcode");
            // A broadcast without a "barcode" extra is ignored, so no sound plays and no event is
            // emitted.
            if (barcode == null) {
                return;
            }
            soundpool.play(soundid, 1, 1, 0, 0, 1);
            int barcodelen = intent.getIntExtra("length", 0);
            // Clamps the reported length to the array bounds. For example, a length of 20 with 12
            // bytes gives 12, and a missing length (0) or a negative one gives an empty string.
            barcodelen = Math.max(0, Math.min(barcodelen, barcode.length));
            // Decodes using the platform default charset.
            String scanData = new String(barcode, 0, barcodelen);

            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("DeviceCodeMsg", scanData);
        }
    };

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * True when the brand equals "qcom" or contains it, for example "qcom" or "xqcom". The
     * comparison is case-sensitive.
     */
    public static boolean isDeviceRF() {
        String brand = getDeviceBrand();
        boolean ret = TextUtils.equals(brand,BRAND_RF);
        if (!ret) {
            ret = brand.contains(BRAND_RF);
        }
        return ret;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
