/*
 * Client that sends control commands to the server through FDNetworkService. start(baseUrl) must
 * run first, because api stays null until then and any request would throw. Each set method drops
 * the call when sessionId is null. Otherwise it builds a JSONObject from its arguments and
 * enqueues the serialized string asynchronously. Callbacks only log the outcome, so callers get no
 * result or error back.
 */
package com.ralnovia.liveplayerlib.module;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class FDRetrofitController {
    /**
     * getName gives the fully qualified name of the runtime class.
     */
    private String TAG = this.getClass().getName();

    private Retrofit retrofit;
    private FDNetworkService api;
    private Gson gson;

    public FDRetrofitController() {
    }

    /**
     * Each call rebuilds gson, retrofit and api, so later requests use the newest base URL while
     * earlier enqueued calls still finish.
     */
    public void start(String baseUrl) {
        Log.i(TAG, "start : " + baseUrl);
        // Lenient parsing lets the JsonObject responses include malformed JSON, such as unquoted
        // names, without failing.
        gson = new GsonBuilder()
                .setLenient()
                .create();

        // The scalars converter comes first, so String bodies and responses pass through raw; the
        // lenient Gson converts the JsonObject responses. Retrofit rejects a baseUrl whose path
        // does not end with '/'.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        api = retrofit.create(FDNetworkService.class);
    }

    /**
     * Only logs; api is not cleared and in-flight calls are not cancelled, so requests still work
     * after this.
     */
    public void stop() {
        Log.i(TAG, "stop");
    }

    /**
     * Sends the swipe as a JSON body through postSwipeBody, with keys sessionId, actionType,
     * direction, speed and moveFrame; a null actionType or direction removes that key from the
     * object.
     */
    public void setSwipe(String sessionId , String actionType , String direction , int speed , int moveFrame) {
        if( sessionId != null ) {
            Log.d(TAG , "setSwipe : " + sessionId + " " + actionType + " " + direction + " " + speed + " " + moveFrame);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("actionType", actionType);
                jsonObject.put("direction", direction);
                jsonObject.put("speed", speed);
                jsonObject.put("moveFrame", moveFrame);

                // JSONObject.toString gives compact JSON, and the scalars converter sends that
                // string unchanged as the body.
                api.postSwipeBody(jsonObject.toString()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Retrofit on Android runs this on the main thread; non-2xx replies land
                        // here with isSuccessful false, while network or conversion errors go to
                        // onFailure.
                        Log.i(TAG, "onResponse");
                        if( response.isSuccessful() ) {
                            Log.i(TAG, "isSuccessful true");
                        } else {
                            Log.i(TAG, "isSuccessful false");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG , "Failure : " + t.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a body with sessionId and serviceType to the service mode endpoint.
     */
    public void setMode(String sessionId , String serviceType) {
        if( sessionId != null ) {
            Log.d(TAG , "setMode : " + sessionId + " " + serviceType);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("serviceType", serviceType);

                api.postModeBody(jsonObject.toString()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i(TAG, "onResponse");
                        if( response.isSuccessful() ) {
                            Log.i(TAG, "isSuccessful true");
                        } else {
                            Log.i(TAG, "isSuccessful false");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG , "Failure : " + t.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same body shape as setSwipe, with playType in place of actionType, posted to the timeshift
     * endpoint.
     */
    public void setTimeshift(String sessionId , String playType , String direction , int speed , int moveFrame) {
        if( sessionId != null ) {
            Log.d(TAG , "setTimeshift : " + sessionId + " " + playType + " " + direction + " " + speed + " " + moveFrame);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("playType", playType);
                jsonObject.put("direction", direction);
                jsonObject.put("speed", speed);
                jsonObject.put("moveFrame", moveFrame);

                api.postTimeshiftBody(jsonObject.toString()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i(TAG, "onResponse");
                        if( response.isSuccessful() ) {
                            Log.i(TAG, "isSuccessful true");
                        } else {
                            Log.i(TAG, "isSuccessful false");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG , "Failure : " + t.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts sessionId, cycle and frameNo; the log line leaves out the session.
     */
    public void setSeek(String sessionId , int cycle , int frameNo) {
        if( sessionId != null ) {
            Log.d(TAG , "setSeek : " + cycle + " " + frameNo);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("cycle", cycle);
                jsonObject.put("frameNo", frameNo);

                api.postSeekBody(jsonObject.toString()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i(TAG, "onResponse");
                        if( response.isSuccessful() ) {
                            Log.i(TAG, "isSuccessful true");
                        } else {
                            Log.i(TAG, "isSuccessful false");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG , "Failure : " + t.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the set methods it has no session guard and always sends mode "VOD". The plain-text
     * reply is only logged, not stored or returned.
     */
    public void getRealStreamServerIP(String filename) {
        Log.d(TAG , "getRealStreamServerIP : " + filename);
        api.getRealStreamServer("VOD", filename).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.i(TAG, "onResponse");
                if( response.isSuccessful() ) {
                    Log.i(TAG, "isSuccessful true");
                    String body = response.body();
                    if( body != null ) {
                        Log.i(TAG , "body : " + body);
                    }
                } else {
                    Log.i(TAG, "isSuccessful false");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG , "Failure : " + t.getMessage());
            }
        });
    }

    /**
     * Posts sessionId and position to the zapping endpoint.
     */
    public void setPositionChange( String sessionId , String position ) {
        if( sessionId != null ) {
            Log.d(TAG , "setPositionChange : " + position);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", sessionId);
                jsonObject.put("position", position);

                api.postPositionChange(jsonObject.toString()).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.i(TAG, "onResponse");
                        if( response.isSuccessful() ) {
                            Log.i(TAG, "isSuccessful true");
                        } else {
                            Log.i(TAG, "isSuccessful false");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG , "Failure : " + t.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
