/*
 * Carries one reply with a getter and a setter per field, and no logic; every field is a string
 * that starts as null.
 */
package com.hh85.liyiquan.model;

/**
 * One reply to a forum post, with its author.
 */
public class ReplyData {

    private String id;
    private String uid;
    private String avatar;
    private String nickname;
    private String info;
    private String shijian;
    /**
     * number is a string, so sorting replies by it compares text, and 10 comes before 9 unless the
     * values are parsed first.
     */
    private String number;
    /**
     * gender and nianling are stored exactly as given, with no check on their values.
     */
    private String gender;
    private String nianling;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNianling() {
        return nianling;
    }

    /**
     * Like every other setter here, this accepts null.
     */
    public void setNianling(String nianling) {
        this.nianling = nianling;
    }
}
