/*
 * Displays the activity_weixin layout and nothing more: it reads no intent extras and keeps no
 * state.
 */
package com.hh85.liyiquan.activity.contact;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

public class WeixinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);
    }
}
