/*
 * Retrofit declaration of the server's HTTP endpoints. Every path starts with '/', so it resolves
 * against the host of the base URL and replaces any base path. The JSON POSTs take an already
 * serialized String body and force the Content-Type header. The remaining calls send their values
 * as query parameters or a form field.
 */
package com.ralnovia.liveplayerlib.module;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FDNetworkService {
    @GET("/4dapp/4ds_info/")
    Call<JsonObject> getInfo();
    
    @GET("/4dapp/login?")
    Call<JsonObject> getLogin(@Query("user_id") String user_id , @Query("passwd") String passwd);

    @POST("/4dapp/service/mode")
    @Headers("Content-Type: application/json")
    Call<String> postModeBody(@Body String body);

    @POST("/4dapp/movie/seek")
    @Headers("Content-Type: application/json")
    Call<String> postSeekBody(@Body String body);

    @POST("/4dapp/movie/timeshift")
    @Headers("Content-Type: application/json")
    Call<String> postTimeshiftBody(@Body String body);

    @POST("/4dapp/movie/swipe")
    @Headers("Content-Type: application/json")
    Call<String> postSwipeBody(@Body String body);

    /**
     * The filename goes in the FILENAME query key; a null argument is omitted from the URL by
     * Retrofit.
     */
    @GET("/Terminal/RTSPListener?")
    Call<String> getRealStreamServer(@Query("mode") String mode , @Query("FILENAME") String filename);

    @POST("/4dapp/movie/zapping")
    @Headers("Content-Type: application/json")
    Call<String> postPositionChange(@Body String body);

    /**
     * Posts with no body; all five values travel as query parameters.
     */
    @POST("/4dapp/movie/swipe?")
    Call<JsonObject> setSwipe(@Query("sessionId") String sessionId,
                              @Query("actionType") String actionType,
                              @Query("direction") String direction ,
                              @Query("speed") int speed,
                              @Query("moveFrame") int moveFrame);

    @FormUrlEncoded
    @POST("/4dapp/movie/swipe/")
    Call<JsonObject> postSwipe(@Field("sessionId") String sessionId);

}
