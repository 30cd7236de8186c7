/*
 * Gson container for one library product list response: products, sort types and shelves under the
 * keys libproducts, sort_types and shelves. Each getter returns its list as stored, so a key
 * absent from the JSON leaves that getter returning null. Setters replace a whole list.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LibraryProductListModel {

  @SerializedName("libproducts")
  private ArrayList<LibraryProductModel> productList;

  @SerializedName("sort_types")
  private ArrayList<SortTypeModel> sortTypeList;

  @SerializedName("shelves")
  private ArrayList<ShelfModel> shelfList;

  public void setProductList(ArrayList<LibraryProductModel> productList) {
    this.productList = productList;
  }

  public void setSortTypeList(ArrayList<SortTypeModel> sortTypeList) {
    this.sortTypeList = sortTypeList;
  }

  public void setShelfList(ArrayList<ShelfModel> shelfList) {
    this.shelfList = shelfList;
  }

  public ArrayList<LibraryProductModel> getProductList() {
    return productList;
  }

  public ArrayList<SortTypeModel> getSortTypeList() {
    return sortTypeList;
  }

  public ArrayList<ShelfModel> getShelfList() {
    return shelfList;
  }
}
