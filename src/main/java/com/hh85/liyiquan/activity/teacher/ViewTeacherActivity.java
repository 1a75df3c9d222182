/*
 * Shows one teacher's profile above a paged list of questions and replies. onCreate reads the
 * teacher id from the launching intent, builds the title bar and list, then calls loadData.
 * loadData POSTs the id and current page; its reply fills the header from "info" and appends each
 * "ask" entry to datalist. The page and datalist fields tie the parts together: the load-more
 * listener raises page, loadData sends it, and the adapter draws whatever datalist holds. initView
 * must run before loadData because the response callback writes into the views and adapter it
 * creates.
 */
package com.hh85.liyiquan.activity.teacher;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTeacherActivity extends AppCompatActivity {
    private AppTools mTools;
    private RequestQueue mQueue;
    private MyRefreshLayout myRefreshLayout;
    /**
     * One map per question, keyed info, shijian, nickname, avatar and reply. Entries are only ever
     * appended, so each loaded page extends the list.
     */
    private ArrayList<HashMap<String, String>> datalist;
    private ListView listView;
    private BaseAdapter mAdapter;
    private ImageView coverImg;
    private TextView nicknameText,infoText;

    /**
     * Page number sent with each request. It starts at 1 for the first load and is then moved only
     * by the load-more listener and the error callback.
     */
    private int page = 1;
    /**
     * Teacher id taken from the intent extra "id" and sent unchanged with every page request.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_view_teacher);
        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);
        id = this.getIntent().getStringExtra("id");
        // Order matters: initView creates datalist, mAdapter and the header views that loadData's
        // response callback writes into.
        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatching so requests still queued are not run after the screen
        // closes.
        mQueue.stop();
    }

    private void loadData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/teacher/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clears the load-more indicator before parsing, so it is cleared even when the
                // body fails to parse.
                myRefreshLayout.setLoading(false);
                try {
                    JSONObject  jsonReponse = new JSONObject(response);
                    // The header fields are rewritten from every page's response, not only the
                    // first one.
                    JSONObject info = jsonReponse.getJSONObject("info");
                    ImageLoader.getInstance().displayImage(info.getString("cover"),coverImg);
                    nicknameText.setText(info.getString("name"));
                    infoText.setText(info.getString("info"));
                    JSONArray items = jsonReponse.getJSONArray("ask");
                    // An empty "ask" array leaves datalist and the list as they are.
                    if (items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("info", item.getString("info"));
                            data.put("shijian", item.getString("shijian"));
                            data.put("nickname", item.getString("nickname"));
                            data.put("avatar", item.getString("avatar"));
                            data.put("reply",item.getString("reply"));
                            // If a later item lacks any of these keys, getString throws; items
                            // added before it stay in datalist and are shown.
                            datalist.add(data);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myRefreshLayout.setLoading(false);
                        // Undoes the increment made by the load-more listener, so the same page is
                        // asked for next time. For example, a failed request for page 3 leaves
                        // page at 2, and the next pull sends 3 again; a failed first load leaves
                        // page at 0.
                        page--;
                        Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it sends the request, so the page value read here is
                // the one current at send time.
                map.put("page", page + "");
                map.put("id", id);
                return map;
            }
        };
        mQueue.add(postRequest);
    }

    private void initView() {
        datalist = new ArrayList<>();
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides its spinner; it neither reloads nor clears datalist.
                myRefreshLayout.setRefreshing(false);
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Waits 1.5 seconds before asking for the next page.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is increased before loadData so getParams sends the next page; a
                        // failed request sets it back.
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        // The header is inflated without a parent and added before setAdapter, as ListView on
        // older Android versions requires.
        View headerView = getLayoutInflater().inflate(R.layout.header_view_teacher,null);
        coverImg = (ImageView) headerView.findViewById(R.id.t_cover);
        nicknameText = (TextView) headerView.findViewById(R.id.t_nickname);
        infoText = (TextView) headerView.findViewById(R.id.t_info);
        listView.addHeaderView(headerView);

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Counts only the question rows. The ListView puts the header on top itself, so
                // positions passed to this adapter already exclude it.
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
            public View getView(int position, View convertView, ViewGroup parent) {
                View myView;
                // Reuses a recycled row when one is given; every field is set again below, so
                // nothing from the row's previous use remains.
                if (convertView == null) {
                    myView = LayoutInflater.from(ViewTeacherActivity.this).inflate(R.layout.item_ask,parent,false);
                } else {
                    myView = convertView;
                }
                ImageView askAvatar = (ImageView) myView.findViewById(R.id.ask_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(position).get("avatar"), askAvatar);

                TextView askNickname = (TextView) myView.findViewById(R.id.ask_nickname);
                askNickname.setText(datalist.get(position).get("nickname"));

                TextView askShijian = (TextView) myView.findViewById(R.id.ask_shijian);
                askShijian.setText(datalist.get(position).get("shijian"));

                TextView askInfo = (TextView) myView.findViewById(R.id.ask_info);
                askInfo.setText(datalist.get(position).get("info"));

                TextView askReply = (TextView) myView.findViewById(R.id.ask_reply);
                // An empty reply string shows a fixed waiting text; otherwise the reply is shown
                // after a label. The "reply" key is present for every row, because loadData puts
                // it before adding the map.
                if (datalist.get(position).get("reply").isEmpty()) {
                    askReply.setText("等待回复");
                } else {
                    askReply.setText("导师答复："+datalist.get(position).get("reply"));
                }
                return myView;
            }
        };
        listView.setAdapter(mAdapter);
    }

    private void initHeader() {
        LinearLayout navBack = (LinearLayout) findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText("情感导师");
        TextView navRight = (TextView) findViewById(R.id.nav_right);
        navRight.setText("分享");
        navRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
