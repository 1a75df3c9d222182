/*
 * Carries one message-list row with a getter and a setter per field. Most fields are strings that
 * start as null; the two counters are ints that start at 0.
 */
package com.hh85.liyiquan.model;

/**
 * One row of the message list: a conversation, a notice or a link, with its lock and unread count.
 */
public class MessageItemModel {

    private String id;
    private String type;
    private String title;
    private String cover;
    private String last_msg;
    /**
     * This is an int, so an unset count reads as 0 rather than null.
     */
    private int noread;
    private String time;
    /**
     * This is also an int that defaults to 0, and its setter stores any value, negatives included.
     */
    private int locks;
    /**
     * The sender and receiver uids are separate strings; nothing here ties either one to the
     * current user.
     */
    private String send_uid;
    private String receive_uid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public int getNoread() {
        return noread;
    }

    /**
     * There is no bounds check, so a negative or very large count is stored as given.
     */
    public void setNoread(int noread) {
        this.noread = noread;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLocks() {
        return locks;
    }

    public void setLocks(int locks) {
        this.locks = locks;
    }

    public String getSend_uid() {
        return send_uid;
    }

    public void setSend_uid(String send_uid) {
        this.send_uid = send_uid;
    }

    public String getReceive_uid() {
        return receive_uid;
    }

    public void setReceive_uid(String receive_uid) {
        this.receive_uid = receive_uid;
    }
}
