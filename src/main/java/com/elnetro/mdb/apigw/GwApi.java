/*
 * Holds one Retrofit service for the gateway, built in a static initializer when the class is
 * first used. The OkHttp client runs the signing request interceptor before the logging one, so
 * the logs show the rewritten envelope. The base URL is read from HttpConfig at that moment only.
 */
package com.elnetro.mdb.apigw;

import com.elnetro.mdb.api.config.HttpConfig;
import com.elnetro.mdb.api.interceptor.InterceptorUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GwApi {

    private static GwApiService mApiService;


    static {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.reqInterceptor())
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        String url = HttpConfig.BASE_URL_GT;
        // Retrofit rejects a base URL whose path does not end in "/", so one is appended; for
        // example, ".../gw" becomes ".../gw/".
        if (!url.endsWith("/")) {
            url += "/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mApiService = retrofit.create(GwApiService.class);
    }

    /**
     * Every caller gets the same service instance, with the same client and interceptors.
     */
    public static GwApiService get() {
        return mApiService;
    }


}
