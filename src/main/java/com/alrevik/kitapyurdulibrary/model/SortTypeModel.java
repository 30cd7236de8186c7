/*
 * Holds a text and value pair parsed by Gson; both default to "" and have no setters.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

public class SortTypeModel {

    @SerializedName("text")
    private String text = "";

    @SerializedName("value")
    private String value = "";

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
