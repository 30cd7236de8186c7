/*
 * Extends ProductModel with a user's library entry: entry id, note, shelved state, rating and
 * read-list type. All are kept as strings in the JSON form; getIsUnshelved and getRating convert
 * them to typed values.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

public class LibraryProductModel extends ProductModel {
    @SerializedName("libproduct_id")
    private String libProductId = "";

    @SerializedName("note")
    private String note = "";

    @SerializedName("is_unshelved")
    private String isUnshelved = "0";

    @SerializedName("rating")
    private String rating = "0";

    @SerializedName("readlist_type_id")
    private String readListTypeId = "0";

    public String getReadListTypeId() {
        return readListTypeId;
    }

    public void setReadListTypeId(String readListTypeId) {
        this.readListTypeId = readListTypeId;
    }

    public String getLibProductId() {
        return libProductId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLibProductId(String libProductId) {
        this.libProductId = libProductId;
    }

    /**
     * Only the exact string "1" counts as unshelved. Any other value, such as "true", "0" or null,
     * reads as false.
     */
    public Boolean getIsUnshelved() {
        if ("1".equals(isUnshelved)) return true;
        else return false;
    }

    public void setIsUnshelved(String isUnshelved) {
        this.isUnshelved = isUnshelved;
    }

    /**
     * A null rating becomes "0" and is written back to the field. A non-integer string such as
     * "4.5" or "" makes Integer.parseInt throw NumberFormatException.
     */
    public int getRating() {
        if(rating==null){
            rating = "0";
        }
        return Integer.parseInt(rating);
    }

    /**
     * Stored as a decimal string, so setRating(4) followed by getRating() returns 4.
     */
    public void setRating(int rating) {
        this.rating = String.valueOf(rating);
    }

}
