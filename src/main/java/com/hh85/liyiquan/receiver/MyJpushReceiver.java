/*
 * Handles JPush broadcasts and acts only when the user opens a notification: it parses the
 * notification's extra JSON, clears that notification, and starts a screen chosen by the JSON
 * "types" field. Ids and URLs from the payload are copied into the launched intent, along with a
 * "jpush" marker extra.
 */
package com.hh85.liyiquan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.hh85.liyiquan.MainActivity;
import com.hh85.liyiquan.WebActivity;
import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.forum.ViewForumActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息自定义接收器
 */

public class MyJpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Every other action falls through with no effect.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            try {
                String  extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JSONObject jsonObject = new JSONObject(extra);
                // Clearing happens before "types" is read, so the notification is removed even
                // when the switch then throws JSONException and nothing is launched.
                JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                // For example, {"types":"forum","id":"12"} starts ViewForumActivity with id "12";
                // a missing "types" key throws into the catch below.
                switch (jsonObject.getString("types")){
                    // "liwu" and "tongcheng" build identical intents: HomeActivity, with the
                    // payload's "id" passed as "userid".
                    case "liwu" :
                        /*个人中心*/
                        Intent intent1 = new Intent(context, HomeActivity.class);
                        intent1.putExtra("userid",jsonObject.getString("id"));
                        intent1.putExtra("jpush","jpush");
                        // A receiver's context is not an Activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                        break;
                    case "tongcheng" :
                        /*个人中心*/
                        Intent intent2 = new Intent(context, HomeActivity.class);
                        intent2.putExtra("userid",jsonObject.getString("id"));
                        intent2.putExtra("jpush","jpush");
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                        break;
                    case "url" :
                        /*内部web*/
                        Intent intent3 = new Intent(context, WebActivity.class);
                        intent3.putExtra("url",jsonObject.getString("url"));
                        intent3.putExtra("jpush","jpush");
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent3);
                        break;
                    case "forum":
                        /*帖子详情*/
                        Intent intent4 = new Intent(context, ViewForumActivity.class);
                        intent4.putExtra("id",jsonObject.getString("id"));
                        intent4.putExtra("jpush","jpush");
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent4);
                        break;
                    // An unknown "types" value opens MainActivity without the "jpush" extra.
                    default:
                        /*首页*/
                        Intent intent0 = new Intent(context, MainActivity.class);
                        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent0);
                        break;
                }
            } catch (JSONException e) {
                // A malformed payload or a missing key is only logged, and the tap then opens
                // nothing.
                e.printStackTrace();
            }

        }
    }
}
