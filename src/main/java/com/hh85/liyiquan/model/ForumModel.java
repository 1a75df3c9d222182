/*
 * Carries one forum post with a getter and a setter per field, and no logic. The scalar fields,
 * counts included, are strings that start as null, and the one list, photo, is stored by
 * reference.
 */
package com.hh85.liyiquan.model;

import java.util.ArrayList;

/**
 * One forum post as the lists show it: its author, text, place, counts, category and photo thumbnails.
 */
public class ForumModel {

    private String id;
    private String nickname;
    private String avatar;
    private String shijian;
    /**
     * zan, comment and hits are counts kept as strings, so any arithmetic on them needs parsing,
     * which throws on null.
     */
    private String zan;
    private String info;
    private String juli;
    /**
     * city and district are two separate fields, and either one can be null on its own.
     */
    private String city;
    private String district;
    private String comment;
    private String hits;
    /**
     * cate is stored as given; no set of allowed values is checked here.
     */
    private String cate;
    private String gender;
    private String nianling;
    /**
     * This stays null until setPhoto is called; it is not an empty list by default.
     */
    private ArrayList<String> photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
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

    /**
     * Hands out the stored list itself, so changes made by the caller affect this post.
     */
    public ArrayList<String> getPhoto() {
        return photo;
    }

    /**
     * Keeps the reference it is given, without copying; passing null leaves the post with no list.
     */
    public void setPhoto(ArrayList<String> photo) {
        this.photo = photo;
    }
}
