/*
 * Holds one room member as parsed from the member list. Setters fill every field, but only uid,
 * role, nick name, avatar and level can be read back; mute, video type, vip, status and modify
 * time have setters only.
 */
package com.brabefen.mrstudio.ilive.model;

/**
 * One member of a live room, as listed by /live/getMemberList.
 * Roles: 0 ordinary member, 1 host, 3 room admin.
 */
public class LiveMember {
    private String uid;
    private int role;
    private int mute;
    private int videoType;
    private int vip;
    private String status;
    private String nickName;
    private String bigPic;
    private String modifyTime;
    private String level;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The avatar is whatever value was stored through setBigPic.
     */
    public String getAvatarUrl() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
