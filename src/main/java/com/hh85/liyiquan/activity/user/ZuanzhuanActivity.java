/*
 * Shows a fixed web page in a WebView under the shared header, with one text button that opens
 * BaomingActivity. Apart from that page load, the screen makes no network requests of its own.
 */
package com.hh85.liyiquan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class ZuanzhuanActivity extends AppCompatActivity{
    private WebView mwebView;
    private TextView baomingText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_zuanzhuan);
        // initHeader and initView only wire views, and neither depends on anything the other sets
        // up.
        initHeader();
        initView();
    }

    private void initView() {
        mwebView=(WebView) findViewById(R.id.webview);
        // The page loads once here with the WebView's default settings, and nothing reloads it
        // when the user returns from BaomingActivity.
        mwebView.loadUrl("https://api.app.example/index/index/vip.html");
        baomingText=(TextView)findViewById(R.id.baoming);
        baomingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ZuanzhuanActivity.this,BaomingActivity.class);
                startActivity(intent);
            }
        });
    }

    private  void initHeader(){
        LinearLayout btnBack=(LinearLayout) findViewById(R.id.nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZuanzhuanActivity.this.finish();
            }
        });
        TextView title=(TextView)findViewById(R.id.nav_title);
        title.setText("钻石会员服务");
    }

}
