/*
 * Shows another user's profile page in a WebView loaded from the app's server and wires native
 * buttons for follow, chat and add-friend around it. onCreate reads the profile owner's id and
 * nickname from the intent, builds the WebView and binds the buttons, then records a visit. The
 * page reaches native screens through a JavaScript bridge named "liyiquan", and links stay inside
 * the WebView only when they point at the app's own https host. Chat and add-friend first require
 * login, then show a dialog. Choosing the paid action asks the server whether the viewer holds one
 * coin, and only on status 1 deducts it through Money and opens the next screen. Every server call
 * sends the stored uid and auth values.
 */
package com.hh85.liyiquan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.LoginActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.WebActivity;
import com.hh85.liyiquan.activity.contact.PhoneActivity;
import com.hh85.liyiquan.activity.contact.QqActivity;
import com.hh85.liyiquan.activity.contact.WeixinActivity;
import com.hh85.liyiquan.activity.im.AddMoreActivity;
import com.hh85.liyiquan.activity.im.ChatActivity;
import com.hh85.liyiquan.activity.renwu.RenwuActivity;
import com.hh85.liyiquan.activity.user.UserPhotoActivity;
import com.hh85.liyiquan.activity.user.ShowContactActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.utils.Money;
import com.hh85.liyiquan.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends AppCompatActivity {

    /**
     * Helper bound to this activity, used here for the stored session values (uid, auth), login
     * checks, cookie sync and the phone and QQ actions.
     */
    private AppTools mTools;
    private WebView webView;
    /**
     * Id of the profile owner, replaced in onCreate by the "userid" intent extra; getStringExtra
     * yields null when the extra is absent. It goes to the visitor and follow requests, the page
     * URL and ChatActivity.
     */
    private String userid = "";
    private ImageView back,guanzhuImg;
    /**
     * Only used as an extra for ChatActivity, so the chat screen can show the name without
     * fetching it.
     */
    private String nickname = "";
    private TextView chatText;
    private LinearLayout addfriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        mTools = new AppTools(this);
        userid = getIntent().getStringExtra("userid");
        nickname = getIntent().getStringExtra("nickname");
        // Runs after the extras are read because the page URL is built from userid.
        initWebView();
        initView();

        // Both callbacks are empty, so a failed visitor record is silent and never blocks the
        // page.
        addVisitorData();
    }

    private void addVisitorData(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("uid",mTools.getSharedVal("uid"));
        map.put("auth",mTools.getSharedVal("auth"));
        map.put("userid",userid);

        App.getUrlData("https://app.sample-site.example/visitor/add", new IGetUrlData() {
            @Override
            public void getData(String return_data) {
            }

            @Override
            public void errorInfo(String err) {
            }
        }, map);
    }

    /**
     * Cookies are synced before loadUrl so that the very first page request already carries the
     * viewer's session.
     */
    protected void initWebView(){
        String url = "https://app.sample-site.example/user/home?uid="+userid;

        webView = (WebView) findViewById(R.id.webview);// 加载视图

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 设置与Js交互的权限
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void hongniang() {
                Intent it = new Intent(UserCenterActivity.this, WebActivity.class);
                it.putExtra("url", "https://app.sample-site.example/index/hongniang");
                startActivity(it);
            }
            @JavascriptInterface
            public void qq(String g) {
                mTools.joinQQGroup(g);
            }

            @JavascriptInterface
            public void callPhone(String phone) {
                mTools.callPhone(phone);
            }

            @JavascriptInterface
            public void showContact(String uid) {
                Log.i("TAG","uid:"+uid);
                Intent intent = new Intent(UserCenterActivity.this, ShowContactActivity.class);
                intent.putExtra("userid", uid);
                startActivity(intent);
            }

            @JavascriptInterface
            public void showPhone(String uid) {
                Intent intent = new Intent(UserCenterActivity.this, PhoneActivity.class);
                intent.putExtra("userid", uid);
                startActivity(intent);
            }

            @JavascriptInterface
            public void showWeixin(String uid) {
                Intent intent = new Intent(UserCenterActivity.this, WeixinActivity.class);
                intent.putExtra("userid", uid);
                startActivity(intent);
            }

            @JavascriptInterface
            public void showQQ(String uid) {
                Intent intent = new Intent(UserCenterActivity.this, QqActivity.class);
                intent.putExtra("userid", uid);
                startActivity(intent);
            }

            @JavascriptInterface
            public void showPhotoList(String uid) {
                Intent intent = new Intent(UserCenterActivity.this, UserPhotoActivity.class);
                intent.putExtra("userid", uid);
                startActivity(intent);
            }

        }, "liyiquan");

        // Returning true in both branches means the WebView never follows a link by itself.
        // App-host links are loaded into this view explicitly, and any other link is handed to the
        // system.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAppUrl(url)) {
                    view.loadUrl(url);
                } else {
                    openExternal(url);
                }
                return true;
            }
        });
        // Only defers to the default; the page title is not shown anywhere.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // Builds "name=value" cookie strings, e.g. a stored uid of 42 gives "uid=42", so the
        // server can identify the viewer from cookies as well as from request parameters.
        List<String> list = new ArrayList<String>();
        list.add("auth=" + mTools.getSharedVal("auth"));
        list.add("uid=" + mTools.getSharedVal("uid"));
        mTools.syncCookieToWebView(this, url, list);
        webView.loadUrl(url);
    }

    /**
     * Both checks ignore case. "https" on the app host returns true, while "http" on the same
     * host, or https on any other host, returns false and is opened externally.
     */
    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "app.sample-site.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * If no installed app handles the link, the exception is caught and only printed, so the tap
     * has no visible effect.
     */
    private void openExternal(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the native buttons. Following, chatting and adding a friend all send a logged-out user
     * to LoginActivity instead of acting.
     */
    private void initView(){

        back = (ImageView) findViewById(R.id.id_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        guanzhuImg = (ImageView) findViewById(R.id.guanzhu);
        guanzhuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTools.checkLogin()) {
                    guanzhu();
                }else{
                    Intent it = new Intent(UserCenterActivity.this, LoginActivity.class);
                    startActivity(it);
                }
            }
        });

        chatText = (TextView) findViewById(R.id.id_chat);
        chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTools.checkLogin()){
                    Intent it = new Intent(UserCenterActivity.this, LoginActivity.class);
                    startActivity(it);
                    return;
                }

                // Left button spends the coin; the right button opens the task screen where coins
                // are earned. No request is made until a button is chosen.
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(UserCenterActivity.this);
                builder.setMsg("在线聊天需要1个金币");
                builder.setLeftButton("聊天", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chat();
                    }
                });
                builder.setRightButton("做任务赚金币", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(UserCenterActivity.this,RenwuActivity.class);
                        startActivity(it);
                    }
                });
                builder.create().show();
            }
        });

        addfriend = (LinearLayout) findViewById(R.id.add_friend);
        addfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTools.checkLogin()){
                    Intent it = new Intent(UserCenterActivity.this, LoginActivity.class);
                    startActivity(it);
                    return;
                }

                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(UserCenterActivity.this);
                builder.setMsg("加好友需要扣除1个金币");
                builder.setLeftButton("加好友", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFriend();
                    }
                });
                builder.setRightButton("做任务赚金币", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(UserCenterActivity.this,RenwuActivity.class);
                        startActivity(it);
                    }
                });
                builder.create().show();
            }
        });


    }

    /**
     * Sends need as "num" so the server checks the balance against the same amount that is later
     * deducted. With status 1 the coin is deducted and ChatActivity opens with this profile's id
     * and nickname. Any other status shows the server's "msg". Unparseable replies are only
     * printed, and transport errors are ignored.
     */
    private void chat(){
        final String uid = mTools.getSharedVal("uid");
        final String auth = mTools.getSharedVal("auth");
        final int need = 1;

        Map<String,String> map = new HashMap<String, String>();
        map.put("uid",uid);
        map.put("auth",auth);
        map.put("num",Integer.toString(need));

        App.getUrlData("https://app.sample-site.example/golds/check", new IGetUrlData() {
            @Override
            public void getData(String return_data) {

                try {
                    JSONObject json = new JSONObject(return_data);

                    if (json.getInt("status") == 1){
                        // Deduction is requested before the chat screen starts. Changing need
                        // changes both the check and the deduction.
                        Money.reduceMoney(uid,auth,need);
                        Intent chat = new Intent(UserCenterActivity.this, ChatActivity.class);
                        chat.putExtra("userid",userid);
                        chat.putExtra("nickname",nickname);
                        startActivity(chat);
                    }else{
                        Toast.makeText(UserCenterActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String err) {
            }
        }, map);

    }

    /**
     * Same check-then-deduct flow as chat. On success it opens AddMoreActivity with only
     * isGroup=false and the new-task flag.
     */
    private void addFriend(){
        final String uid = mTools.getSharedVal("uid");
        final String auth = mTools.getSharedVal("auth");
        final int need = 1;

        Map<String,String> map = new HashMap<String, String>();
        map.put("uid",uid);
        map.put("auth",auth);
        map.put("num",Integer.toString(need));

        App.getUrlData("https://app.sample-site.example/golds/check", new IGetUrlData() {
            @Override
            public void getData(String return_data) {

                try {
                    JSONObject json = new JSONObject(return_data);

                    if (json.getInt("status") == 1){
                        Money.reduceMoney(uid,auth,need);
                        Intent intent = new Intent(UserCenterActivity.this,AddMoreActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("isGroup",false);
                        startActivity(intent);
                    }else{
                        Toast.makeText(UserCenterActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String err) {
            }
        }, map);

    }

    /**
     * Posts a follow for userid. Status 1 switches the icon to the filled image and shows the
     * server message. Any other status shows the message and leaves the icon unchanged.
     */
    private void guanzhu(){
        Map<String,String> map = new HashMap<String, String>();
        map.put("uid",mTools.getSharedVal("uid"));
        map.put("auth",mTools.getSharedVal("auth"));
        map.put("userid",userid);

        App.getUrlData("https://app.sample-site.example/follow/add", new IGetUrlData() {
            @Override
            public void getData(String return_data) {

                try {
                    JSONObject json = new JSONObject(return_data);

                    if (json.getInt("status") == 1){
                        guanzhuImg.setImageResource(R.mipmap.love2);
                        Toast.makeText(UserCenterActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(UserCenterActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String err) {
            }
        }, map);
    }
}
