/*
 * Stand-in for the JPush push SDK (a push service, not rebuilt here): only the members that the
 * app calls. The alias that the app binds is kept in the stand-in's own preferences, as the SDK
 * keeps it on the device.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }
}
