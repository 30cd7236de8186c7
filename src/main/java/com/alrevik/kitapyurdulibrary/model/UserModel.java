/*
 * Holds a name, surname and email as Gson reads them, with the JSON keys firstname and lastname
 * mapped to name and surname. All three default to "" and have no setters.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

public class UserModel {

    @SerializedName("firstname")
    private String name = "";

    @SerializedName("lastname")
    private String surname = "";

    @SerializedName("email")
    private String email = "";

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }
}
