/*
 * Screen reached from the contact list's add dialog, which passes an isGroup extra; onCreate only
 * inflates the activity_add_more layout and reads no extras.
 */
package com.hh85.liyiquan.activity.im;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

public class AddMoreActivity extends AppCompatActivity {
    private TextView titleView;
    private EditText mUserID;
    private EditText mAddWording;
    private boolean mIsGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more);
    }
}
