/*
 * Describes, for Gson, the answer that carries one user's full profile: the BaseResponse flags
 * plus a single result_data object, not a list. Every value, coordinates, preferences and flags
 * included, is kept as the String the server sent. ResultData exposes only getters, so the object
 * is filled by Gson and only read afterwards. The preference keys match those in SettingsResponse,
 * so both answers map the same server names to the same field names.
 */
package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's whole profile, as answered to registration, login, profile view and profile update.
 * userImage and userThumb are comma-terminated lists of links; userAuth is the auth token.
 */
public class RegisterResponse extends BaseResponse {

    /**
     * Null when the answer has no result_data key; check the result flag and this field before
     * reading the profile.
     */
    @SerializedName("result_data")
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }

    public static class ResultData {

        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("user_email")
        private String userEmail;
        @SerializedName("user_gender")
        private String userGender;
        @SerializedName("user_dob")
        private String userDob;
        @SerializedName("user_about")
        private String userAbout;
        /**
         * Because the list ends in a comma, String.split(",") drops the empty last piece, so one
         * link gives an array of length one.
         */
        @SerializedName("user_image")
        private String userImage;
        @SerializedName("user_thumb")
        private String userThumb;
        /**
         * Coordinates are text; a caller converts them and must handle null.
         */
        @SerializedName("user_latitude")
        private String userLatitude;
        @SerializedName("user_longitude")
        private String userLongitude;
        @SerializedName("user_city")
        private String userCity;
        @SerializedName("user_state")
        private String userState;
        @SerializedName("user_country")
        private String userCountry;
        /**
         * The minimum and maximum ages are separate strings, so nothing here checks that one is
         * below the other.
         */
        @SerializedName("user_prefered_gender")
        private String userPreferedGender;
        @SerializedName("user_prefered_max_distance")
        private String userPreferedMaxDistance;
        @SerializedName("user_prefered_min_age")
        private String userPreferedMinAge;
        @SerializedName("user_prefered_max_age")
        private String userPreferedMaxAge;
        @SerializedName("user_prefered_location")
        private String userPreferedLocation;
        @SerializedName("user_auth")
        private String userAuth;
        /**
         * userType and userIsactive are kept as server text; this class does not interpret their
         * values.
         */
        @SerializedName("user_type")
        private String userType;
        @SerializedName("user_isactive")
        private String userIsactive;
        @SerializedName("user_device_token")
        private String userDeviceToken;
        @SerializedName("user_device_type")
        private String userDeviceType;

        /**
         * Getters only: no method changes a profile after Gson fills it.
         */
        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserGender() {
            return userGender;
        }

        public String getUserDob() {
            return userDob;
        }

        public String getUserAbout() {
            return userAbout;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getUserThumb() {
            return userThumb;
        }

        public String getUserLatitude() {
            return userLatitude;
        }

        public String getUserLongitude() {
            return userLongitude;
        }

        public String getUserCity() {
            return userCity;
        }

        public String getUserState() {
            return userState;
        }

        public String getUserCountry() {
            return userCountry;
        }

        public String getUserPreferedGender() {
            return userPreferedGender;
        }

        public String getUserPreferedMaxDistance() {
            return userPreferedMaxDistance;
        }

        public String getUserPreferedMinAge() {
            return userPreferedMinAge;
        }

        public String getUserPreferedMaxAge() {
            return userPreferedMaxAge;
        }

        public String getUserPreferedLocation() {
            return userPreferedLocation;
        }

        public String getUserAuth() {
            return userAuth;
        }

        public String getUserType() {
            return userType;
        }

        public String getUserIsactive() {
            return userIsactive;
        }

        public String getUserDeviceToken() {
            return userDeviceToken;
        }

        public String getUserDeviceType() {
            return userDeviceType;
        }
    }
}
