package com.geetest.sdk;

/**
 * Stand-in for the GT3 captcha SDK, which no registry here serves and whose service can't be
 * reached: only the members that GeetestModule calls, with a plain captcha dialog.
 */
public abstract class GT3Listener {
    public abstract void onApi1Result(String result);

    public abstract void onDialogReady(String msg);

    public abstract void onDialogResult(String result);

    public abstract void onApi2Result(String result);

    public abstract void onStatistics(String result);

    public abstract void onClosed(int num);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onButtonClick();
}
