/*
 * Builds two OkHttp interceptors. The request interceptor rewrites every POST: it parses the JSON
 * body into a map, moves the value of an "api" header into a gateway envelope with the version and
 * params, signs the envelope, and replaces the body while adding app identification headers.
 * Requests with other methods pass through unchanged. The logging interceptor writes each exchange
 * to the debug log.
 */
package com.elnetro.mdb.api.interceptor;

import android.util.Log;

import com.google.gson.Gson;
import com.elnetro.mdb.apigw.request.GwApiReq;
import com.elnetro.mdb.constant.AppConstant;
import com.elnetro.mdb.utils.AppUtility;
import com.elnetro.mdb.utils.SignUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

public class InterceptorUtil {

    public static String TAG = InterceptorUtil.class.getSimpleName() + ": ";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * 日志拦截器
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        // At BODY level it logs headers and full bodies of each request and response.
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d(TAG ,message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * 请求拦截器
     *
     * @return
     */
    public static Interceptor reqInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String method = request.method();
                Request.Builder builder = request.newBuilder();
                if ("POST".equals(method)) {
                    RequestBody requestBody = request.body();
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                    String oldString = buffer.readUtf8();
                    Gson gson = new Gson();
                    // A raw Map lets any JSON object through; Gson turns its numbers into Double,
                    // so {"page":1} is re-sent as {"page":1.0}.
                    Map map = gson.fromJson(oldString, Map.class);
                    List<String> api = request.headers("api");
                    String paramsApi = "";
                    // Only the first "api" header is used, and it is removed so the operation name
                    // travels in the body instead; without the header the envelope's api field
                    // stays empty.
                    if (api != null && api.size() > 0) {
                        builder.removeHeader("api");
                        paramsApi = api.get(0);
                    }
                    GwApiReq gwApiReq = new GwApiReq();
                    gwApiReq.setApi(paramsApi);
                    gwApiReq.setVersion(AppConstant.API_VERSION);
                    gwApiReq.setParams(map);
                    // The signature is computed before setSign, so the sign field is still unset
                    // when formatUrlParam reads the envelope.
                    String sign = SignUtil.formatUrlParam(gwApiReq);
                    gwApiReq.setSign(sign);
                    String newJson = gson.toJson(gwApiReq);
                    // header() replaces any existing value for these names rather than adding a
                    // second one.
                    request = builder
                            .post(RequestBody.create(JSON, newJson))
                            .header("app-id", "YOUR_APP_ID")
                            .header("app-platform", "android")
                            .header("app-version-name", AppUtility.getVersionName())
                            .header("app-version", String.valueOf(AppUtility.getVersionCode()))
                            .build();
                }

                // Requests with methods other than POST reach this point with their body and
                // headers unchanged.
                return chain.proceed(request);
            }
        };
    }
}
