/*
 * Group list screen that only inflates activity_group_list. Its finish override just calls the
 * superclass, so closing works as the default does.
 */
package com.hh85.liyiquan.activity.im;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

public class GroupListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
