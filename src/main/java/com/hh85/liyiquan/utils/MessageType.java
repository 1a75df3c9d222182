package com.hh85.liyiquan.utils;

/** Who sent a chat message: me, or the other user. */
public enum MessageType {
    ME, YOUR
}
