/*
 * Carries the approvals answer: the shared code and message, plus a list of flag pairs under data.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApprovalListModel extends ResponseModel {
    @SerializedName("data")
    private List<ApprovalModel> approvals;

    public List<ApprovalModel> getApprovals() {
        return approvals;
    }
}
