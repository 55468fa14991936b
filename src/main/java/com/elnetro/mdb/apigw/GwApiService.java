/*
 * Gateway calls: each posts to the single "/request" path and names its target operation in an
 * "api" header, which the request interceptor moves into the body.
 */
package com.elnetro.mdb.apigw;

import com.elnetro.mdb.constant.PreProcess;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GwApiService {

    String END = "request";
    @Headers("api: usercenter.behavior.preProcess")
    @POST("/"+END)
    Observable<GwBaseResp<PreProcess>> preProcess(@Body Map body);
}
