/*
 * Declares form-encoded POST endpoints that Retrofit resolves against the base URL. Each returns a
 * Call whose body is a ResponseModel subclass, so a caller reads getCode and getMessage first and
 * then the typed list under data. Most calls carry retailer_id and token fields, and login is the
 * call whose answer holds a login_token.
 */
package api;

import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.ApprovalListModel;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyListModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The shop's API. Every answer carries its result in the body's code: 200, 401, 403 or 406.
 */
public interface ApiService {
    /**
     * Answers with a list under data, whose LoginModel items hold the id, names, contact, key
     * field and login_token.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginModelList> login(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("register")
    Call<ResponseModel> registerUser(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                     @Field("email") String email, @Field("mobile") String mobile,
                                     @Field("address") String address, @Field("city") int city,
                                     @Field("state") int state, @Field("pincode") String pincode,
                                     @Field("new_password") String newPassword, @Field("password") String password,
                                     @Field("shop_name") String shopName,
                                     @Field("confirm_password") String confirmPassword,
                                     @Field("referral_code") String referralCode);

    /**
     * Sends the device token and app version along with the session token; the answer holds the
     * dashboard counters and the shop list.
     */
    @FormUrlEncoded
    @POST("update_retailer_data")
    Call<UpdateRetailerDataModel> updateRetailerData(@Field("device_token") String deviceToken,
                                                     @Field("app_version") String appVersion,
                                                     @Field("affiliation_id") String affiliationId,
                                                     @Field("email") String email,
                                                     @Field("retailer_id") int retailerId,
                                                     @Field("token") String token);

    /**
     * The is_lock, is_deleted, search and order_by fields filter and sort the customer list; data
     * holds AllUserModel items.
     */
    @FormUrlEncoded
    @POST("users")
    Call<AllUserListModel> getAllUsers(@Field("retailer_id") int retailerId, @Field("is_lock") String isLock,
                                       @Field("is_deleted") String isDeleted, @Field("search") String search,
                                       @Field("token") String token, @Field("order_by") String orderBy);

    /**
     * data holds one AvailableKeyModel per entry, each holding a login_key value.
     */
    @FormUrlEncoded
    @POST("available_keys")
    Call<AvailableKeyListModel> getAvailableKeys(@Field("retailer_id") int retailerId, @Field("token") String token);

    /**
     * Names the shop by mobile and retailer id together; data holds ProfileDataModel items.
     */
    @FormUrlEncoded
    @POST("profile")
    Call<ProfileModel> getProfile(@Field("mobile") String mobile, @Field("retailer_id") int retailerId,
                                  @Field("token") String token);

    /**
     * Sends the retailer id with both passwords; the answer is only the bare code and message.
     */
    @FormUrlEncoded
    @POST("change_password")
    Call<ResponseModel> changePassword(@Field("current_password") String currentPassword,
                                       @Field("new_password") String newPassword,
                                       @Field("retailer_id") int retailerId);

    /**
     * data holds ApprovalModel items, each with the is_active and is_deleted flags.
     */
    @FormUrlEncoded
    @POST("approvals")
    Call<ApprovalListModel> getApprovals(@Field("retailer_id") int retailerId, @Field("token") String token);
}
