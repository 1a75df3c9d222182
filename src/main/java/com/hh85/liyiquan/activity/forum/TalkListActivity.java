/*
 * Shows a paged list of discussion topics and opens a topic's detail screen when its row is
 * tapped. Swiping down reloads from page 1. Reaching the end triggers a load-more that waits 1500
 * ms and then fetches the next page. Each response either replaces the list (page 1) or extends it
 * (later pages), and then stops the matching spinner on `MyRefreshLayout`. A failed load-more
 * moves `page` back so the same page is asked for again next time.
 */
package com.hh85.liyiquan.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkListActivity extends AppCompatActivity {

    private RequestQueue mQueue;
    private AppTools mTools;

    private MyRefreshLayout myRefreshLayout;
    private ListView listView;
    private BaseAdapter mAdapter;
    private ArrayList<HashMap<String,String>> datalist;
    /**
     * Holds the number of the page most recently requested. It is 1-based: refresh sets it to 1,
     * and load-more adds 1 before each request.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_talk_list);

        initHeader();
        // `initView` must run before `loadData`, because the response callbacks use `datalist`,
        // `mAdapter` and `myRefreshLayout`, which are only created there.
        initView();
        loadData();
    }
    private void initHeader(){
        LinearLayout navBack = findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView navTitle=findViewById(R.id.nav_title);
        navTitle.setText("#话题列表#");
        TextView navRight=findViewById(R.id.nav_right);
        navRight.setText("");
    }
    private void loadData(){
        // Captures the page number when the request is made, so the callbacks decide refresh
        // versus load-more from this request's page. Reading `page` instead could be wrong if it
        // changes before the response arrives.
        final int sent = page;
        HashMap<String,String> params=new HashMap<>();
        params.put("page",""+page);
        App.getUrlData("https://app.forum-site.example/talk/getlist", new IGetUrlData() {
            @Override
            public void getData(String result) {
                // A page-1 response replaces the list, so old rows are cleared before new ones are
                // appended. This stops a refresh from duplicating rows.
                if (sent == 1) {
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);//结束刷新，不显示圆圈
                } else {
                    myRefreshLayout.setLoading(false);//结束加载，不显示圆圈
                }
                try {
                    JSONObject jsObj=new JSONObject(result);
                    // Rows are appended only when status is 1. Any other status still stops the
                    // spinner above but adds nothing, and it does not roll `page` back.
                    if (jsObj.getInt("status") == 1) {
                        JSONArray dataArray = jsObj.getJSONArray("result");
                        for (int i = 0; i < dataArray.length(); i++) {
                            HashMap<String,String> map=new HashMap<>();
                            JSONObject valObj = dataArray.getJSONObject(i);
                            map.put("id", valObj.getString("id"));
                            map.put("title", valObj.getString("title"));
                            map.put("info", valObj.getString("info"));
                            datalist.add(map);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String err) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Rolls the counter back so the next load-more asks for the same page again.
                    // For example, if loading page 3 fails, `page` becomes 2, and the next
                    // `onLoad` raises it to 3 again. A failed page-1 refresh needs no rollback,
                    // because refresh always resets to 1.
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        },params);
    }
    private void initView(){
        myRefreshLayout = findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Refresh always restarts from the first page. The response for page 1 then clears
                // the old rows.
                page=1;
                loadData();
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The increment happens only when the delayed runnable runs, 1500 ms after
                // `onLoad`, not at the moment `onLoad` is called.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                },1500);
            }
        });

        datalist = new ArrayList<>();
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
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
                if(view == null) view = LayoutInflater.from(TalkListActivity.this).inflate(R.layout.item_talk,viewGroup,false);
                ((TextView)view.findViewById(R.id.id_title)).setText(datalist.get(i).get("title"));
                ((TextView)view.findViewById(R.id.id_info)).setText(datalist.get(i).get("info"));
                return view;
            }
        };
        listView = findViewById(R.id.talklist);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                Intent intent=new Intent(TalkListActivity.this,ViewTalkActivity.class);
                // The detail screen gets only the topic id as a string extra.
                intent.putExtra("id",datalist.get(i).get("id"));
                startActivity(intent);
            }
        });

    }
}
