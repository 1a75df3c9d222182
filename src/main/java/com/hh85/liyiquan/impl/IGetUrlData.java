package com.hh85.liyiquan.impl;

/**
 * Receives the answer of App.getUrlData: the body, or the error's message.
 */
public interface IGetUrlData {
    void getData(String str);

    void errorInfo(String str);
}
