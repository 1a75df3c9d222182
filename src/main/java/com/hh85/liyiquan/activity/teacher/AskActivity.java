/*
 * Takes the question text from one field, refuses an empty one, and posts it with the stored uid
 * and auth through App.getUrlData; the callback from mTools.finishOnSuccess handles the reply.
 */
package com.hh85.liyiquan.activity.teacher;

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
 * Asks the experts a new question.
 */
public class AskActivity extends AppCompatActivity {

    private AppTools mTools;
    private EditText infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        mTools = new AppTools(this);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("咨询专家");
        infoText = findViewById(R.id.id_info);
        findViewById(R.id.id_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim makes a question of only spaces count as empty, but the text sent is the
                // untrimmed original.
                if (infoText.getText().toString().trim().isEmpty()) {
                    mTools.showTost("请填写咨询内容");
                } else {
                    send();
                }
            }
        });
    }

    private void send() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        params.put("info", infoText.getText().toString());
        // Requests go out in call order on App's single network thread, so a second tap before the
        // reply arrives posts the same question again.
        App.getUrlData("https://app.example/teacher/addask", mTools.finishOnSuccess(this), params);
    }
}
