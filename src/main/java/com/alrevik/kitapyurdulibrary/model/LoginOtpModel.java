/*
 * Gson model of a login OTP response carrying a phone number and remaining seconds under "otp".
 * Every getter replaces a missing value with an empty string, 0 or a fresh empty OtpModel, so
 * getOtp().getRemainingSeconds() never needs a null check.
 */
package com.alrevik.kitapyurdulibrary.model;

import com.google.gson.annotations.SerializedName;

public class LoginOtpModel {

  @SerializedName("otp")
  private OtpModel otp;

  @SuppressWarnings("unused")
  public class OtpModel {

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("remaining_seconds")
    private Integer remainingSeconds;

    public String getPhoneNumber() {
      return phoneNumber == null ? "" : phoneNumber;
    }

    public Integer getRemainingSeconds() {
      return remainingSeconds == null ? 0 : remainingSeconds;
    }
  }

  public OtpModel getOtp() {
    return otp == null ? new OtpModel() : otp;
  }
}
