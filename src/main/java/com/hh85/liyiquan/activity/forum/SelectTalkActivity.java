/*
 * Loads the talk list once from the server into datalist and shows it through an anonymous
 * BaseAdapter; a tapped row becomes the activity's result. loadData posts an empty form through
 * App.getUrlData, and on status 1 appends each entry's id, title and info before telling the
 * adapter to redraw. The list, the adapter and the click handler all index the same datalist, so
 * rows and returned values stay in step.
 */
package com.hh85.liyiquan.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a talk for a new post: a tap returns its "id" and "title" with RESULT_OK.
 */
public class SelectTalkActivity extends AppCompatActivity {

    /**
     * Row data in server order; each map holds the keys id, title and info, which getView and the
     * click handler read back by name.
     */
    private ArrayList<HashMap<String, String>> datalist = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_talk);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("选择话题");
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int i) {
                return datalist.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row is reused as it is, with only its two texts reset below; a fresh
                // row is inflated without attaching, as ListView adds it itself.
                if (view == null) {
                    view = LayoutInflater.from(SelectTalkActivity.this).inflate(R.layout.item_talk, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.id_title)).setText("#" + datalist.get(i).get("title") + "#");
                ((TextView) view.findViewById(R.id.id_info)).setText(datalist.get(i).get("info"));
                return view;
            }
        };
        ListView listView = findViewById(R.id.talklist);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both extras are the strings as received, so a talk with id 12 and title X
                // returns "12" and "X"; the # marks shown in the row are not included.
                Intent intent = new Intent();
                intent.putExtra("id", datalist.get(i).get("id"));
                intent.putExtra("title", datalist.get(i).get("title"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Started last, after mAdapter exists, because getData calls
        // mAdapter.notifyDataSetChanged.
        loadData();
    }

    private void loadData() {
        App.getUrlData("https://app.forum-site.example/talk/getlist", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // Any other status leaves the list empty with no message; a missing key or
                    // malformed body ends in the catch below, after any rows already appended by
                    // the loop but before the refresh.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", array.getJSONObject(i).getString("id"));
                            map.put("title", array.getJSONObject(i).getString("title"));
                            map.put("info", array.getJSONObject(i).getString("info"));
                            datalist.add(map);
                        }
                        // One refresh after the whole batch rather than one per row.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are dropped, leaving the list as it was.
            @Override
            public void errorInfo(String str) {
            }
        }, new HashMap<String, String>());
    }
}
