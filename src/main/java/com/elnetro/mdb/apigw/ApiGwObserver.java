/*
 * Adapts an RxJava observer of gateway responses to four callbacks. Subscribing fires
 * onRequestStart. Each delivered response or error fires onRequestComplete first, then onSuccess
 * with the result when the success flag is set, or onFailure with a message otherwise.
 * Connectivity errors get their message from AppUtility, and other errors get a localized prefix
 * plus the exception text. Exceptions thrown by subclass callbacks are printed and swallowed, so
 * they never reach RxJava.
 */
package com.elnetro.mdb.apigw;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.R;
import com.elnetro.mdb.utils.AppUtility;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public abstract class ApiGwObserver<T> implements Observer<GwBaseResp<T>> {

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart();
    }

    @Override
    public void onNext(GwBaseResp<T> tBaseResult) {
        onRequestComplete();
        if ( tBaseResult.getSuccess()) {
            try {
                onSuccess(tBaseResult.getResult());
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } else {
            try {
                Log.d( "ApiGwObserver", "failMsg: errorMsg = " + tBaseResult.getError().getMessage() + ", errorCode = " + tBaseResult.getError().getCode());
                // A gateway-side failure passes a null Throwable, which lets subclasses tell it
                // apart from transport errors handled in onError.
                onFailure(null, tBaseResult.getError().getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d("ApiGwObserver",e.toString());
        onRequestComplete();
        try {
            // These five exception types are treated as connectivity problems.
            if (e instanceof ConnectException || e instanceof TimeoutException
                    || e instanceof NetworkErrorException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                onFailure(e, AppUtility.getHttpError(e));
            } else {
                onFailure(e, MainApplication.instance.getString(R.string.api_system_exception) + e.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Retrofit observables emit one response and then complete, so onRequestComplete has already
     * run from onNext.
     */
    @Override
    public void onComplete() {

    }

    protected abstract void onRequestStart();

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(Throwable e, String msg);

    protected abstract void onRequestComplete();

}
