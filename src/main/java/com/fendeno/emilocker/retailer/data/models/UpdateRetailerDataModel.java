/*
 * Gson fills the counters as ints, so a missing one reads as 0. The shop comes as a list of
 * ProfileDataModel, the same shape the profile answer uses. Code and message come from
 * ResponseModel.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The dashboard's counters: locked, unlocked and all devices, and the shop with its keys.
 */
public class UpdateRetailerDataModel extends ResponseModel {
    @SerializedName("shop")
    private List<ProfileDataModel> shop;
    @SerializedName("lock")
    private int lock;
    @SerializedName("unlock")
    private int unlock;
    @SerializedName("all")
    private int all;

    public List<ProfileDataModel> getShop() {
        return shop;
    }

    public int getLock() {
        return lock;
    }

    public int getUnlock() {
        return unlock;
    }

    public int getAll() {
        return all;
    }
}
