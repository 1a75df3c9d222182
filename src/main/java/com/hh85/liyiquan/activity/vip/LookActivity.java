/*
 * Shows a paged list of users who viewed the current user's profile, fetched with Volley POST
 * requests. onCreate sets up the shared state first: the row list, the request queue and the
 * preferences helper. It then wires the header and views, and only after that makes the first
 * loadData call, because the response callbacks touch myRefreshLayout and mAdapter. Each
 * successful response appends rows to datalist, and the adapter, the click handler and the counts
 * all read that one list by position. Paging is driven by page and more: load-more increments page
 * and requests it, the response status updates more, and a failed later page rolls page back.
 */
package com.hh85.liyiquan.activity.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.activity.user.VipActivity;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookActivity extends AppCompatActivity {

    /**
     * Created in initView, which runs before the first request, so it is non-null when onResponse
     * calls notifyDataSetChanged.
     */
    private BaseAdapter mAdapter;
    /**
     * Each row maps the eight string keys copied from one result object; the list is only ever
     * appended to, so later pages extend what is already shown.
     */
    private ArrayList<HashMap<String, String>> datalist;
    private MyRefreshLayout myRefreshLayout;
    private ListView goldsList;
    private RequestQueue mQueue;
    private AppTools mTools;
    /**
     * Page number of the latest request, starting at 1; getParams sends it as the "page" field.
     */
    private int page = 1;
    /**
     * Set false when the server answers status 0, after which load-more shows a toast instead of
     * requesting again.
     */
    private boolean more = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag is added before setContentView so the layout is inflated
        // with it in effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_look);

        datalist = new ArrayList<HashMap<String, String>>();
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);

        // Header and views must be set up before loadData, since its callbacks use the refresh
        // layout and the adapter.
        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no more requests from this screen are sent once it is
        // destroyed.
        mQueue.stop();
    }

    private void loadData() {
        // Captures the page at send time so the callbacks know which indicator to clear and which
        // page to roll back. Page 1 uses the pull-refresh spinner and later pages use the
        // load-more footer.
        final int sent = page;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://api.dating.example/index/vip/lookme", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }

                try {
                    JSONObject jObject = new JSONObject(response);
                    int status = jObject.getInt("status");

                    // Every row needs all eight keys. A missing key throws JSONException and stops
                    // the loop. Rows added before it stay in datalist and are shown.
                    if (status == 1) {
                        more = true;
                        JSONArray jPoi = jObject.getJSONArray("result");
                        for (int i = 0; i < jPoi.length(); i++) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            JSONObject data = jPoi.getJSONObject(i);
                            item.put("avatar", data.getString("avatar"));
                            item.put("nickname", data.getString("nickname"));
                            item.put("uid", data.getString("uid"));
                            item.put("gender", data.getString("gender"));
                            item.put("marriage", data.getString("marriage"));
                            item.put("shijian", data.getString("shijian"));
                            item.put("nianling", data.getString("nianling"));
                            item.put("juli", data.getString("juli"));
                            datalist.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    // Status 0 means no further rows. Any status other than 1, 0 or 3 only clears
                    // the indicator and leaves more and datalist unchanged.
                    if (status == 0) {
                        more = false;
                    }

                    // Both buttons finish this screen; the positive one also opens VipActivity,
                    // started after finish so this screen is not returned to.
                    if (status == 3) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LookActivity.this);
                        builder.setMessage(jObject.getString("msg"));
                        builder.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        builder.setPositiveButton("升级VIP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                Intent it = new Intent(LookActivity.this, VipActivity.class);
                                startActivity(it);
                            }
                        });
                        builder.show();
                    }
                } catch (JSONException e) {
                    // Rows appended before the parse failure are still pushed to the list here.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Rolls back so the next load-more retries the same page: if page 3 fails,
                    // page becomes 2 and the next onLoad increments it back to 3. A failed page 1
                    // is not rolled back and stays 1.
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when building the request body, so it reads the page field at that
            // moment. The credentials and location come from values stored through AppTools.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("lat", mTools.getSharedVal("lat"));
                map.put("lng", mTools.getSharedVal("lng"));
                map.put("page", "" + page);
                return map;
            }
        };

        mQueue.add(mStringRequest);
    }

    private void initView() {
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is incremented inside the delayed runnable, 1500 ms after the load-more
                // gesture, immediately before loadData.
                if (more) {
                    myRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadData();
                        }
                    }, 1500);
                } else {
                    // With nothing more to load, the footer is closed right away so it does not
                    // keep spinning.
                    myRefreshLayout.setLoading(false);
                    Toast.makeText(getApplicationContext(), "数据加载完了", Toast.LENGTH_LONG).show();
                }
            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh only dismisses the spinner; page stays as it is and no request
                // is sent.
                myRefreshLayout.setRefreshing(false);
            }
        });

        goldsList = (ListView) findViewById(R.id.goldslist);
        goldsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(getBaseContext(), HomeActivity.class);
                it.putExtra("userid", datalist.get(i).get("uid"));
                startActivity(it);
            }
        });

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int i) {
                // Returns the position itself rather than the row map; nothing here calls getItem.
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row view is reused, and every field below is rebound, so no text or
                // icon from its previous row survives.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_look_user, viewGroup, false);
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
                ImageLoader.getInstance().displayImage(datalist.get(i).get("avatar"), imageView);
                TextView t1 = (TextView) view.findViewById(R.id.nickname);
                t1.setText(datalist.get(i).get("nickname"));
                t1 = (TextView) view.findViewById(R.id.shijian);
                t1.setText(datalist.get(i).get("shijian"));
                t1 = (TextView) view.findViewById(R.id.marriage);
                t1.setText(datalist.get(i).get("marriage"));
                t1 = (TextView) view.findViewById(R.id.gender);
                // The view with id gender shows the nianling text, with a left icon chosen by the
                // gender value: "1" gives nan_1, anything else gives nv_1.
                t1.setText(datalist.get(i).get("nianling"));
                Drawable drawable;
                if (datalist.get(i).get("gender").equals("1")) {
                    drawable = getResources().getDrawable(R.mipmap.nan_1);
                } else {
                    drawable = getResources().getDrawable(R.mipmap.nv_1);
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
                t1.setCompoundDrawables(drawable, null, null, null);
                t1.setCompoundDrawablePadding(4);

                t1 = (TextView) view.findViewById(R.id.juli);
                t1.setText(datalist.get(i).get("juli"));

                return view;
            }
        };
        goldsList.setAdapter(mAdapter);
    }

    private void initHeader() {
        LinearLayout back = (LinearLayout) findViewById(R.id.nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView t = (TextView) findViewById(R.id.nav_title);
        t.setText("看过我的人");

        t = (TextView) findViewById(R.id.nav_right);
    }
}
