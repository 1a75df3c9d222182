/*
 * Shows a paged list of chat groups, each with a join button. Loading works like the nearby-posts
 * list: onCreate sets up the queue and views and requests page 1; a refresh resets page to 1 and
 * load-more increments it after 1.5 s; both then call loadData, which posts uid and auth from
 * mTools together with the page. Each group is kept as a HashMap keyed by groupId, title, info,
 * number and add, and the adapter reads those keys, treating add "1" as joined. Tapping join on a
 * row not yet joined calls addQun, which on success marks every row with that groupId as joined
 * and redraws the list.
 */
package com.hh85.liyiquan.activity.find;

import android.graphics.Color;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindQunActivity extends AppCompatActivity {
    private RequestQueue mQueue;
    /**
     * Next page to request: reset to 1 by a refresh, incremented by load-more, and stepped back by
     * one when a later page fails.
     */
    private int page = 1;
    private BaseAdapter mAdapter;
    /**
     * One map per group; the adapter and addQun rely on the keys written in the response handler,
     * and addQun rewrites "add" after a successful join.
     */
    private ArrayList<HashMap<String, String>> datalist;
    private MyRefreshLayout myRefreshLayout;
    private ListView findDongtaiListView;
    /**
     * Supplies the uid and auth values that both requests put in their POST bodies.
     */
    private AppTools mTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_find_qun);

        mQueue = Volley.newRequestQueue(FindQunActivity.this);

        mTools = new AppTools(this);

        initHeader();
        // initView must come before loadData, since the handlers use datalist, mAdapter and
        // myRefreshLayout, which it creates.
        initView();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads, so requests still queued, including join
        // requests, are not sent after the activity ends.
        mQueue.stop();
    }

    /**
     * Sends uid, auth and the page number. The handler uses the page that the request was sent
     * with, whatever page holds when the response arrives.
     */
    private void loadData(){
        // Example: load-more sends page 2; a refresh sets page to 1 before that reply arrives; the
        // page-2 reply still appends because sent is 2.
        final int sent = page;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.dating.example/index/qun/find", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //刷新完成、停止刷新
                if (sent == 1) {
                    // The list is cleared before parsing, so a page-1 reply that fails to parse or
                    // has a status other than 1 leaves the list empty.
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Any other status adds no rows and shows no message.
                    if (status == 1){
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // getString throws if a key is missing, which ends the loop; maps added
                        // before that element stay in datalist, but the notify below is skipped.
                        for(int i = 0; i < jsonArray.length(); i++){
                            HashMap<String, String> hashMap = new HashMap<>();

                            JSONObject obj = jsonArray.getJSONObject(i);

                            hashMap.put("groupId", obj.getString("groupId"));
                            hashMap.put("title", obj.getString("title"));
                            hashMap.put("info", obj.getString("info"));
                            hashMap.put("number", obj.getString("number"));
                            // Stored as a string; getView and the join click compare it with "1".
                            hashMap.put("add", obj.getString("add"));

                            datalist.add(hashMap);
                        }

                        mAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; no message is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Example: page 4 fails, so page becomes 3 and the next load-more requests
                    // page 4 again.
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                // These values are read from mTools when Volley builds the request body, not when
                // loadData is called.
                hashMap.put("uid", mTools.getSharedVal("uid"));
                hashMap.put("auth", mTools.getSharedVal("auth"));
                hashMap.put("page", sent+"");
                return hashMap;
            }
        };

        mQueue.add(request);
    }

    private void initView(){
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);

        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented only when the delayed runnable runs, 1500 ms after the load
                        // callback.
                        page++;

                        loadData();
                    }
                }, 1500);
            }
        });

        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page-1 reply clears the list, so this replaces the rows instead of adding to
                // them.
                page = 1;

                loadData();
            }
        });

        datalist = new ArrayList<>();

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Views are recycled, and every field and the click listener are rebound here, so
                // a reused row does not keep the previous group's state.
                View view = convertView;
                if (view == null){
                    view = getLayoutInflater().inflate(R.layout.item_find_qun, parent, false);
                }

                TextView title = (TextView) view.findViewById(R.id.id_title);
                title.setText(datalist.get(position).get("title"));

                TextView info = (TextView) view.findViewById(R.id.id_info);
                info.setText(datalist.get(position).get("info"));

                TextView number = (TextView) view.findViewById(R.id.id_number);
                number.setText(datalist.get(position).get("number")+"人");

                final TextView jiaru = (TextView) view.findViewById(R.id.jiaru);

                // Joined rows get a grey label; the others get the accent colour.
                if (datalist.get(position).get("add").equals("1")) {
                    jiaru.setText("已加入");
                    jiaru.setTextColor(Color.parseColor("#CCCCCC"));
                } else {
                    jiaru.setText("立即加入");
                    jiaru.setTextColor(Color.parseColor("#F25E3D"));
                }

                // The flag is checked again at tap time, so a row marked joined after binding
                // sends no request; the row's label view is passed on so that a successful join
                // can update it at once.
                jiaru.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!datalist.get(position).get("add").equals("1")) {
                            addQun(datalist.get(position).get("groupId"), jiaru);
                        }
                    }
                });

                return view;
            }
        };

        findDongtaiListView = (ListView) findViewById(R.id.find_user_list);
        findDongtaiListView.setAdapter(mAdapter);
    }

    /**
     * jiaru is the label of the row that was tapped; a successful join marks the group's row as
     * joined.
     */
    private void addQun(final String groupId, final TextView jiaru) {
        // The reply's status decides success; its msg is shown either way.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.dating.example/index/qun/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // The later notifyDataSetChanged rebinds the visible rows from datalist,
                        // which also applies the grey colour that this line alone does not set.
                        jiaru.setText("已加入");
                        // Every row with a matching groupId is marked, so the same group appearing
                        // on two pages shows as joined in both.
                        for (HashMap<String, String> row : datalist) {
                            if (row.get("groupId").equals(groupId)) {
                                row.put("add", "1");
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // A missing msg key throws into the catch after the success updates above have
                    // already run.
                    Toast.makeText(FindQunActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uid", mTools.getSharedVal("uid"));
                hashMap.put("auth", mTools.getSharedVal("auth"));
                // The group id is the one captured when the join button was tapped.
                hashMap.put("groupId", groupId);
                return hashMap;
            }
        };

        mQueue.add(request);
    }

    private void initHeader(){
        LinearLayout nav_back = (LinearLayout) findViewById(R.id.nav_back);
        // The back area closes this screen.
        nav_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView nav_title = (TextView) findViewById(R.id.nav_title);
        nav_title.setText("相亲聊天群");
    }
}
