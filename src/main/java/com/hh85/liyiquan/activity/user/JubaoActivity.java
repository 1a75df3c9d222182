/*
 * Sends a report on another user: the reported id comes from the extra, the reason from a text
 * field, and the reporter's uid and auth from stored values. The form goes through App.getUrlData
 * with the callback from mTools.finishOnSuccess.
 */
package com.hh85.liyiquan.activity.user;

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
 * Reports the user of the extra "userid", with a reason.
 */
public class JubaoActivity extends AppCompatActivity {

    private AppTools mTools;
    private EditText reasonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
        mTools = new AppTools(this);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("举报");
        reasonText = findViewById(R.id.id_reason);
        findViewById(R.id.id_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check on the reason here: an empty field is submitted as an empty string.
                submit();
            }
        });
    }

    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        // The reported user is fixed by whoever started this screen; nothing here lets it change.
        params.put("userid", getIntent().getStringExtra("userid"));
        params.put("reason", reasonText.getText().toString());
        App.getUrlData("https://app.example/user/jubao", mTools.finishOnSuccess(this), params);
    }
}
