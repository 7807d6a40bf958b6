/*
 * Declares the app's Retrofit endpoints, and each method returns a Call that the caller must
 * execute or enqueue. Paths are relative to the base URL of whichever Retrofit instance creates
 * the interface, such as RetrofitObject's. Requests are sent as form-encoded fields, as JsonObject
 * bodies serialised by Gson, or as multipart parts. Most responses arrive as a raw JsonObject;
 * getUserInfo is mapped to GetProfile, and the two find-my-helo calls to String.
 */
package com.braveto.lifestyleindex.utils;

import com.google.gson.JsonObject;
import com.braveto.lifestyleindex.model.GetProfile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetroJson {


    /**
     * Retrofit fills {input} from the argument and URL-encodes it; Gson then maps the response
     * into GetProfile.
     */
    @GET("readLifeStyleUserInfo/{input}")
    Call<GetProfile> getUserInfo(
            @Path("input") String input);


    //// friends api
    @FormUrlEncoded
    @POST("helofit_contacts_sync.php")
    Call<JsonObject> syncContacts(
            @Field("action") String action,
            @Field("user_helo_id") String user_helo_id,
            @Field("contact_list") String contact_list);

    /**
     * Posts to the same script as addFriend and the five-field findFriend; the action value is
     * sent as given, and only the other fields differ.
     */
    @FormUrlEncoded
    @POST("helofit_friends_api.php")
    Call<JsonObject> getFriendsList(
            @Field("action") String action,
            @Field("user_helo_id") String user_helo_id,
            @Field("schedule_id") String schedule_id);

    @FormUrlEncoded
    @POST("helofit_friends_api.php")
    Call<JsonObject> addFriend(
            @Field("action") String action,
            @Field("user_helo_id") String user_helo_id,
            @Field("friend_helo_id") String friend_helo_id);

    /**
     * Both phone fields and email are sent together; is_phone is a string the caller sets, not a
     * boolean.
     */
    @FormUrlEncoded
    @POST("helofit_friends_api.php")
    Call<JsonObject> findFriend(
            @Field("action") String action,
            @Field("is_phone") String is_phone,
            @Field("country_prefix") String country_prefix,
            @Field("phone_number") String phone_number,
            @Field("email") String email);

    /**
     * Overloads findFriend by parameter types and posts to another path; the int clientUserId is
     * sent as decimal text.
     */
    @FormUrlEncoded
    @POST("findUserInfoByClientUserId")
    Call<JsonObject> findFriend(
            @Field("clientUserId") int clientUserId,
            @Field("token") String token);


    //// schedule
    @GET("helofitpro_schedule.php")
    Call<JsonObject> getListOfSchedule(
            @Query("helo_user_id") String helo_user_id,
            @Query("schedule_type") String schedule_type,
            @Query("limit") String limit,
            @Query("offset") String offset);

    /**
     * The three schedule writes share one path and differ only by HTTP method: POST here, then PUT
     * and DELETE.
     */
    @POST("helofitpro_schedule.php")
    Call<JsonObject> createScheduleSession(
            @Body JsonObject data);

    @HTTP(method = "PUT", path = "helofitpro_schedule.php", hasBody = true)
    Call<JsonObject> updateScheduleSession(
            @Body JsonObject data);

    @HTTP(method = "DELETE", path = "helofitpro_schedule.php", hasBody = true)
    Call<JsonObject> deleteScheduledSession(
            @Body JsonObject data);


    ////schedule invities
    @GET("helofitpro_schedule_invitation.php")
    Call<JsonObject> getListOfScheduleInvities(
            @Query("schedule_id") String schedule_id);


    /**
     * Create and status update share this path, split by POST and PUT.
     */
    @POST("helofitpro_schedule_invitation.php")
    Call<JsonObject> createScheduleInvitation(
            @Body JsonObject data);

    @HTTP(method = "PUT", path = "helofitpro_schedule_invitation.php", hasBody = true)
    Call<JsonObject> updateScheduleInviatationStatus(
            @Body JsonObject data);

    //// invitations
    @GET("helofitpro_get_my_invitation.php")
    Call<JsonObject> getInvitationsList(
            @Header("time-zone") String time_zone,
            @Query("helo_user_id") String helo_user_id,
            @Query("limit") String limit,
            @Query("offset") String offset,
            @Query("invitation_status") String invitation_status);


    // token: the credentials go in the form body, not the URL
    @FormUrlEncoded
    @POST("auth")
    Call<JsonObject> getToken(
            @Field("username") String username,
            @Field("password") String password);


    /**
     * The voice-settings GET uses this same path and adds a notification query.
     */
    @GET("helofitpro_user_settings.php")
    Call<JsonObject> getUserSettings(
            @Query("helo_user_id") String helo_user_id);


    /**
     * The voice-settings update is the same POST to the same path, so only the JsonObject the
     * caller builds tells them apart.
     */
    @POST("helofitpro_user_settings.php")
    Call<JsonObject> updateUserSettings(
            @Body JsonObject data);


    /**
     * A null notification drops that query parameter, which makes this request identical to
     * getUserSettings.
     */
    @GET("helofitpro_user_settings.php")
    Call<JsonObject> getUserVoiceSettings(
            @Query("helo_user_id") String helo_user_id,
            @Query("notification") String notification);


    @POST("helofitpro_user_settings.php")
    Call<JsonObject> updateUserVoiceSettings(
            @Body JsonObject data);


    /**
     * The caller must wrap each text value in a RequestBody; profile_pic carries its own part name
     * and filename.
     */
    @Multipart
    @POST("updateLifeStyleIndexUserProfile")
    Call<JsonObject> profile_update_with_photo(
            @Part("userID") RequestBody userID,
            @Part("firstName") RequestBody firstName,
            @Part("lastName") RequestBody lastName,
            @Part("gender") RequestBody gender,
            @Part("dob") RequestBody dob,
            @Part("tcFlag") RequestBody tcFlag,
            @Part MultipartBody.Part profile_pic
    );


    /**
     * Same path and field names as the multipart variant, but form-encoded and with no picture.
     */
    @FormUrlEncoded
    @POST("updateLifeStyleIndexUserProfile")
    Call<JsonObject> profile_update_with_out_photo(
            @Field("userID") String userID,
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("gender") String gender,
            @Field("dob") String dob,
            @Field("tcFlag") String tcFlag
    );


    /**
     * Sends only userID and tcFlag to the profile update path.
     */
    @FormUrlEncoded
    @POST("updateLifeStyleIndexUserProfile")
    Call<JsonObject> profile_update_special(
            @Field("userID") String userID,
            @Field("tcFlag") String tcFlag
    );


    /**
     * Same "auth" POST as getToken, with the credentials in the form body.
     */
    @FormUrlEncoded
    @POST("auth")
    Call<JsonObject> get_token(
            @Field("username") String username,
            @Field("password") String password
    );


    @FormUrlEncoded
    @POST("api/myhelo_find_myhelo_api.php")
    Call<String> findMyHelo(
            @Field("action") String action,
            @Field("helo_user_id") String helo_user_id
    );


    /**
     * Same path as findMyHelo, adding the device MAC, a name, latitude and longitude as strings,
     * and device_type.
     */
    @FormUrlEncoded
    @POST("api/myhelo_find_myhelo_api.php")
    Call<String> findMyHeloAddName(
            @Field("action") String action,
            @Field("helo_user_id") String helo_user_id,
            @Field("helo_mac") String helo_mac,
            @Field("name") String name,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("device_type") String device_type
    );


}
