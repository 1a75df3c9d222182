/*
 * Shows the phone contact layout and keeps the launching intent's "userid" extra in a field.
 */
package com.hh85.liyiquan.activity.contact;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

public class PhoneActivity extends AppCompatActivity {

    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        Intent intent = getIntent();
        // getStringExtra gives null when the intent carries no "userid" extra.
        userid = intent.getStringExtra("userid");
    }
}
