/*
 * Plain data holder for one message record that Gson maps to and from JSON, with each field bound
 * by @SerializedName to a key of the same name. There is no constructor logic and no validation:
 * Gson fills the fields directly, and callers read and change them through the getters and
 * setters. The status and type fields are raw integers whose meanings are not defined here.
 */
package com.brabefen.mrstudio.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Message2 implements Serializable {
    /**
     * The annotations pin the JSON keys to these names, so renaming a Java field leaves the wire
     * format unchanged as long as the annotation value stays.
     */
    @SerializedName("appCode")
    private String appCode;

    /**
     * atime and mtime are stored as raw long numbers; no unit or conversion is applied in this
     * class.
     */
    @SerializedName("atime")
    private long atime;

    @SerializedName("content")
    private String content;

    @SerializedName("createUser")
    private String createUser;

    /**
     * extraData is kept as a string even if it holds nested data, so any further parsing is left
     * to the caller.
     */
    @SerializedName("extraData")
    private String extraData;

    /**
     * id and msgId are separate integer fields, each mapped from its own key; neither is derived
     * from the other.
     */
    @SerializedName("id")
    private int id;

    /**
     * isDeleted, msgType, readStatus, sendStatus and sendType are plain ints. When Gson builds the
     * object and a key is missing from the JSON, the field is left at 0.
     */
    @SerializedName("isDeleted")
    private int isDeleted;

    @SerializedName("modifyUser")
    private String modifyUser;

    @SerializedName("msgId")
    private int msgId;

    @SerializedName("msgType")
    private int msgType;

    @SerializedName("mtime")
    private long mtime;

    @SerializedName("readStatus")
    private int readStatus;

    @SerializedName("sendStatus")
    private int sendStatus;

    @SerializedName("sendType")
    private int sendType;

    @SerializedName("userCode")
    private String userCode;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public long getAtime() {
        return atime;
    }

    public void setAtime(long atime) {
        this.atime = atime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes while numbers appear bare, so a null string
        // prints as 'null'.
        return "Message{" +
                "appCode='" + appCode + '\'' +
                ", atime=" + atime +
                ", content='" + content + '\'' +
                ", createUser='" + createUser + '\'' +
                ", extraData='" + extraData + '\'' +
                ", id=" + id +
                ", isDeleted=" + isDeleted +
                ", modifyUser='" + modifyUser + '\'' +
                ", msgId=" + msgId +
                ", msgType=" + msgType +
                ", mtime=" + mtime +
                ", readStatus=" + readStatus +
                ", sendStatus=" + sendStatus +
                ", sendType=" + sendType +
                ", userCode='" + userCode + '\'' +
                '}';
    }
}
