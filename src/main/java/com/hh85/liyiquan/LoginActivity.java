/*
 * Sets up the login screen's shared header: the back button closes the activity and the title text
 * is set in code.
 */
package com.hh85.liyiquan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts LoginFragment, which logs in and finishes this screen with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so a caller that started this screen for a result
                // receives RESULT_CANCELED.
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("登录");
    }
}
