/*
 * Carries one post with a getter and a setter per field, and no checks or logic; every field
 * starts as null until it is set. All scalar values, counts included, are kept as strings, so code
 * that sorts or adds them must parse them first.
 */
package com.hh85.liyiquan.model;

import java.util.ArrayList;

/**
 * One post: its author, text, place, counts and photos (thumbnails and full size, index for index).
 */
public class DongtaiModel {

    private String id;
    private String uid;
    private String avatar;
    private String nickname;
    private String shijian;
    private String msg;
    /**
     * zan, hits and comment are counts kept as strings; Integer.parseInt throws on a null or
     * non-digit value, so the reading code must guard it.
     */
    private String zan;
    private String hits;
    private String address;
    private String marriage;
    private String gender;
    private String nianling;
    private String comment;
    private String juli;
    private String userinfo;
    private String vip;
    private String goid;
    /**
     * types and goid are stored exactly as given; nothing here checks their values.
     */
    private String types;
    /**
     * The setters keep the very list objects they get, and a list that was never set stays null
     * rather than empty, so callers must check before iterating.
     */
    private ArrayList<String> thumb;
    private ArrayList<String> photo;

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

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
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

    public void setNianling(String nianling) {
        this.nianling = nianling;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGoid() {
        return goid;
    }

    public void setGoid(String goid) {
        this.goid = goid;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    /**
     * Returns the stored list itself, so adding to it changes this model.
     */
    public ArrayList<String> getThumb() {
        return thumb;
    }

    public void setThumb(ArrayList<String> thumb) {
        this.thumb = thumb;
    }

    /**
     * Like getThumb, this hands out the live list, or null when none was set.
     */
    public ArrayList<String> getPhoto() {
        return photo;
    }

    /**
     * Stores the reference, so a later change to the caller's list shows here too.
     */
    public void setPhoto(ArrayList<String> photo) {
        this.photo = photo;
    }
}
