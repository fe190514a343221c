/*
 * Describes, for Gson, the answer to a preference update: the BaseResponse flags plus one
 * result_data object with the user id and the saved preference values, all as Strings. Its keys
 * are a subset of those in RegisterResponse.ResultData, so the same server names fill same-named
 * fields.
 */
package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The preferences the server saved.
 */
public class SettingsResponse extends BaseResponse {

    /**
     * Null when the answer has no result_data key.
     */
    @SerializedName("result_data")
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }

    /**
     * Read-only: its fields are set only by Gson when the answer is parsed.
     */
    public static class ResultData {

        @SerializedName("user_id")
        private String userId;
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

        public String getUserId() {
            return userId;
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
    }
}
