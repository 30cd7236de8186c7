/*
 * Gson model of a shelf: id, name, a total count and a list of strings under libproducts. The
 * total is its own counter, so increaseTotal and decreaseTotal change it without touching the
 * list.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShelfModel {

    @SerializedName("libproducts")
    private ArrayList<String> libProducts;

    @SerializedName("shelf_id")
    private int shelfId;

    @SerializedName("name")
    private String name;

    @SerializedName("total")
    private int total;

    public ShelfModel(int shelfId, String name, int total) {
        this.shelfId = shelfId;
        this.name = name;
        this.total = total;
    }

    public ArrayList<String> getLibProducts() {
        // The empty list is stored in the field, not just returned, so items a caller adds to it
        // stay on the shelf.
        if(libProducts==null) libProducts = new ArrayList<>();
        return libProducts;
    }

    public int getShelfId() {
        return shelfId;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    /**
     * There is no lower bound: calling this at total 0 leaves -1.
     */
    public void decreaseTotal() {
        this.total--;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void increaseTotal() {
        this.total++;
    }

    public void setLibProducts(ArrayList<String> libProducts) {
        this.libProducts = libProducts;
    }
}
