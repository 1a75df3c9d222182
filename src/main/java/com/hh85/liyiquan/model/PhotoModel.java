/*
 * Carries one photo post with a getter and a setter per field, and no logic; the strings and the
 * lists all start as null.
 */
package com.hh85.liyiquan.model;

import java.util.ArrayList;

/**
 * One photo post: its text, time, the full-size photos and their thumbnails, index for index.
 */
public class PhotoModel {

    private String id;
    private String info;
    private String shijian;
    /**
     * Both lists are stored as the exact objects passed in, so the index pairing holds only while
     * the caller keeps them the same length.
     */
    private ArrayList<String> photo;
    private ArrayList<String> thumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public ArrayList<String> getPhoto() {
        return photo;
    }

    public void setPhoto(ArrayList<String> photo) {
        this.photo = photo;
    }

    public ArrayList<String> getThumb() {
        return thumb;
    }

    public void setThumb(ArrayList<String> thumb) {
        this.thumb = thumb;
    }
}
