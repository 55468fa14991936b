/*
 * Retrofit declarations for two endpoints: a POST that sends a string map and returns a wrapped
 * version-check entity, and a streamed GET to any absolute URL whose RANGE header the caller
 * supplies, so a download can start partway.
 */
package com.elnetro.mdb.api;

import com.elnetro.mdb.model.CheckVersionEntity;
import com.soldavan.rnhotsdk.http.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    //检查更新
    @POST("/app/update")
    Observable<BaseResponse<CheckVersionEntity>> checkVersion(@Body Map<String, String> maps);

//定义 接口，定义接口为动态url，通过@Streaming来标记是一个下载的api请求
@Streaming
@GET
Observable<ResponseBody> downloadFile(@Header("RANGE") String start, @Url String url);

}
