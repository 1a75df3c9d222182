/*
 * Shows the title and text of one topic. onCreate reads the topic id from the intent, sets up the
 * title bar and looks up the two text views. It then asks App.getUrlData to fetch the topic, and
 * the callback fills those views. initView must run before loadData, because the callback writes
 * into the views it finds.
 */
package com.hh85.liyiquan.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTalkActivity extends AppCompatActivity {

    private TextView titleText, infoText;
    private int page = 1;
    private AppTools mTools;
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
        setContentView(R.layout.activity_view_talk);
        id = getIntent().getStringExtra("id");
        mTools = new AppTools(this);
        initHeader();
        initView();
        loadData();
    }

    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        // Posts the topic id; the reply must hold an "info" object with "title" and "info". A
        // parse error is only logged, and errorInfo ignores failures, so the views keep their
        // layout text.
        App.getUrlData("https://api.forum-app.example/talk/view", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject result = new JSONObject(str).getJSONObject("info");
                    titleText.setText(result.getString("title"));
                    infoText.setText(result.getString("info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String str) {
            }
        }, map);
    }

    private void initView() {
        titleText = (TextView)findViewById(R.id.id_title);
        infoText = (TextView)findViewById(R.id.id_info);
    }

    /**
     * 标题栏
     */
    private void initHeader(){
        LinearLayout nav_back = (LinearLayout)findViewById(R.id.nav_back);
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView nav_title = (TextView)findViewById(R.id.nav_title);
        // The title bar always reads "#话题#", and the right-hand label is blanked.
        nav_title.setText("#话题#");
        TextView nav_right = (TextView)findViewById(R.id.nav_right);
        nav_right.setText("");
    }
}
