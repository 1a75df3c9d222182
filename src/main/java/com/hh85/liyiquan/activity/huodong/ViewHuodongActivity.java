/*
 * Fetches one activity by the id passed in and fills the cover image and three text views from the
 * server's reply. The id is posted as the only form field; on status 1 the result object supplies
 * cover, title, info and address, with the address shown after a label.
 */
package com.hh85.liyiquan.activity.huodong;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity of the extra "id": its cover, title, info and address.
 */
public class ViewHuodongActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_huodong);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("活动");
        HashMap<String, String> params = new HashMap<>();
        // The caller must pass the id as a string extra; it is the only parameter of the request.
        params.put("id", getIntent().getStringExtra("id"));
        App.getUrlData("https://app.example/huodong/view", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Other statuses leave the layout's default content in place; views are looked
                    // up on each reply because none are kept in fields.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject huodong = jsonObject.getJSONObject("result");
                        // ImageLoader fetches the cover asynchronously, so the image may appear
                        // after the texts.
                        ImageLoader.getInstance().displayImage(huodong.getString("cover"), (ImageView) findViewById(R.id.id_cover));
                        ((TextView) findViewById(R.id.id_title)).setText(huodong.getString("title"));
                        ((TextView) findViewById(R.id.id_info)).setText(huodong.getString("info"));
                        ((TextView) findViewById(R.id.id_address)).setText("地址：" + huodong.getString("address"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored and the screen stays unfilled.
            @Override
            public void errorInfo(String str) {
            }
        }, params);
    }
}
