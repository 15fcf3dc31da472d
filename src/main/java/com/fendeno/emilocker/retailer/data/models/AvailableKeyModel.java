/*
 * Holds the login_key of one entry of the available keys answer, read through getLogin_key.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

public class AvailableKeyModel {
    @SerializedName("login_key")
    private String loginKey;

    public String getLogin_key() {
        return loginKey;
    }
}
