package com.hh85.liyiquan;

import android.app.Application;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

public class App extends Application {

    private static App instance;
    private static RequestQueue mQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // One network thread: requests reach the server in the order they were sent.
        mQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()), 1);
        mQueue.start();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Posts the params as a form to url; the body reaches cb.getData, a failure cb.errorInfo,
     * both on the main thread. Requests are sent one after another, in the order of the calls.
     */
    public static void getUrlData(String url, final IGetUrlData cb, final Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        cb.getData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cb.errorInfo(String.valueOf(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mQueue.add(request);
    }

    /** Push messages for this user reach this device under the uid as alias. */
    public static void bindJpushAlias(Context context, String alias) {
        JPushInterface.setAlias(context, 1, alias);
    }

    /** Connects the IM client with the token that login handed out. */
    public static void connect(String imToken) {
        RongIM.connect(imToken);
    }
}
