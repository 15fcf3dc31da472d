/*
 * Adds the users answer's data array to the shared code and message; Gson leaves the list null
 * when data is absent.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllUserListModel extends ResponseModel {
    @SerializedName("data")
    private List<AllUserModel> allUserModels;

    public List<AllUserModel> getAllUserModels() {
        return allUserModels;
    }
}
