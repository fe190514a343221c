package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a like or reject; isMatch is "1" when both users liked each other.
 */
public class LikeResponse extends BaseResponse {

    @SerializedName("is_match")
    private String isMatch;

    public String getIsMatch() {
        return isMatch;
    }
}
