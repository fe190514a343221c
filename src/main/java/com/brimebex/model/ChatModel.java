/*
 * Describes, for Gson, the answer that lists chat messages: the BaseResponse flags plus a
 * result_data array, each element bound to a ResultDatum by its @SerializedName key. Every message
 * field, ids, flags and timestamps included, is held as the String the server sent, so callers
 * compare or parse the values themselves. ResultDatum is also the payload type of SendMsgModel, so
 * a single sent or fetched message and a page of messages share one shape. The setters let code
 * build or change a message object without a server answer.
 */
package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the messages between two users, newest first.
 */
public class ChatModel extends BaseResponse {

    /**
     * Gson leaves this null when the answer has no result_data key, so callers check for null as
     * well as for an empty list.
     */
    @SerializedName("result_data")
    private List<ResultDatum> resultData;

    /**
     * Returns the list Gson built, not a copy, so changes made through it change this response.
     */
    public List<ResultDatum> getResultData() {
        return resultData;
    }

    /**
     * A chat message; type is "send" for the signed-in user's own messages. messageTypes: "1"
     * text, "2" image, "3" video.
     */
    public static class ResultDatum {

        /**
         * Held as text, so ids are compared with equals, not as numbers.
         */
        @SerializedName("message_id")
        private String messageId;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("opp_userid")
        private String oppUserid;
        @SerializedName("user_name")
        private String userName;
        @SerializedName("user_image")
        private String userImage;
        @SerializedName("user_thumb")
        private String userThumb;
        @SerializedName("message_content")
        private String messageContent;
        @SerializedName("media_url")
        private String mediaUrl;
        @SerializedName("media_thumb")
        private String mediaThumb;
        /**
         * A String, so a check against the type codes must use "1", not 1; null here means the key
         * was absent.
         */
        @SerializedName("message_types")
        private String messageTypes;
        @SerializedName("is_read")
        private String isRead;
        /**
         * Timestamps are kept unparsed, in whatever form the server writes them.
         */
        @SerializedName("message_created")
        private String messageCreated;
        @SerializedName("message_updated")
        private String messageUpdated;
        @SerializedName("type")
        private String type;

        /**
         * Each getter and setter pair reads or replaces one field with no checks, so a setter
         * accepts null or any text.
         */
        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getOppUserid() {
            return oppUserid;
        }

        public void setOppUserid(String oppUserid) {
            this.oppUserid = oppUserid;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public String getUserThumb() {
            return userThumb;
        }

        public void setUserThumb(String userThumb) {
            this.userThumb = userThumb;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public void setMessageContent(String messageContent) {
            this.messageContent = messageContent;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public void setMediaUrl(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        public String getMediaThumb() {
            return mediaThumb;
        }

        public void setMediaThumb(String mediaThumb) {
            this.mediaThumb = mediaThumb;
        }

        public String getMessageTypes() {
            return messageTypes;
        }

        public void setMessageTypes(String messageTypes) {
            this.messageTypes = messageTypes;
        }

        public String getIsRead() {
            return isRead;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }

        public String getMessageCreated() {
            return messageCreated;
        }

        public void setMessageCreated(String messageCreated) {
            this.messageCreated = messageCreated;
        }

        public String getMessageUpdated() {
            return messageUpdated;
        }

        public void setMessageUpdated(String messageUpdated) {
            this.messageUpdated = messageUpdated;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
