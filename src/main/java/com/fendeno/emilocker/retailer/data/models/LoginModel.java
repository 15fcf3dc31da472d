/*
 * Gson fills one entry of the login answer's data array. Every field is a string, so the id and
 * the key field arrive as text. The getters with underscored names return the same fields and are
 * named after the JSON keys they mirror.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in retailer: id, names, contact, available keys and the session token.
 */
public class LoginModel {
    @SerializedName("id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    @SerializedName("login_key")
    private String loginKey;
    /**
     * The JSON key is spelled affilicant_id; if the SerializedName were changed to another
     * spelling, Gson would leave this field null.
     */
    @SerializedName("affilicant_id")
    private String affilicantId;
    @SerializedName("bypass_mail")
    private String bypassMail;
    @SerializedName("login_token")
    private String loginToken;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginKey() {
        return loginKey;
    }

    /**
     * These getter names follow the JSON keys rather than Java style, and callers must use these
     * exact names.
     */
    public String getaffilicant_id() {
        return affilicantId;
    }

    public String getbypass_mail() {
        return bypassMail;
    }

    public String getLogin_token() {
        return loginToken;
    }
}
