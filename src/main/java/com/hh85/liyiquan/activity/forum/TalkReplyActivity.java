/*
 * Lets the user post an opinion on a topic, identified by the "id" intent extra, under one of two
 * sides. `loadData` posts the id to the types endpoint and shows the first two returned entries as
 * the left and right choices. Tapping a choice stores that entry's id in `types` and swaps the two
 * checkbox drawables to show which side is selected. Publishing requires more than two characters
 * of text. It posts the topic id, `types`, the text and the stored "uid", then finishes with
 * RESULT_OK when any response arrives. Both requests run on a Volley queue created in `onCreate`
 * and stopped in `onDestroy`.
 */
package com.hh85.liyiquan.activity.forum;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkReplyActivity extends AppCompatActivity {
    private RequestQueue mQueue;

    private AppTools mTools;
    private EditText infoText;
    private TextView leftTypesText;
    private TextView rightTypesText;
    private Button publishBtn;

    private JSONObject leftData;
    private JSONObject rightData;

    /**
     * Holds the id of the chosen side. It stays an empty string until a side is tapped and is sent
     * as-is by `publish`.
     */
    private String types = "";
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_talk_reply);

        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);

        id = getIntent().getStringExtra("id");

        initHeader();
        // `initView` runs before `loadData` so that `leftTypesText` and `rightTypesText` exist
        // when the types response sets their titles.
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending requests from being dispatched after the screen is
        // gone.
        mQueue.stop();
    }

    private void loadData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.forum-site.example/talk/getTypes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TAG", response);
                        try {
                            // The response must be a JSON array with at least two objects: index 0
                            // is the left side and index 1 the right side. With only one element,
                            // `leftData` is set but `getJSONObject(1)` throws, so neither title is
                            // shown and only the left choice can be tapped.
                            JSONArray dataArr = new JSONArray(response);
                            leftData = dataArr.getJSONObject(0);
                            rightData = dataArr.getJSONObject(1);
                            leftTypesText.setText(leftData.getString("title"));
                            rightTypesText.setText(rightData.getString("title"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls `getParams` when it builds the request body. The map therefore
                // holds `id` as it stood at that time.
                HashMap<String, String> map = new HashMap<>();
                map.put("id",id);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initView(){
        infoText = findViewById(R.id.id_info);
        publishBtn = findViewById(R.id.id_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires at least 3 characters. For example, "ab" shows the toast, while "abc"
                // publishes.
                if (infoText.getText().length() > 2) {
                    publish();
                } else {
                    Toast.makeText(getBaseContext(),"内容不小2个字符",Toast.LENGTH_SHORT).show();
                }
            }
        });

        Drawable checked = getResources().getDrawable(R.drawable.cart_checkbox_unavailable);
        // `setCompoundDrawables` draws with the bounds the drawable already has, so each drawable
        // is given a 35x35 box. Without bounds the icons would not appear.
        checked.setBounds(0, 0, 35, 35);
        Drawable unchecked = getResources().getDrawable(R.drawable.cart_checkbox_true);
        unchecked.setBounds(0, 0, 35, 35);

        leftTypesText = findViewById(R.id.left_types);
        // Both sides start with the `checked` drawable, which marks them as not chosen. The
        // `unchecked` drawable marks whichever side was tapped last.
        leftTypesText.setCompoundDrawables(checked, null, null, null);
        leftTypesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leftData is set only by the getTypes response: a tap before it arrives does
                // nothing.
                if (leftData == null) {
                    return;
                }
                try {
                    types = leftData.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The tapped side always gets `unchecked` and the other side `checked`, so at most
                // one side shows as selected at a time.
                leftTypesText.setCompoundDrawables(unchecked,null,null,null);
                rightTypesText.setCompoundDrawables(checked,null,null,null);
            }
        });
        rightTypesText = findViewById(R.id.right_types);
        rightTypesText.setCompoundDrawables(checked, null, null, null);
        rightTypesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the left side, a tap before `rightData` arrives does nothing.
                if (rightData == null) {
                    return;
                }
                try {
                    types = rightData.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                leftTypesText.setCompoundDrawables(checked, null, null, null);
                rightTypesText.setCompoundDrawables(unchecked,null,null,null);
            }
        });
    }

    private void initHeader() {
        LinearLayout navBack = findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView navTitle=findViewById(R.id.nav_title);
        navTitle.setText("#发布观点#");
        TextView navRight=findViewById(R.id.nav_right);
        navRight.setText("");
    }

    private void publish() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.forum-site.example/index/talk/addreply",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any server response counts as success: the body is not read before
                        // returning RESULT_OK and closing the screen.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("id",id);
                map.put("types",types);
                // The text and uid are read when Volley builds the body. If no side was tapped,
                // `types` is still an empty string here.
                map.put("info",infoText.getText().toString());
                map.put("uid",mTools.getSharedVal("uid"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
}
