/*
 * Holds a server reply: success and error_code report the outcome, and data stays an unparsed
 * JsonElement. Callers decode data into the model they expect, as ConfigUtils does for
 * ForceUpdateModel.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ResponseModel {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("data")
    private JsonElement data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JsonElement getData() {
        return data;
    }
}
