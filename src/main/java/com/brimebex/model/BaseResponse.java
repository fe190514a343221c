package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every server answer carries: the result flag, a response code (3 = token not valid) and
 * a message.
 */
public class BaseResponse {

    @SerializedName("result")
    private boolean result;
    @SerializedName("response_code")
    private Integer responseCode;
    @SerializedName("response_msg")
    private String responseMsg;

    public boolean getResult() {
        return result;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
