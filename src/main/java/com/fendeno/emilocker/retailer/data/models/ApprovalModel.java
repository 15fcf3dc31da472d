/*
 * Gson fills the two flags of one approvals entry as strings, so a missing flag reads as null, not
 * as "0".
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * The shop's approval flags, "0" or "1".
 */
public class ApprovalModel {
    @SerializedName("is_active")
    private String isActive;
    @SerializedName("is_deleted")
    private String isDeleted;

    public String getIsActive() {
        return isActive;
    }

    public String getIsDeleted() {
        return isDeleted;
    }
}
