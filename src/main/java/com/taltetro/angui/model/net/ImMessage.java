/*
 * Carries one instant message: the conversation id, the sender's id, name and portrait, the
 * recipient id, the text, an integer message type and a date string. It also holds three int flags
 * for deleted, read and received state. Fields are package-private and are reached only through
 * plain getters and setters, with no validation.
 */
package com.taltetro.angui.model.net;

/**
 * Im消息
 */
public class ImMessage {

    int conversationId;
    String date;
    int fromUserId;
    String fromUserName;
    String fromUserPortrait;
    int id;
    /**
     * Unlike isRead and isReceived, this flag has no initializer, so it starts at the int default
     * of 0.
     */
    int isDel;
    /**
     * Starts at 1, so a message built with new counts as read until setIsRead stores another
     * value.
     */
    int isRead = 1;
    /**
     * Starts at 0, the same as an int with no initializer, so the explicit value only spells out
     * the default.
     */
    int isReceived = 0;
    String message;
    int messageType;
    int toUserId;

    public int getConversationId() {
        return conversationId;
    }

    public String getDate() {
        return date;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserPortrait() {
        return fromUserPortrait;
    }

    public int getId() {
        return id;
    }

    public int getIsDel() {
        return isDel;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsReceived() {
        return isReceived;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFromUserPortrait(String fromUserPortrait) {
        this.fromUserPortrait = fromUserPortrait;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }
}
