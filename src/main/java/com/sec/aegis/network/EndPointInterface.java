/*
 * Declares the two HTTP calls that Retrofit turns into requests against the base URL set in
 * ApiClient: a GET that fetches configuration for a tracker, and a POST that uploads an event
 * payload.
 */
package com.sec.aegis.network;

import com.sec.aegis.beans.GetConfigBean;
import com.sec.aegis.beans.PayloadBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EndPointInterface {

    @Headers({"token: YOUR_API_TOKEN"})
    @GET("ingestion/config/{trackerId}")
    Call<GetConfigBean> getConfig(
            @Path("trackerId") String trackerId,
            @Query("SDKVersion") String version);

    /**
     * The tracker ID goes in the path, while pf token, signature and log time go in headers. The
     * body is serialized by ApiClient's Gson converter.
     */
    @Headers({"token: YOUR_API_TOKEN"})
    @POST("ingestion/{trackerId}/v3")
    Call<PayloadBean.Response> sendEvent(
            @Header("pf_token") String pfId,
            @Header("security_token") String securityToken,
            @Header("log_time") String logTime,
            @Path("trackerId") String trackerId,
            @Body PayloadBean bodyRequest
    );
}
