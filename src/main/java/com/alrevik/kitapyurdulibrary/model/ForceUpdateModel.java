/*
 * Gson model of the forced-update config; each getter turns a missing JSON field into false or an
 * empty string, so callers skip null checks.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

public class ForceUpdateModel {

  @SerializedName("is_enabled")
  private Boolean isEnabled;

  @SerializedName("store_url")
  private String storeUrl;

  @SerializedName("message")
  private String message;

  public Boolean getEnabled() {
    return isEnabled == null ? false : isEnabled;
  }

  public String getMessage() {
    return message == null ? "" : message;
  }

  public String getStoreUrl() {
    return storeUrl == null ? "" : storeUrl;
  }
}
