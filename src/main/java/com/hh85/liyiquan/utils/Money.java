/*
 * Charges the user's gold: reduceMoney posts the uid, auth and an amount through App.getUrlData
 * and makes no use of the reply.
 */
package com.hh85.liyiquan.utils;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.impl.IGetUrlData;

import java.util.HashMap;

/**
 * Spends the user's gold.
 */
public class Money {

    public static void reduceMoney(String uid, String auth, int num) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("auth", auth);
        params.put("num", Integer.toString(num));
        // num is sent as a decimal string, and both the answer and any error go to callbacks whose
        // bodies are empty.
        App.getUrlData("https://app.sample-site.example/golds/consume", new IGetUrlData() {
            @Override
            public void getData(String str) {
            }

            @Override
            public void errorInfo(String str) {
            }
        }, params);
    }
}
