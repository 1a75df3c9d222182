package com.hh85.liyiquan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.hh85.liyiquan.impl.IGetUrlData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** Sets each "name=value" cookie for url, so that the page's first request carries them. */
    public void syncCookieToWebView(Context context, String url, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
        cookieManager.flush();
    }

    /** Opens QQ on the group with this key; false when QQ is not installed. */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the dialer with the number. */
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The image file at path, scaled down by a power of two until neither side passes 1024. */
    public Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap to path as a JPEG. */
    public void saveFile(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    /** An answer handler that shows the server's msg and finishes the screen when status is 1. */
    public IGetUrlData finishOnSuccess(final Activity activity) {
        return new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    showTost(jsonObject.getString("msg"));
                    if (jsonObject.getInt("status") == 1) {
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String str) {
            }
        };
    }
}
