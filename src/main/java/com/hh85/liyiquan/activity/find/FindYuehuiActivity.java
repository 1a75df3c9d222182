/*
 * Lists yuehui entries from a remote endpoint with pull-to-refresh and load-more; tapping a row
 * opens HomeActivity for that entry's uid. onCreate sets up the Volley queue and AppTools, builds
 * the header and list, and fetches page 1. The page field is shared: refresh sets it to 1, the
 * delayed load-more raises it. Each loadData call copies it so the reply knows whether to rebuild
 * datalist or extend it. A failed later page rolls the counter back by one so it is retried on the
 * next load-more.
 */
package com.hh85.liyiquan.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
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
import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.model.UserModel;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindYuehuiActivity extends AppCompatActivity {

    /**
     * 1-based number of the next page to fetch; 1 triggers a rebuild of the list.
     */
    private int page = 1;
    private ListView findDongtaiListView;
    private MyRefreshLayout myRefreshLayout;

    private BaseAdapter mAdapter;
    /**
     * Rows behind mAdapter. initView creates it, so it must run before any loadData reply is
     * handled.
     */
    private ArrayList<UserModel> datalist;
    private RequestQueue mQueue;
    private AppTools mTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_find_yuehui);
        // Request queue owned by this activity and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);

        // initView must come before loadData: the reply handlers use the refresh layout, datalist
        // and mAdapter it creates.
        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    /**
     * Sends one page request to the yuehui endpoint. The page it was sent with decides, when the
     * response arrives, between replacing and appending.
     */
    private void loadData() {
        // Frozen page number for this request. getParams and both callbacks use it, because the
        // listeners can change the field while the request is pending.
        final int sent = page;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.service.example/index/yuehui/near", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG",response);
                // A page-1 reply empties datalist and stops the refresh spinner; any later page
                // just stops the load-more footer. The list is emptied before parsing, so a page-1
                // reply without status 1, or with malformed JSON, leaves it empty.
                if (sent == 1) {
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // One UserModel per result entry, appended in the order received. A
                        // missing key makes getString throw, so the catch skips the rest of the
                        // array; entries already appended remain.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserModel mUserModel = new UserModel();
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                            mUserModel.setUid(jsonObject2.getString("uid"));
                            mUserModel.setAvatar(jsonObject2.getString("thumb"));
                            mUserModel.setNickname(jsonObject2.getString("nickname"));
                            mUserModel.setShengao(jsonObject2.getString("shengao"));
                            mUserModel.setTizhong(jsonObject2.getString("tizhong"));
                            mUserModel.setNianling(jsonObject2.getString("nianling"));
                            mUserModel.setGender(jsonObject2.getString("gender"));
                            mUserModel.setJuli(jsonObject2.getString("juli"));
                            mUserModel.setCity(jsonObject2.getString("city"));
                            datalist.add(mUserModel);

                        }
                        // Notifies the adapter once after all entries are added.
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For page 1 only the spinner stops. For later pages, page becomes sent minus 1,
                // and load-more increments before sending, so the failed page is fetched again.
                // For example, if 3 fails, page becomes 2 and the next load-more sends 3.
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("lat", mTools.getSharedVal("lat"));
                map.put("lng", mTools.getSharedVal("lng"));
                map.put("page",""+sent);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initView() {
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Waits 1500 ms before raising page and fetching; the increment happens inside the
                // delayed run, not at the callback.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);

            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the reply replace the list.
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
                // Hands back the position as an Integer instead of the UserModel.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Inflates item_yuehui only when no recycled view is offered. All widgets are
                // rebound below, so a reused view shows no leftovers.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_yuehui, parent, false);
                }

                ImageView avatarPic = (ImageView) convertView.findViewById(R.id.id_avatar);

                ImageLoader.getInstance().displayImage(datalist.get(position).getAvatar(), avatarPic);

                TextView nickname = (TextView) convertView.findViewById(R.id.id_nickname);
                nickname.setText(datalist.get(position).getNickname());

                TextView userinfo = (TextView) convertView.findViewById(R.id.id_userinfo);
                Drawable drawableLeft;
                // The literal 男 selects nan_1; every other gender value selects nv_1.
                if(datalist.get(position).getGender().equals("男")){
                    drawableLeft = getResources().getDrawable(R.mipmap.nan_1);
                }else{
                    drawableLeft = getResources().getDrawable(R.mipmap.nv_1);
                }
                // Compound drawables need bounds to be drawn; the icon is sized to its minimum
                // width and height and shown left of the nickname.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                nickname.setCompoundDrawables(drawableLeft,null,null,null);
                nickname.setCompoundDrawablePadding(4);

                // shengao, tizhong and nianling joined by slashes with 岁 appended. For example,
                // 165, 50 and 22 give "165/50/22岁".
                userinfo.setText(datalist.get(position).getShengao()+"/"+datalist.get(position).getTizhong()+"/"+datalist.get(position).getNianling()+"岁");

                TextView juli = (TextView) convertView.findViewById(R.id.id_juli);
                juli.setText(datalist.get(position).getJuli());

                TextView city = (TextView) convertView.findViewById(R.id.id_city);
                city.setText(datalist.get(position).getCity());

                LinearLayout viewUser = (LinearLayout) convertView.findViewById(R.id.viewuser);
                // Rebound on every getView call, so a recycled row opens the entry now at this
                // position. Its uid is passed as userid.
                viewUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(FindYuehuiActivity.this,HomeActivity.class);
                        i.putExtra("userid",datalist.get(position).getUid());
                        startActivity(i);
                    }
                });
                return convertView;
            }
        };


        findDongtaiListView = (ListView) findViewById(R.id.find_yuehui_list);
        findDongtaiListView.setAdapter(mAdapter);
    }

    private void initHeader() {
        LinearLayout mBack = (LinearLayout) findViewById(R.id.nav_back);
        // The back entry in the header just closes this activity.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText("附近的约会");
    }

}
