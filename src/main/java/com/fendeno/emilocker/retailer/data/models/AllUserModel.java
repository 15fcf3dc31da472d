/*
 * Gson maps one customer entry of the users answer onto these string fields. The class is
 * Serializable so that a whole entry can travel as an Intent extra, which is how
 * UserDetailsActivity receives it. Every field, ids, dates and flags included, stays text, so
 * callers test a flag with "1".equals, which also copes with a missing value.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer and the device sold to them. Dates come as yyyy-MM-dd HH:mm:ss; the lock and deleted
 * flags as "0" or "1".
 */
public class AllUserModel implements Serializable {
    /**
     * Kept as a string like every other field here; Gson fills any absent key with null.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("imei")
    private String imei;
    @SerializedName("imei2")
    private String imei2;
    @SerializedName("model")
    private String model;
    @SerializedName("serial_no")
    private String serialNo;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("emi_duration")
    private String emiDuration;
    /**
     * Kept as the raw text the server sends; nothing here parses it, so a date in another form
     * reaches the screen unchanged.
     */
    @SerializedName("added_date")
    private String addedDate;
    @SerializedName("updated_date")
    private String updatedDate;
    @SerializedName("profile_img")
    private String profileImg;
    /**
     * Compared as text: UserDetailsActivity treats "1" as set and any other value, null included,
     * as unset.
     */
    @SerializedName("is_lock")
    private String isLock;
    @SerializedName("is_deleted")
    private String isDeleted;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    public String getModel() {
        return model;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getEmiDuration() {
        return emiDuration;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getIsLock() {
        return isLock;
    }

    public String getIsDeleted() {
        return isDeleted;
    }
}
