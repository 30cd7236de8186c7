/*
 * Gson model of one read-list type with an id and a name, both strings starting empty and exposed
 * only through getters.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

public class ReadListTypeModel {
    @SerializedName("readlist_type_id")
    private String readlistTypeId = "";

    @SerializedName("name")
    private String name = "";

    public String getReadlistTypeId() {
        return readlistTypeId;
    }

    public String getName() {
        return name;
    }
}
