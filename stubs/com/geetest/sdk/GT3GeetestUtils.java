package com.geetest.sdk;

import android.app.AlertDialog;
import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Stand-in for the GT3 captcha SDK, which no registry here serves and whose service can't be
 * reached: only the members that GeetestModule calls, with a plain captcha dialog.
 */
public class GT3GeetestUtils {
    private final Context mContext;
    private GT3ConfigBean mConfig;
    private AlertDialog mDialog;

    public GT3GeetestUtils(Context context) {
        mContext = context;
    }

    public void init(GT3ConfigBean config) {
        mConfig = config;
    }

    /** The custom-button flow: the button's click is handed to the app, which fetches api1. */
    public void startCustomFlow() {
        mConfig.getListener().onButtonClick();
    }

    /**
     * Shows the captcha for the gt and challenge of the api1 JSON set on the config; without them
     * (a null JSON among them) a failure dialog that the user closes.
     */
    public void getGeetest() {
        GT3Listener listener = mConfig.getListener();
        JSONObject api1 = mConfig.getApi1Json();
        String gt = api1 == null ? "" : api1.optString("gt");
        String challenge = api1 == null ? "" : api1.optString("challenge");
        if (gt.isEmpty() || challenge.isEmpty()) {
            GT3ErrorBean error = new GT3ErrorBean("-1", "api1 json lacks gt or challenge: " + api1);
            mDialog = new AlertDialog.Builder(mContext)
                    .setTitle("Captcha")
                    .setMessage("failed: " + error.errorDesc)
                    .setNegativeButton("Close", (dialog, which) -> listener.onClosed(1))
                    .show();
            listener.onFailed(error);
            return;
        }
        listener.onApi1Result(api1.toString());
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle("Captcha")
                .setMessage("gt " + gt)
                .setPositiveButton("Verify", (dialog, which) -> {
                    try {
                        JSONObject result = new JSONObject()
                                .put("geetest_challenge", challenge)
                                .put("geetest_validate", validate(challenge));
                        listener.onSuccess("");
                        listener.onDialogResult(result.toString());
                    } catch (Exception e) {
                        listener.onFailed(new GT3ErrorBean("-2", e.toString()));
                    }
                })
                .setNegativeButton("Close", (dialog, which) -> listener.onClosed(1))
                .create();
        mDialog.setCanceledOnTouchOutside(mConfig.isCanceledOnTouchOutside());
        mDialog.show();
        listener.onDialogReady("");
    }

    public void dismissGeetestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** The validate is the MD5 of the challenge, in hex. */
    private static String validate(String challenge) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(challenge.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
