/*
 * Provides a second camera QR scanner for React Native, the view "ScanContinuousView", built on
 * the view_scan layout. Creating the view starts the camera and spotting, adds a host lifecycle
 * listener and registers an application-wide receiver for the destroy-camera broadcast. Every
 * decoded text is emitted to JS as a bubbling "topChange" event (the onChange prop) with the text
 * under "msg". Each success also beeps, and spotting resumes 800 ms later, so scanning continues
 * without JS intervening. A destroy broadcast releases the camera and nulls mZXingView. Host
 * destroy releases the camera only if it is still held, but always closes the beep manager and
 * unregisters the receiver.
 */
package com.elnetro.mdb.rn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.R;
import com.elnetro.mdb.constant.AppConstant;
import com.elnetro.qrcode.QRCodeView;
import com.elnetro.qrcode.zxing.ZXingView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanContinuousViewManager extends SimpleViewManager<View> implements LifecycleEventListener {
    private static final String REACT_CLASS = "ScanContinuousView";
    private static final String EVENT_NATIVE_NAME = "scanContinuousResult";

    /**
     * Set to null only by destroyCamera, the broadcast path. onHostDestroy releases the camera but
     * leaves the field set.
     */
    private ZXingView mZXingView;
    private ThemedReactContext mContext;
    private View mView;

    private BeepManager beepManager;
    /**
     * Null when nothing is registered, which lets unregisterDestroyReceiver be called any number
     * of times.
     */
    private DestroyReceiver destroyReceiver;
    @Override
    protected View createViewInstance(ThemedReactContext context) {
        // Each new view overwrites these shared fields, so callbacks and events act on the latest
        // view.
        mContext = context;
        context.addLifecycleEventListener(this);
        mView = LayoutInflater.from(context).inflate(R.layout.view_scan, null);
        mZXingView = mView.findViewById(R.id.zxing_view);
        // The delegate is installed before the camera starts, so both results and open errors are
        // delivered to mDelegate.
        mZXingView.setDelegate(mDelegate);
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
        beepManager = new BeepManager(context.getCurrentActivity());
        registerDestroyReceiver();
        return mView;
    }



    /**
     * Registers "topChange" as a bubbling event whose JS handler prop is onChange. The delegate
     * fires events under this name.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "topChange",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onChange")))
                .build();
    }



    @Override
    public void onHostResume() {
        // A null field means the broadcast has already released the camera, so resuming does
        // nothing.
        if(mZXingView!=null) {
            mZXingView.startCamera();
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    public void onHostPause() {
        if(mZXingView!=null) {
            mZXingView.stopCamera();
        }
    }

    @Override
    public void onHostDestroy() {
        // the camera may already have been released by the destroy broadcast
        if(mZXingView!=null) {
            mZXingView.stopCamera();
            mZXingView.onDestroy();
        }
        // Runs even when the camera was released earlier, and unregistering is a no-op once
        // destroyReceiver is null.
        beepManager.close();
        unregisterDestroyReceiver();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
    QRCodeView.Delegate mDelegate = new QRCodeView.Delegate() {
        @Override
        public void onScanQRCodeSuccess(String result) {
            WritableMap event = Arguments.createMap();
            event.putString("msg", result);
            // The target is mView's React tag, the view created last.
            mContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(mView.getId(), "topChange", event);
            // A fresh Timer per result. Its task restarts spotting after 800 ms on the timer
            // thread and then cancels the Timer, ending that thread.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    // read once: the destroy broadcast may null the field on the main thread
                    ZXingView zXingView = mZXingView;
                    if (zXingView != null) {
                        zXingView.startSpot();
                    }
                    // one shot, so its thread ends here
                    timer.cancel();
                }
            };
            timer.schedule(timerTask, 800);
            // The beep plays right after the event is sent, while the restart waits on the timer.
            beepManager.playBeepSoundAndVibrate();
        }

        @Override
        public void onCameraAmbientBrightnessChanged(boolean isDark) {

        }

        @Override
        public void onScanQRCodeOpenCameraError() {
            Toast.makeText(mContext, "打开相机出错", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Called from createViewInstance. Unregistering first keeps at most one receiver registered by
     * this manager.
     */
    private void registerDestroyReceiver() {
        // a view created again replaces the receiver of the one before
        unregisterDestroyReceiver();
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(AppConstant.DESTROY_CAMERA_ACTION);
        destroyReceiver = new DestroyReceiver();
        // Registered on the application instance, so the receiver stays active until
        // unregisterDestroyReceiver removes it.
        MainApplication.instance.registerReceiver(destroyReceiver, intFilter);
    }

    public class DestroyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ScanContinuousViewManager","receiver action = " + action );
            // Only DESTROY_CAMERA_ACTION triggers release. A null action compares unequal.
            if (TextUtils.equals(AppConstant.DESTROY_CAMERA_ACTION,action)) {
                destroyCamera();
            }
        }
    }

    private void unregisterDestroyReceiver() {
        if(destroyReceiver!=null) {
            MainApplication.instance.unregisterReceiver(destroyReceiver);
            destroyReceiver = null;
        }
    }

    /**
     * Needs mZXingView to be non-null. The receiver unregisters itself here, so a repeated
     * broadcast does not call this again.
     */
    private void destroyCamera() {
        mZXingView.stopCamera();
        mZXingView.onDestroy();
        beepManager.close();
        unregisterDestroyReceiver();
        mZXingView = null;
    }
}
