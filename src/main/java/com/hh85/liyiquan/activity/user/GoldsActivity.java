/*
 * Loads the user's gold records once, using the stored uid and auth, and shows them in a ListView
 * through an anonymous BaseAdapter over datalist. On status 1 each record becomes a map of title,
 * a signed amount string and time, appended in server order before a single refresh; other replies
 * and failures leave the list empty.
 */
package com.hh85.liyiquan.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * My gold records: each earn and spend with its reason, amount and time.
 */
public class GoldsActivity extends AppCompatActivity {

    /**
     * Each map holds display-ready strings under title, num and shijian, read back by getView.
     */
    private ArrayList<HashMap<String, String>> datalist = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golds);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("金币记录");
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
                // Reuses a recycled row as it is and resets all three texts, so no value from an
                // earlier row survives.
                if (view == null) {
                    view = LayoutInflater.from(GoldsActivity.this).inflate(R.layout.item_golds, viewGroup, false);
                }
                ((TextView) view.findViewById(R.id.id_title)).setText(datalist.get(i).get("title"));
                ((TextView) view.findViewById(R.id.id_num)).setText(datalist.get(i).get("num"));
                ((TextView) view.findViewById(R.id.id_shijian)).setText(datalist.get(i).get("shijian"));
                return view;
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        // A local AppTools, used only to read the stored uid and auth for this request.
        AppTools mTools = new AppTools(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        App.getUrlData("https://api.app.example/index/user/golds", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray array = jsonObject.getJSONArray("result");
                        // A record missing any key throws and stops the loop, leaving the earlier
                        // rows in datalist but skipping the refresh.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("title", item.getString("title"));
                            int num = item.getInt("num");
                            // Positive amounts gain a plus sign and negatives keep their own
                            // minus: 5 becomes "+5", -3 stays "-3", and 0 shows as "0" with no
                            // sign.
                            map.put("num", (num > 0 ? "+" : "") + num);
                            map.put("shijian", item.getString("shijian"));
                            datalist.add(map);
                        }
                        // The only refresh, after the loop, so the list redraws once for the whole
                        // batch.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are dropped; the list simply stays empty.
            @Override
            public void errorInfo(String str) {
            }
        }, params);
    }
}
