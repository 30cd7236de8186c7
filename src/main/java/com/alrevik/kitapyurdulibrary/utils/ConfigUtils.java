/*
 * Asks the REST service for the remote config and keeps its force-update part in a static field
 * read through getForceUpdateModel. The call is asynchronous, so the field is null until the first
 * reply or failure arrives. Every outcome overwrites the field before ConfigObserver is notified,
 * so an observer calling the getter reads this fetch's result.
 */
package com.alrevik.kitapyurdulibrary.utils;

import com.alrevik.kitapyurdulibrary.model.ForceUpdateModel;
import com.alrevik.kitapyurdulibrary.model.ResponseModel;
import com.alrevik.kitapyurdulibrary.rest.AlrevikREST;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the force-update setting. Observers of ConfigObserver are notified when the fetch ends,
 * also when it fails, so the splash always moves on.
 */
public class ConfigUtils {

    public static final String TAG = "ConfigUtils";

    private static ForceUpdateModel forceUpdateModel;

    private ConfigUtils() {
    }

    public static void setRemoteConfig() {
        AlrevikREST.getServiceInterface().getRemoteConfig().enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel responseModel = response.body();
                // Stays null for a missing body, success false, non-object data or JSON that Gson
                // cannot map, so each of those clears the setting.
                ForceUpdateModel model = null;
                if (responseModel != null && responseModel.isSuccess()) {
                    JsonElement data = responseModel.getData();
                    if (data != null && data.isJsonObject()) {
                        try {
                            model = new Gson().fromJson(data, ForceUpdateModel.class);
                        } catch (RuntimeException e) {
                            Log.i(TAG, e.toString());
                        }
                    }
                }
                forceUpdateModel = model;
                ConfigObserver.getInstance().notifyConfigFetched();
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i(TAG, String.valueOf(t));
                // A failed call also clears any setting kept from an earlier fetch.
                forceUpdateModel = null;
                ConfigObserver.getInstance().notifyConfigFetched();
            }
        });
    }

    public static ForceUpdateModel getForceUpdateModel() {
        return forceUpdateModel;
    }
}
