/*
 * New-friend screen that, on creation, only inflates the activity_new_friend layout and keeps no
 * state.
 */
package com.hh85.liyiquan.activity.im;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

public class NewFriendActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
    }
}
