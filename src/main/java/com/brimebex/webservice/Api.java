/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation; each
 * method is a POST whose path is resolved against the base URL of the Retrofit instance that
 * creates it. Form-encoded methods take plain strings sent as named fields, while multipart
 * methods take RequestBody parts for text plus a list of MultipartBody.Part for files. Each
 * returns a Call that sends nothing until it is executed or enqueued, and the reply body is
 * converted to the declared model type.
 */
package com.brimebex.webservice;

import com.brimebex.model.ChatModel;
import com.brimebex.model.ConversationModel;
import com.brimebex.model.LikeResponse;
import com.brimebex.model.LocationChangeResponse;
import com.brimebex.model.MatchListResponse;
import com.brimebex.model.PromocodeModel;
import com.brimebex.model.PurhaseMembershipModel;
import com.brimebex.model.RegisterResponse;
import com.brimebex.model.ReportUserResponse;
import com.brimebex.model.SendMsgModel;
import com.brimebex.model.SettingsResponse;
import com.brimebex.model.UserEntryResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Api 
{
    @FormUrlEncoded
    @POST("user_master/login")
    Call<RegisterResponse> loginUser(
            @Field("user_email") String user_email,
            @Field("user_password") String user_password,
            @Field("user_device_token") String user_device_token,
            @Field("user_device_type") String user_device_type);

    /**
     * The caller must wrap each text value as a RequestBody, and each becomes a part named by its
     * annotation; the unnamed images list needs parts that already carry their own form names and
     * file bodies, and an empty list adds no file parts.
     */
    @Multipart
    @POST("user_master/registeration")
    Call<RegisterResponse> registerUser(
            @Part("user_name") RequestBody user_name,
            @Part("user_email") RequestBody user_email,
            @Part("user_password") RequestBody user_password,
            @Part("user_gender") RequestBody user_gender,
            @Part("user_prefered_gender") RequestBody user_prefered_gender,
            @Part("user_dob") RequestBody user_dob,
            @Part("user_about") RequestBody user_about,
            @Part("user_latitude") RequestBody user_latitude,
            @Part("user_longitude") RequestBody user_longitude,
            @Part("user_device_token") RequestBody user_device_token,
            @Part("user_device_type") RequestBody user_device_type,
            @Part List<MultipartBody.Part> images);

    @FormUrlEncoded
    @POST("user_master/forgot_password")
    Call<RegisterResponse> forgotPassword(@Field("user_email") String user_email);

    /**
     * Edits by user_id; existing pictures are described by the old_images and old_thumbs text
     * parts while only newly chosen files go in images, and email, password and location are not
     * part of this request.
     */
    @Multipart
    @POST("user_master/update_profile")
    Call<RegisterResponse> editUser(
            @Part("user_id") RequestBody user_id,
            @Part("user_name") RequestBody user_name,
            @Part("user_gender") RequestBody user_gender,
            @Part("user_dob") RequestBody user_dob,
            @Part("user_about") RequestBody user_about,
            @Part("user_device_type") RequestBody user_device_type,
            @Part("old_images") RequestBody old_images,
            @Part("old_thumbs") RequestBody old_thumbs,
            @Part List<MultipartBody.Part> images);

    /**
     * Same fields as getMatchesList below but a different path; coordinates and start are sent as
     * strings exactly as the caller formats them.
     */
    @FormUrlEncoded
    @POST("matches/getMyMatchList")
    Call<MatchListResponse> getMyMatchesList(
            @Field("user_id") String user_id,
            @Field("user_latitude") String user_latitude,
            @Field("user_longitude") String user_longitude,
            @Field("start") String start);

    @FormUrlEncoded
    @POST("matches/getMatchesList")
    Call<MatchListResponse> getMatchesList(
            @Field("user_id") String user_id,
            @Field("user_latitude") String user_latitude,
            @Field("user_longitude") String user_longitude,
            @Field("start") String start);

    /**
     * Extends the match-list fields with search_keyword and returns the same MatchListResponse
     * type, so one reply model serves all three list calls.
     */
    @FormUrlEncoded
    @POST("matches/searchUserByLocation")
    Call<MatchListResponse> getSearchList(
            @Field("user_id") String user_id,
            @Field("user_latitude") String user_latitude,
            @Field("user_longitude") String user_longitude,
            @Field("start") String start,
            @Field("search_keyword") String search_keyword);

    /**
     * status is sent as a free string; this interface puts no limit on its values.
     */
    @FormUrlEncoded
    @POST("matches/like_status")
    Call<LikeResponse> likeProfile(
            @Field("user_id") String user_id,
            @Field("opp_user_id") String opp_user_id,
            @Field("status") String status);

    @FormUrlEncoded
    @POST("user_master/report_user")
    Call<ReportUserResponse> reportUser(
            @Field("user_id") String user_id,
            @Field("report_user") String report_user);

    @FormUrlEncoded
    @POST("matches/profile_view")
    Call<UserEntryResponse> userEntry(
            @Field("user_id") String user_id,
            @Field("opp_user_id") String opp_user_id);

    /**
     * Every preference, including numeric distance and age limits, is sent as a string, so range
     * checks such as min not above max are not enforced here.
     */
    @FormUrlEncoded
    @POST("user_master/update_user_setting")
    Call<SettingsResponse> updateSettings(
            @Field("user_id") String user_id,
            @Field("user_prefered_gender") String user_prefered_gender,
            @Field("user_prefered_max_distance") String user_prefered_max_distance,
            @Field("user_prefered_min_age") String user_prefered_min_age,
            @Field("user_prefered_max_age") String user_prefered_max_age,
            @Field("user_prefered_location") String user_prefered_location);

    /**
     * Only the transaction id and purchase type identify the purchase in this request.
     */
    @FormUrlEncoded
    @POST("user_master/purchase")
    Call<PurhaseMembershipModel> userMembership(
            @Field("user_id") String user_id,
            @Field("txn_id") String txn_id,
            @Field("purchase_type") String purchase_type);

    @FormUrlEncoded
    @POST("user_master/view_profile")
    Call<RegisterResponse> getUserProfile(
            @Field("user_id") String user_id);

    /**
     * Sends coordinates together with city, state and country as separate strings, so all six
     * fields are posted on every update.
     */
    @FormUrlEncoded
    @POST("user_master/update_lat_long")
    Call<LocationChangeResponse> updateLocation(
            @Field("user_id") String user_id,
            @Field("user_latitude") String user_latitude,
            @Field("user_longitude") String user_longitude,
            @Field("user_city") String user_city,
            @Field("user_state") String user_state,
            @Field("user_country") String user_country);

    /**
     * Multipart because a message may carry files; message_type and message_content are text
     * parts, and the reply shares SendMsgModel with getMsgDetails.
     */
    @Multipart
    @POST("message/send_message")
    Call<SendMsgModel> getUserSendMsg(
            @Part("sender_id") RequestBody sender_id,
            @Part("receiver_id") RequestBody receiver_id,
            @Part("message_type") RequestBody message_type,
            @Part("message_content") RequestBody message_content,
            @Part List<MultipartBody.Part> images);

    @FormUrlEncoded
    @POST("message/coversationList")
    Call<ConversationModel> getUserConversation(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("message/getSingleMessage")
    Call<SendMsgModel> getMsgDetails(@Field("user_id") String user_id,
                                     @Field("message_id") String message_id);

    /**
     * Uses the field name opp_userid, unlike opp_user_id in likeProfile and userEntry, so each
     * spelling has to match its own endpoint.
     */
    @FormUrlEncoded
    @POST("message/getMessageList")
    Call<ChatModel> getUserMessageSpeUser(@Field("user_id") String user_id,
                                          @Field("opp_userid") String opp_userid,
                                          @Field("start") String start
                                          );

    @FormUrlEncoded
    @POST("user_master/purchase_promocode")
    Call<PromocodeModel> checkGiftCode(@Field("user_id") String user_id,
                                       @Field("promocode") String promocode);

    /**
     * Account deletion reuses SettingsResponse as its reply type.
     */
    @FormUrlEncoded
    @POST("user_master/delete_account")
    Call<SettingsResponse> userDelete(@Field("user_id") String user_id);
}
