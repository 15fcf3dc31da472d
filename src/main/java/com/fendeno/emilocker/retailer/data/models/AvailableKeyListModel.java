/*
 * Wraps the available keys answer: code and message from ResponseModel, plus the data array as a
 * list that is null if absent.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AvailableKeyListModel extends ResponseModel {
    @SerializedName("data")
    private List<AvailableKeyModel> availableKeyModelList;

    public List<AvailableKeyModel> getAvailableKeyModelList() {
        return availableKeyModelList;
    }
}
