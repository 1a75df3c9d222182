/*
 * Collects an activity's title, info and address from three fields and sends them with the stored
 * uid and auth through App.getUrlData; only the title is required, and the reply goes to the
 * callback made by mTools.finishOnSuccess.
 */
package com.hh85.liyiquan.activity.huodong;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.HashMap;

/**
 * Publishes an activity: its title, info and address.
 */
public class HuodongActivity extends AppCompatActivity {

    private AppTools mTools;
    private EditText titleText, infoText, addressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong);
        mTools = new AppTools(this);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("发布活动");
        titleText = findViewById(R.id.id_title);
        infoText = findViewById(R.id.id_info);
        addressText = findViewById(R.id.id_address);
        findViewById(R.id.id_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim makes a title of only spaces count as empty; info and address may be blank
                // and are sent untrimmed, as typed.
                if (titleText.getText().toString().trim().isEmpty()) {
                    mTools.showTost("请填写活动标题");
                } else {
                    publish();
                }
            }
        });
    }

    private void publish() {
        HashMap<String, String> params = new HashMap<>();
        // The sender's identity is read from the values getSharedVal holds under uid and auth
        // rather than entered on this screen.
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        params.put("title", titleText.getText().toString());
        params.put("info", infoText.getText().toString());
        params.put("address", addressText.getText().toString());
        // Each tap that passes the check posts again; nothing here holds back a second submit
        // while the first is still pending.
        App.getUrlData("https://app.example/huodong/add", mTools.finishOnSuccess(this), params);
    }
}
