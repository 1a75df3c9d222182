/*
 * Shows a paged, pull-to-refresh list of nearby posts fetched from a web endpoint. onCreate builds
 * the Volley queue and the views, then requests page 1. A swipe refresh resets page to 1, and the
 * load-more callback advances it after a 1.5 s delay; both then call loadData. Each response
 * parses its rows into datalist, which the inline adapter reads to draw avatar, name, VIP and
 * gender icons, time, text and a photo grid; a page-1 response empties the list first. Tapping a
 * row's body or its photo grid opens HomeActivity with the post author's uid.
 */
package com.hh85.liyiquan.activity.find;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.hh85.liyiquan.adapter.PhotoListAdapter;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.model.DongtaiModel;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDongtaiActivity extends AppCompatActivity {
    /**
     * Created in onCreate and stopped in onDestroy; every loadData call adds its request here.
     */
    private RequestQueue mQueue;
    /**
     * Next page to request: starts at 1, is reset to 1 by a refresh, is incremented by load-more,
     * and steps back by one when a later page fails.
     */
    private int page = 1;
    private BaseAdapter mAdapter;
    /**
     * Rows in display order, read by the adapter by position; responses append to it, and only a
     * page-1 response clears it.
     */
    private ArrayList<DongtaiModel> datalist;
    private MyRefreshLayout myRefreshLayout;
    private ListView findDongtaiListView;
    private AppTools mTools;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_find_dongtai);

        mQueue = Volley.newRequestQueue(FindDongtaiActivity.this);

        mTools = new AppTools(this);

        // initView must run before loadData, since the response handlers use datalist, mAdapter
        // and myRefreshLayout, which initView creates.
        initHeader();
        initView();

        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads, so requests still queued are not sent
        // after the activity ends.
        mQueue.stop();
    }

    /**
     * Posts the current page number. The handler uses the page that the request was sent with,
     * whatever page holds when the response arrives.
     */
    private void loadData(){
        // Example: load-more sets page to 3 and sends; a refresh then resets page to 1 before that
        // reply arrives; the page-3 reply still takes the append branch because sent is 3.
        final int sent = page;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.dating.example/index/dongtai/near", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //刷新完成、停止刷新
                if (sent == 1) {
                    // The list is cleared before the body is parsed, so a page-1 reply that fails
                    // to parse or has a status other than 1 leaves the list empty.
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);
                } else {
                    // Later pages only end the load-more spinner and keep the rows already shown.
                    myRefreshLayout.setLoading(false);
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Any other status adds nothing and shows no message.
                    if (status == 1){
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // getString and getJSONArray throw if a key is missing, which ends the
                        // loop; rows added before the bad element stay in datalist, but the notify
                        // at the end is skipped.
                        for(int i = 0; i < jsonArray.length(); i++){
                            DongtaiModel dongtaiModel = new DongtaiModel();

                            JSONObject obj = jsonArray.getJSONObject(i);

                            dongtaiModel.setId(obj.getString("id"));
                            dongtaiModel.setUid(obj.getString("uid"));
                            dongtaiModel.setAvatar(obj.getString("avatar"));
                            dongtaiModel.setNickname(obj.getString("nickname"));
                            dongtaiModel.setUserinfo(obj.getString("userinfo"));
                            dongtaiModel.setGender(obj.getString("gender"));
                            dongtaiModel.setGoid(obj.getString("goid"));
                            dongtaiModel.setMsg(obj.getString("msg"));
                            dongtaiModel.setShijian(obj.getString("shijian"));
                            dongtaiModel.setTypes(obj.getString("types"));
                            dongtaiModel.setVip(obj.getString("isvip"));

                            ArrayList<String> photo = new ArrayList<>();

                            // An empty array gives an empty thumb list; each element is turned
                            // into a string with toString.
                            JSONArray photoarray = obj.getJSONArray("photo");

                            if (photoarray.length() > 0){
                                for (int j = 0; j < photoarray.length(); j++){
                                    photo.add(photoarray.get(j).toString());
                                }
                            }

                            dongtaiModel.setThumb(photo);

                            datalist.add(dongtaiModel);
                        }

                        // One notify for the whole batch, after every row is added.
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the user sees no message.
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
                    // Example: load-more for page 3 fails, so page becomes 2 and the next
                    // load-more increments it back to 3, retrying the same page; a failed page-1
                    // request leaves page at 1.
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                // Uses sent rather than page, so the body matches the page the handlers assume.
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
                // page is incremented inside the delayed runnable, so it changes only when the
                // request is actually sent, 1500 ms after the callback.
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
                // With page back at 1, the next successful reply replaces the list instead of
                // appending to it.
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
                // Returns the position, not the model; the code reads datalist directly wherever
                // it needs a row.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled view is reused, and every field and listener below is rebound on each
                // call, so a reused row keeps nothing from the row it showed before.
                View view = convertView;
                if (view == null){
                    view = getLayoutInflater().inflate(R.layout.item_dongtai, parent, false);
                }

                ImageView avatar = (ImageView) view.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(position).getAvatar(), avatar);

                TextView nickname = (TextView) view.findViewById(R.id.id_nickname);
                nickname.setText(datalist.get(position).getNickname());

                Drawable vip;
                // Only "1" gives the coloured medal; any other value gives the grey one.
                if(datalist.get(position).getVip().equals("1")) {
                    vip = getResources().getDrawable(R.mipmap.medal_icons_vip);
                } else{
                    vip = getResources().getDrawable(R.mipmap.medal_icons_vip_hui);
                }
                // setCompoundDrawables draws with the bounds already set on the drawable, so
                // without setBounds the icon would have no size.
                vip.setBounds(0, 0, vip.getMinimumWidth(), vip.getMinimumHeight());
                nickname.setCompoundDrawables(vip, null, null, null);
                nickname.setCompoundDrawablePadding(4);

                TextView userinfo = (TextView) view.findViewById(R.id.id_userinfo);
                Drawable sex = null;
                // Gender "1" picks nan_1; any other value picks nv_1.
                if (datalist.get(position).getGender().equals("1")) {
                    sex = getResources().getDrawable(R.mipmap.nan_1);
                } else {
                    sex = getResources().getDrawable(R.mipmap.nv_1);
                }
                sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
                userinfo.setCompoundDrawables(sex, null, null, null);
                userinfo.setCompoundDrawablePadding(4);
                userinfo.setText(datalist.get(position).getUserinfo());

                TextView shijian = (TextView) view.findViewById(R.id.id_shijian);
                shijian.setText(datalist.get(position).getShijian());

                TextView info = (TextView) view.findViewById(R.id.id_info);
                info.setText(datalist.get(position).getMsg());

                GridView photolist = (GridView) view.findViewById(R.id.photolist);
                // A new PhotoListAdapter is built on every bind from this row's thumb list.
                PhotoListAdapter adapter = new PhotoListAdapter(FindDongtaiActivity.this, datalist.get(position).getThumb());
                photolist.setAdapter(adapter);

                // The listener captures this row's position, so tapping any photo in the grid
                // opens the same author's profile.
                photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        Intent intent = new Intent(FindDongtaiActivity.this, HomeActivity.class);
                        intent.putExtra("userid", datalist.get(position).getUid());
                        startActivity(intent);
                    }
                });

                LinearLayout viewdongtai = (LinearLayout) view.findViewById(R.id.viewdongtai);
                // Tapping the post body opens the same profile as the photo grid.
                viewdongtai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FindDongtaiActivity.this, HomeActivity.class);
                        intent.putExtra("userid", datalist.get(position).getUid());
                        startActivity(intent);
                    }
                });

                return view;
            }
        };

        findDongtaiListView = (ListView) findViewById(R.id.find_dongtai_list);
        findDongtaiListView.setAdapter(mAdapter);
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
        nav_title.setText("附近的动态");
    }
}
