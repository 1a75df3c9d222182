/*
 * Carries one chat message with a getter and a setter per field, and no logic.
 */
package com.hh85.liyiquan.model;

import com.hh85.liyiquan.utils.MessageType;

/**
 * One chat message, with its sender and which side it shows on.
 */
public class MessageModel {

    private String uid;
    private String nickname;
    private String avatar;
    private String msg;
    /**
     * This stays null until setType is called, so a switch on it must handle the unset case, or it
     * throws NullPointerException.
     */
    private MessageType type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }
}
