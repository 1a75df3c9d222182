package com.hh85.liyiquan.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Shared helpers of the screens: the stored login and settings, toasts and dialogs.
 */
public class AppTools {

    private Context context;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    public AppTools(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("liyiquan", Context.MODE_PRIVATE);
    }

    /** The stored value, or "" when there is none. */
    public String getSharedVal(String key) {
        return preferences.getString(key, "");
    }

    public void setSharedVal(String key, String val) {
        preferences.edit().putString(key, val).apply();
    }

    /** Someone is logged in when a uid and an auth are stored. */
    public boolean checkLogin() {
        return !getSharedVal("uid").isEmpty() && !getSharedVal("auth").isEmpty();
    }

    public void showTost(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(String title, String msg) {
        progressDialog = ProgressDialog.show(context, title, msg);
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void tipDialog(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }
}
