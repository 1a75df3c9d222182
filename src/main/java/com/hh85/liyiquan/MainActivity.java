/*
 * Builds the tab screen and checks for an app update at start. onCreate adds four fragments
 * through addTab, which inflates a title view into tabBar and attaches each fragment hidden, then
 * selectTab(0) shows the first; tab views and fragments share one index because both are appended
 * in the same call. A receiver is registered for the update action, and checkUpdate fills the
 * static UpdateInformation fields from the server before sending that broadcast to this app only.
 */
package com.hh85.liyiquan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hh85.liyiquan.fragments.HomeFragment;
import com.hh85.liyiquan.fragments.MessageFragment;
import com.hh85.liyiquan.fragments.QuanHomeFragment;
import com.hh85.liyiquan.fragments.TeacherFragment;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.model.UpdateInformation;
import com.hh85.liyiquan.receiver.UpdateReceiver;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: a bottom bar of tabs, each showing its fragment.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Parallel to tabBar's children: position i holds the fragment of the i-th tab view.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private UpdateReceiver updateReceiver = new UpdateReceiver(true);
    private LinearLayout tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tabs);
        addTab("首页", new HomeFragment());
        addTab("圈子", new QuanHomeFragment());
        addTab("专家", new TeacherFragment());
        addTab("消息", new MessageFragment());
        if (!fragments.isEmpty()) {
            selectTab(0);
        }
        IntentFilter filter = new IntentFilter(UpdateReceiver.UPDATE_ACTION);
        // The flags overload exists from API 33; registering as not exported keeps other apps'
        // broadcasts out, while the broadcast that checkUpdate sends to this package still
        // arrives.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }
        checkUpdate();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; the receiver must not outlive the destroyed
        // activity.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /** Asks the server for the current version; UpdateReceiver then offers the update. */
    private void checkUpdate() {
        App.getUrlData("https://app.example/index/version", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject version = new JSONObject(str);
                    UpdateInformation.serverVersion = version.getInt("serverVersion");
                    UpdateInformation.serverFlag = version.getInt("serverFlag");
                    UpdateInformation.lastForce = version.getInt("lastForce");
                    UpdateInformation.upgradeinfo = version.getString("upgradeinfo");
                    UpdateInformation.updateurl = version.getString("updateurl");
                    // Sent only after all five fields are set, since a missing key throws
                    // JSONException first, so the receiver never reads a half-filled record;
                    // setPackage keeps the broadcast inside this app.
                    sendBroadcast(new Intent(UpdateReceiver.UPDATE_ACTION).setPackage(getPackageName()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String str) {
            }
        }, new HashMap<String, String>());
    }

    private void addTab(String title, Fragment fragment) {
        // Taken before the add, so the first tab gets 0, the second 1, and so on; the click
        // listener captures it for selectTab.
        final int index = fragments.size();
        fragments.add(fragment);
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
        tab.setText(title);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tabBar.addView(tab);
        // commitNow attaches the fragment at once, so it is in the manager before selectTab runs
        // its show and hide transaction; every fragment starts hidden until selected.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).hide(fragment).commitNow();
    }

    /** Shows the tab's fragment and marks its title; the others are hidden. */
    public void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // Relies on child i of tabBar being the view added with fragment i; any other child
            // placed in tabBar first would shift the match.
            tabBar.getChildAt(i).setSelected(i == index);
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commitNow();
    }
}
