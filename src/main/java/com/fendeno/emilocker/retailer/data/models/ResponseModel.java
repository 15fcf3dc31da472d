/*
 * Base of every answer model; Gson fills code and message, and code stays 0 when the body has
 * none.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * The code and message every answer of the API carries.
 */
public class ResponseModel {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
