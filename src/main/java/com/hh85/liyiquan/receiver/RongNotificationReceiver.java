/*
 * Customizes Rong Cloud push handling: arriving notifications are left for Rong to display, and a
 * tap always launches StartActivity in a new task in place of Rong's default handling.
 */
package com.hh85.liyiquan.receiver;

import android.content.Context;
import android.content.Intent;

import com.hh85.liyiquan.StartActivity;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**融云推送自定义接收器*/
public class RongNotificationReceiver extends PushMessageReceiver {
    /**
     * 通知的接收
     * @param pushNotificationMessage message对象
     * @return true 不显示，false 显示
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    /**
     * 通知的点击
     * @param pushNotificationMessage message对象
     * @return true 自己处理点击后的响应事件，false 融云处理
     */
    @Override
    public  boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK is required because the context is not an Activity; EXCLUDE_FROM_RECENTS keeps
        // that task out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;

    }
}
