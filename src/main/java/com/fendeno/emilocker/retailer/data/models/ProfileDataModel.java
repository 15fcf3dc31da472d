/*
 * Gson fills one shop entry, either from the profile answer's data or from the dashboard answer's
 * shop list, because both ProfileModel and UpdateRetailerDataModel hold lists of this type. All
 * fields stay strings and are null where the key is absent.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * The shop and its retailer, with the shop's available keys as login_key.
 */
public class ProfileDataModel {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("shop_name")
    private String shopName;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("address")
    private String address;
    /**
     * Kept as text; nothing here parses it into a number.
     */
    @SerializedName("login_key")
    private String loginKey;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getLoginKey() {
        return loginKey;
    }
}
