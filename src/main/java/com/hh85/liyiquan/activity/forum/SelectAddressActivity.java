/*
 * Shows places near the user's stored position and returns the one the user picks to the calling
 * screen. `loadData` asks the server for places matching a keyword and appends each result to
 * `list`, which the adapter draws as name and address rows. The screen first loads with an empty
 * keyword, and each non-empty keyword search clears the list before loading again. A tapped row is
 * sent back as a RESULT_OK intent carrying its name, address, city, district, lat and lng extras.
 * The back button finishes with result code 0.
 */
package com.hh85.liyiquan.activity.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SelectAddressActivity extends AppCompatActivity {

    private AppTools tools;
    private ImageView backBtn;
    private EditText keyword;
    private ListView listView;

    private BaseAdapter addressAdapter;
    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_select_address);

        tools = new AppTools(this);

        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the value of RESULT_CANCELED, so the caller can tell a back press from a
                // pick, which uses RESULT_OK.
                setResult(0);
                finish();
            }
        });

        keyword = findViewById(R.id.keyword);
        // The handler returns true for every editor action, so the action is always treated as
        // handled. An empty keyword only shows a toast and leaves the current rows in place.
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (keyword.getText().toString().isEmpty()) {
                    Toast.makeText(getBaseContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    // `loadData` only appends, so the old rows are cleared here first. Without
                    // this, a second search would add its results below the first search's
                    // results.
                    list.clear();
                    addressAdapter.notifyDataSetChanged();
                    loadData(keyword.getText().toString());
                }
                return true;
            }
        });

        listView = findViewById(R.id.listview);
        list = new ArrayList<>();
        // Rows come straight from the maps in `list`. `getItem` and `getItemId` both just return
        // the position, so the click handler reads `list` by index instead.
        addressAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Recycled row views are reused, and only new rows are inflated. Both text fields
                // are set on every call, so a reused row never shows stale text.
                if (view == null) view = LayoutInflater.from(SelectAddressActivity.this).inflate(R.layout.item_address, viewGroup, false);
                ((TextView) view.findViewById(R.id.id_name)).setText(list.get(i).get("name"));
                ((TextView) view.findViewById(R.id.id_address)).setText(list.get(i).get("address"));
                return view;
            }
        };
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The intent is only handed to `setResult`, not started here. Its extras are what
                // the caller reads, and the values are the strings taken from the server response.
                Intent intent= new Intent(SelectAddressActivity.this, AddForumActivity.class);
                intent.putExtra("name",list.get(i).get("name"));
                intent.putExtra("address",list.get(i).get("address"));
                intent.putExtra("city",list.get(i).get("city"));
                intent.putExtra("district",list.get(i).get("district"));
                intent.putExtra("lat",list.get(i).get("lat"));
                intent.putExtra("lng",list.get(i).get("lng"));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The first load uses an empty keyword. `Uri.encode` turns this into `keywords=` with
        // nothing after it.
        loadData("");

    }

    private void loadData(String keyword) {
        tools.showProgress("提示","载入中");
        // The position comes from the shared values "lat" and "lng", not from a live location fix.
        // The keyword is URL-encoded so spaces and non-ASCII text stay inside the query string.
        String url ="https://app.forum-site.example/forum/near?lat="+tools.getSharedVal("lat")+"&lng="+tools.getSharedVal("lng")+"&keywords="+Uri.encode(keyword);
        HashMap<String,String> params=new HashMap<>();
        // `params` is passed empty, so everything the server needs travels in the URL. The
        // progress dialog opened above is closed in both callbacks.
        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String result) {
                tools.hideProgress();
                try {
                    JSONObject jsObj=new JSONObject(result);
                    // Only status 1 adds rows. Any other status leaves the list as it was and
                    // shows no message.
                    if (jsObj.getInt("status") == 1) {
                        JSONArray dataArray = jsObj.getJSONArray("result");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject valObj = dataArray.getJSONObject(i);
                            HashMap<String,String> map=new HashMap<>();
                            // `getString` throws when a key is missing. Rows read before the bad
                            // entry stay in `list`, and the catch block below only prints the
                            // trace.
                            map.put("name",valObj.getString("name"));
                            map.put("lat",valObj.getString("lat"));
                            map.put("lng",valObj.getString("lng"));
                            map.put("district",valObj.getString("district"));
                            map.put("city",valObj.getString("city"));
                            map.put("address",valObj.getString("address"));
                            list.add(map);
                        }
                        Log.i("TAG", "数据" + list.size());
                        addressAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String err) {
                tools.hideProgress();
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        },params);
    }
}
