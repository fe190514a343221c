package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message: the server copy of a sent message, or a message fetched by its id.
 */
public class SendMsgModel extends BaseResponse {

    @SerializedName("result_data")
    private ChatModel.ResultDatum resultData;

    public ChatModel.ResultDatum getResultData() {
        return resultData;
    }
}
