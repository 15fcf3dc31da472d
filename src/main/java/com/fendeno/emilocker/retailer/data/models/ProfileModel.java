/*
 * Carries the profile answer: code and message from ResponseModel, with the shop entries under
 * data as a list.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileModel extends ResponseModel {
    @SerializedName("data")
    private List<ProfileDataModel> profileData;

    public List<ProfileDataModel> getProfileData() {
        return profileData;
    }
}
