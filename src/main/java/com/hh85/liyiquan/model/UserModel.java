/*
 * Carries one user with a getter and a setter per field, and no logic; all ten fields are strings
 * that start as null.
 */
package com.hh85.liyiquan.model;

/**
 * One user as the user lists show them.
 */
public class UserModel {

    private String uid;
    private String avatar;
    private String nickname;
    private String gender;
    private String city;
    private String time;
    private String nianling;
    /**
     * shengao and tizhong are strings, so any comparison or arithmetic on them needs parsing,
     * which throws on null or non-digits.
     */
    private String shengao;
    private String tizhong;
    /**
     * juli is kept as text exactly as the setter got it; no unit or format is checked here.
     */
    private String juli;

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNianling() {
        return nianling;
    }

    public void setNianling(String nianling) {
        this.nianling = nianling;
    }

    public String getShengao() {
        return shengao;
    }

    public void setShengao(String shengao) {
        this.shengao = shengao;
    }

    public String getTizhong() {
        return tizhong;
    }

    public void setTizhong(String tizhong) {
        this.tizhong = tizhong;
    }

    /**
     * Every getter returns the stored reference or null; none of them supplies a default.
     */
    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }
}
