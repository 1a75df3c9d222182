/*
 * Contacts screen with a translucent status bar and a header whose right button opens a choice
 * dialog. The positive choice opens AddMoreActivity with isGroup false to add a friend. The
 * negative choice opens it with isGroup true to join a group. The screen itself loads no contact
 * data.
 */
package com.hh85.liyiquan.activity.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The translucent status-bar flag lets the layout extend into the status bar area.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setContentView(R.layout.activity_contact);
        this.initView();

    }

    private void initView(){
        LinearLayout navleft=(LinearLayout)this.findViewById(R.id.nav_back);
        navleft.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.this.finish();
            }
        }));

        TextView tv=(TextView)this.findViewById(R.id.nav_title);
        tv.setText("通讯录");
        TextView rightBtn=(TextView)this.findViewById(R.id.nav_right);
        rightBtn.setText("添加");
        rightBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has just two buttons, so the only way out without choosing is to
                // dismiss it with back or by touching outside.
                AlertDialog.Builder tishi=new AlertDialog.Builder(ContactActivity.this)
                        .setMessage("请选择类型")
                        .setPositiveButton("添加好友", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(ContactActivity.this,AddMoreActivity.class);
                                // Both branches build the same intent with the same flag. They
                                // differ only in the isGroup extra, which is the only value
                                // AddMoreActivity receives from here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("isGroup",false);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("加群", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(ContactActivity.this,AddMoreActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("isGroup",true);
                                startActivity(intent);
                            }
                        });
                tishi.show();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
