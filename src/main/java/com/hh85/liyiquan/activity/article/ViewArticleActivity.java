/*
 * Shows one article by id in a WebView and lets a logged-in reader post a comment through a
 * full-screen popup. onCreate sets the window modes, reads the id and creates a Volley queue that
 * lives until onDestroy stops it. It then sets up the title bar and the page. The comment button
 * toggles the popup. Its save button checks for at least two characters, then publish sends the
 * reply as a form POST. On status 1 the popup closes and the page reloads, so the new comment
 * shows. Page links follow the same rule as the profile screen: https links on the app host stay
 * inside the view, and others go to the system.
 */
package com.hh85.liyiquan.activity.article;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.LoginActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewArticleActivity extends AppCompatActivity {

    /**
     * Article id from the "id" intent extra. It is used both in the page URL and as the "id"
     * parameter of a reply.
     */
    private String id = "";
    private AppTools mTools;
    private WebView webView;
    /**
     * Queue owned by this screen, created in onCreate and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    private TextView favText,commentText,shareText;
    /**
     * Created the first time the comment button is used, and built again on each later opening.
     */
    private PopupWindow mPopWindow;
    /**
     * Kept as a field so that the save check, publish and getParams all read the popup's current
     * text. It points at the input of the most recently built popup.
     */
    private EditText replyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar lets content draw beneath it. Pan mode shifts the window so
        // the focused comment box stays above the keyboard instead of resizing the layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_view_article);
        id = getIntent().getStringExtra("id");
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);

        initHeader();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers along with the screen.
        mQueue.stop();
    }
    /**
     * Full screen width, with height equal to width divided by 6.4. For example, 1080 px gives
     * 168.75, rounded to 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        return new FrameLayout.LayoutParams(
                outSize.x,
                Math.round(outSize.x / 6.4f));
    }

    private void initView() {
        String url = "https://app.sample-site.example/article/view?id=" + id;
        webView = (WebView) findViewById(R.id.webview);// 加载视图

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 设置与Js交互的权限
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void qq(String g) {
            }

            @JavascriptInterface
            public void callPhone(String phone) {

            }
        }, "liyiquan");

        // Returning true in both branches means every link is routed by isAppUrl rather than
        // followed by the WebView itself.
        webView.setWebViewClient(new WebViewClient() {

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
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);

        favText = (TextView) findViewById(R.id.id_fav);
        favText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mTools.checkLogin()) {
                    Intent it = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(it);
                }
            }
        });

        commentText = (TextView) findViewById(R.id.id_pinglun);
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only logged-in users get the popup. Others are sent to the login screen.
                if (mTools.checkLogin()) {
                    showCommentWin(view);
                } else {
                    Intent it = new Intent(getBaseContext(), LoginActivity.class);
                    startActivity(it);
                }
            }
        });

        shareText = (TextView) findViewById(R.id.id_share);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private boolean isAppUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "app.sample-site.example".equalsIgnoreCase(uri.getHost());
    }

    private void openExternal(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initHeader() {
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.nav_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText("文章");
    }

    /**
     * Acts as a toggle: a second call while the popup is showing just dismisses it. The popup is
     * focusable so the text box can take the keyboard, and outside touches dismiss it. It is
     * anchored below the view found by id_pinglun, the same view as commentText.
     */
    private void showCommentWin(View anchor) {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
            return;
        } else {
            View contentView = getLayoutInflater().inflate(R.layout.window_comment, null);
            TextView closeWins = (TextView) contentView.findViewById(R.id.close_window);
            closeWins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    closeWin();
                }
            });

            replyInfo = (EditText) contentView.findViewById(R.id.id_reply_info);
            TextView save = (TextView) contentView.findViewById(R.id.id_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts characters in the input. For example, "a" (length 1) is rejected with
                    // a toast, and "ab" goes on to publish.
                    int len = replyInfo.getText().length();
                    if (len < 2) {
                        Toast.makeText(ViewArticleActivity.this, "评论内容不少于2个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        publish();
                    }
                }
            });

            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPopWindow.setFocusable(true);
            mPopWindow.setTouchable(true);
            mPopWindow.setOutsideTouchable(true);
            TextView sortView = (TextView) findViewById(R.id.id_pinglun);
            mPopWindow.showAsDropDown(sortView, 0, 0);
        }
    }

    private void closeWin() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    private void publish() {
        // Repeats the length rule so that publish refuses short text even when reached without the
        // save button's check.
        if (replyInfo.getText().length()<2){
            Toast.makeText(ViewArticleActivity.this,"评论最少2个字符",Toast.LENGTH_SHORT).show();
            return;
        }

        final String url = "https://app.sample-site.example/article/reply";

        // The reply JSON's "msg" is shown whenever it parses. Only status 1 closes the popup and
        // reloads the article. A network failure shows a generic error toast, and unparseable
        // replies are only printed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject json = new JSONObject(response);

                    if (json.getInt("status") == 1) {
                        closeWin();
                        webView.reload();
                    }

                    Toast.makeText(ViewArticleActivity.this,json.getString("msg"),Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ViewArticleActivity.this, "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("info", replyInfo.getText().toString());
                map.put("id", id);

                return map;
            }
        };
        mQueue.add(stringRequest);
    }
}
