/*
 * Registration form that collects a phone number and a QQ number and submits them with the stored
 * uid and auth values. The submit button checks that the phone has exactly 11 characters and the
 * QQ number at least 5 before publishGo sends the request through App.getUrlData.
 */
package com.hh85.liyiquan.activity.user;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.HashMap;

/**
 * 报名页
 */
public class BaomingActivity extends AppCompatActivity{

    private EditText phoneText;
    private EditText qqText;
    private Button publishBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_baoming);

        initHeader();
        initView();
        loadData();
    }
    
    private void initView() {
        phoneText = (EditText) findViewById(R.id.b_phone);
        qqText = (EditText) findViewById(R.id.b_qq);
        
        publishBtn = (Button) findViewById(R.id.publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks length only, so any 11 characters pass, and the QQ check runs only once
                // the phone check passes.
                if(phoneText.getText().length() != 11){
                    Toast.makeText(BaomingActivity.this, "手机号码错误", Toast.LENGTH_SHORT).show();
                } else if(qqText.getText().length() < 5) {
                    Toast.makeText(BaomingActivity.this, "QQ号码错误", Toast.LENGTH_SHORT).show();
                } else {
                    publishGo();
                }
            }
        });
    }


    private void initHeader() {
        // 返回键
        LinearLayout navBack = (LinearLayout) findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaomingActivity.this.finish();
            }
        });

        TextView navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText("报名");
    }

    private void loadData(){
        
    }
    
    private void publishGo(){
        // Both credentials are read from the AppTools shared values at send time, and the
        // completion callback is built by finishOnSuccess for this activity.
        AppTools mTools = new AppTools(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        params.put("phone", phoneText.getText().toString());
        params.put("qq", qqText.getText().toString());
        App.getUrlData("https://api.app.example/index/user/baoming", mTools.finishOnSuccess(this), params);
    }
}
