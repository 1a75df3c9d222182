/*
 * Holds update state as mutable static fields shared across the app; UpdateReceiver reads
 * versions, flags, message and URL here and writes localVersion back.
 */
package com.hh85.liyiquan.model;

public class UpdateInformation {
    public static String appname = "app名字";
    public static String upgradeinfo = "";
    public static String updateurl = "";
    public static String downloadDir = "liyiquan";
    public static int localVersion = 1;
    public static int lastForce = 0;
    public static int serverVersion = 1;
    public static int serverFlag = 0;
    public static String versionName = "本地版本名";
}
