/*
 * React Native bridge that runs a GT3 captcha flow and reports the outcome to JavaScript. init
 * stores the gateway base URL and creates the SDK helper; startVerity builds the config and starts
 * the custom flow on the UI thread. When the SDK asks to begin, preProcess calls the gateway, and
 * continueVerify hands the result to the SDK as API1 JSON and opens the challenge. When the dialog
 * returns a result, the dialog is dismissed and the result is emitted as a device event. init must
 * run before startVerity, and the base URL only reaches GwApi if it is set before that class first
 * loads.
 */
package com.elnetro.mdb.communication.geetest;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.api.config.HttpConfig;
import com.elnetro.mdb.apigw.ApiGwObserver;
import com.elnetro.mdb.apigw.GwApi;
import com.elnetro.mdb.constant.PreProcess;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

public class GeetestModule extends ReactContextBaseJavaModule {

    private static final String TAG = "GeetestModule";
    /**
     * Kept so results can be sent through the JS device event emitter.
     */
    private ReactApplicationContext reactContext;
    /**
     * Replaced on each startVerity; continueVerify writes the API1 JSON into whichever instance is
     * current.
     */
    private GT3ConfigBean gt3ConfigBean;
    /**
     * Set only by init, and every later step uses it, so init must be called first.
     */
    private GT3GeetestUtils gt3GeetestUtils;

    GeetestModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    /*******************************
     * 国内配置，环境参数设置
     *******************************
     **/

    @ReactMethod
    public void init(String baseUrl) {
        // Takes effect only if GwApi has not been loaded yet, since its static block reads this
        // field once.
        HttpConfig.BASE_URL_GT = baseUrl;
        Activity activity = MainApplication.instance.getCurrentActivity();
        gt3GeetestUtils = new GT3GeetestUtils(activity);
    }

    @ReactMethod
    public void startVerity() {
        Activity activity = MainApplication.instance.getCurrentActivity();
        // React methods are not called on the main thread, so the SDK setup is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startRealVerity();
            }
        });
    }

    private void startRealVerity() {
        Log.d(TAG , "thread name1 = " + Thread.currentThread().getName());
        //初始化极验配置类
        gt3ConfigBean = new GT3ConfigBean();
        // 设置验证模式
        gt3ConfigBean.setPattern(1);
        // 设置点击灰色区域是否消失
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        //设置debug模式
        gt3ConfigBean.setDebug(false);
        // 设置语言
        gt3ConfigBean.setLang(null);
        // 设置加载超时时间，单位毫秒
        gt3ConfigBean.setTimeout(10000);
        // 设置webview请求超时，单位毫秒
        gt3ConfigBean.setWebviewTimeout(10000);

        // 设置回调监听
        gt3ConfigBean.setListener(new GT3Listener() {

            /**
             * API1 的回调，可不关注
             */
            @Override
            public void onApi1Result(String result) {
                Log.e(TAG ,"GT3BaseListener-->onApi1Result-->" + result);
            }

            /**
             * 执行完gt3GeetestUtils.getGeetest();，加载验证页面后的回调
             */
            @Override
            public void onDialogReady(String msg) {
                Log.e(TAG ,"GT3BaseListener-->onDialogReady-->" + msg);
            }

            /**
             * 验证码处理完成后的回调
             */
            @Override
            public void onDialogResult(String result) {
                Log.e(TAG, "GT3BaseListener-->onDialogResult-->" + result);
                // The SDK's result string is forwarded to JS unchanged after the dialog closes.
                dismissGeetestDialog(result);
            }

            /**
             * API2 的回调，可不关注
             */
            @Override
            public void onApi2Result(String result) {
                Log.e(TAG ,"GT3BaseListener-->onApi2Result-->" + result);
            }

            /**
             * 统计信息
             */
            @Override
            public void onStatistics(String result) {
                Log.e(TAG, "GT3BaseListener-->onStatistics-->" + result);
            }

            /**
             * 验证码结束的回调
             */
            @Override
            public void onClosed(int num) {
                Log.e(TAG ,"GT3BaseListener-->onClosed-->" + num);
            }

            /**
             * 点选Or滑动成功后的回调
             */
            @Override
            public void onSuccess(String result) {
                Log.e(TAG , "GT3BaseListener-->onSuccess-->" + result);
            }

            /**
             * 点选Or滑动失败后的回调
             */
            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                Log.e(TAG ,"GT3BaseListener-->onFailed-->" + errorBean.toString());
            }

            /**
             * 自定义按钮的点击事件，用于触发验证流程
             */
            @Override
            public void onButtonClick() {
                // The custom flow calls this to begin verification; the gateway call it starts
                // leads back to getGeetest through continueVerify.
                preProcess();
            }
        });

        // 初始化
        gt3GeetestUtils.init(gt3ConfigBean);
        // 使用自定义按钮
        gt3GeetestUtils.startCustomFlow();
    }

    private void dismissGeetestDialog(String result) {
        Activity activity = MainApplication.instance.getCurrentActivity();
        // Dismissal and the event emit are posted together in this order, so JS hears the result
        // only after the dialog closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gt3GeetestUtils.dismissGeetestDialog();
                //把验证成功后的数据传递给RN侧
                sendVeritySuccessToRN(result);
            }
        });
    }

    /**
     * 调用预处理
     */
    public void preProcess(){
        // The gateway body is an empty map; the interceptor wraps it in a signed envelope whose
        // api is usercenter.behavior.preProcess.
        HashMap map = new HashMap();
        // There is no observeOn, so these callbacks run on an io thread. A failure goes on with no
        // pre-process result, which the SDK shows as its failure.
        GwApi.get().preProcess(map)
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiGwObserver<PreProcess>() {
                    @Override
                    protected void onRequestStart() {

                    }

                    @Override
                    protected void onSuccess(PreProcess info) {
                        continueVerify(info);
                    }

                    @Override
                    protected void onFailure(Throwable e, String msg) {
                        continueVerify(null);
                    }

                    @Override
                    protected void onRequestComplete() {

                    }
                });
    }

    /**
     * 继续进行二次验证
     */
    private void continueVerify(PreProcess info){
        // The result is converted to a JSONObject for the SDK. If there is no result or conversion
        // fails, null is passed to setApi1Json.
        Gson gson = new GsonBuilder().create();
        // Gson writes a null info as the text null, which JSONObject rejects, so the catch below
        // yields null on the failure path.
        String json = gson.toJson(info);
        JSONObject jsonForApi;
        try {
            jsonForApi = new JSONObject(json);
        }catch (Exception e){
            e.printStackTrace();
            jsonForApi = null;
        }
        // jsonForApi is reassigned in the catch, so it is not effectively final; this copy lets
        // the Runnable capture it.
        final JSONObject finalJsonObject = jsonForApi;
        Activity activity = MainApplication.instance.getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG , "thread name2 = " + Thread.currentThread().getName());
                // The API1 JSON must be set on the config before getGeetest opens the challenge.
                gt3ConfigBean.setApi1Json(finalJsonObject);
                gt3GeetestUtils.getGeetest();
            }
        });
    }

    /**
     * JS must subscribe to this exact event name on the device event emitter; the payload is the
     * SDK result string.
     */
    public void sendVeritySuccessToRN(String result) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("veritySuccessFromAndroid", result);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, not under TAG.
        return "GT3GeetestUtils";
    }
}
