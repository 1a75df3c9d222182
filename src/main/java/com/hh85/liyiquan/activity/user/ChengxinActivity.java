/*
 * Shows a user's credit record page in a WebView, building the page address from the userid intent
 * extra. The header's back button closes the screen.
 */
package com.hh85.liyiquan.activity.user;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class ChengxinActivity extends AppCompatActivity {

    private WebView webView;
    private String weburl = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_chengxin);

        initHeader();
        initView();
    }


    private void initView() {
        // The user id comes from the launching intent's userid extra and is appended unencoded as
        // the uid query parameter.
        weburl = "https://api.service.example/index/user/credit?uid=" + getIntent().getStringExtra("userid");

        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(weburl);
    }

    private void initHeader() {
        // 返回键
        LinearLayout navBack = (LinearLayout) findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen, so the page is not kept.
                ChengxinActivity.this.finish();
            }
        });

        TextView navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText("诚信档案");
    }
}
