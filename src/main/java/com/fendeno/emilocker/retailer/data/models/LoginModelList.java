/*
 * Carries the login answer: code and message from ResponseModel, and the retailer entries under
 * data as a list.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginModelList extends ResponseModel {
    @SerializedName("data")
    private List<LoginModel> loginModelList;

    public List<LoginModel> getLoginModelList() {
        return loginModelList;
    }
}
