/*
 * Describes, for Gson, the conversation list answer: the BaseResponse flags plus a result_data
 * array of ResultDatum rows. Each row holds the partner's profile fields, the unread count and the
 * last message time as Strings, and a chatdata array whose Chat entries carry the last message
 * text and type. ResultDatum and Chat are Serializable, so a row with its chat list can go through
 * Java serialization as long as the list object itself is serializable.
 */
package com.brimebex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations: one row per partner with the last message.
 */
public class ConversationModel extends BaseResponse {

    /**
     * Null when the answer has no result_data key.
     */
    @SerializedName("result_data")
    private List<ResultDatum> resultData;

    public List<ResultDatum> getResultData() {
        return resultData;
    }

    /**
     * userId is the signed-in user, oppUserid the partner whose name and pictures are given.
     */
    public static class ResultDatum implements Serializable {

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
        @SerializedName("message_types")
        private String messageTypes;
        /**
         * The count arrives as text; a caller that needs a number parses it and must handle null
         * or a non-numeric value.
         */
        @SerializedName("total_unread")
        private String totalUnread;
        @SerializedName("type")
        private String type;
        @SerializedName("message_created")
        private String messageCreated;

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

        public String getMessageTypes() {
            return messageTypes;
        }

        public void setMessageTypes(String messageTypes) {
            this.messageTypes = messageTypes;
        }

        public String getTotalUnread() {
            return totalUnread;
        }

        public void setTotalUnread(String totalUnread) {
            this.totalUnread = totalUnread;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMessageCreated() {
            return messageCreated;
        }

        public void setMessageCreated(String messageCreated) {
            this.messageCreated = messageCreated;
        }

        /**
         * Declared after the accessors but bound like the other fields; Gson fills a List field
         * with an ArrayList, which keeps the row serializable.
         */
        @SerializedName("chatdata")
        private List<Chat> chatdata;

        public List<Chat> getChatdata() {
            return chatdata;
        }

        /**
         * Takes an ArrayList rather than any List, so a list set through here is serializable.
         */
        public void setChatdata(ArrayList<Chat> chatdata) {
            this.chatdata = chatdata;
        }
    }

    /**
     * The last message of a conversation.
     */
    public static class Chat implements Serializable {

        @SerializedName("message_content")
        private String messageContent;
        @SerializedName("message_types")
        private String messageTypes;

        /**
         * messageTypes stays null on objects made with this constructor, because nothing else in
         * the class sets it.
         */
        public Chat(String messageContent) {
            this.messageContent = messageContent;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public String getMessageTypes() {
            return messageTypes;
        }
    }
}
