/*
 * Describes, for Gson, an answer listing other users' profiles: the BaseResponse flags plus a
 * result_data array of read-only ResultDatum rows. Age and distance arrive as text, so a caller
 * parses them and must allow for null.
 */
package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of other users: feed, search or mutual matches. distance is in kilometres.
 */
public class MatchListResponse extends BaseResponse {

    /**
     * Null when the answer carries no result_data key; an empty array gives an empty list.
     */
    @SerializedName("result_data")
    private List<ResultDatum> resultData;

    public List<ResultDatum> getResultData() {
        return resultData;
    }

    /**
     * Serializable so a row can be handed on by Java serialization; it has no setters, so its
     * values come only from Gson.
     */
    public static class ResultDatum implements Serializable {

        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("user_image")
        private String userImage;
        @SerializedName("user_thumb")
        private String userThumb;
        @SerializedName("user_gender")
        private String userGender;
        @SerializedName("user_about")
        private String userAbout;
        @SerializedName("age")
        private String age;
        @SerializedName("distance")
        private String distance;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getUserThumb() {
            return userThumb;
        }

        public String getUserGender() {
            return userGender;
        }

        public String getUserAbout() {
            return userAbout;
        }

        public String getAge() {
            return age;
        }

        public String getDistance() {
            return distance;
        }
    }
}
