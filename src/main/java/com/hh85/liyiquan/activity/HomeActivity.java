/*
 * Shows one user's profile page, chosen by the "userid" intent extra. The page has a header with
 * profile fields, partner-preference fields and a photo grid, and below it a paged list of that
 * user's posts. onCreate builds the views, then queues four independent Volley POST requests.
 * Their listeners run on the main thread, write into the header widgets, photoData and datalist,
 * and notify the adapters. Paging state lives in page: the load-more listener increments it, and a
 * failed later page rolls it back. The bottom tabs and the contact fields send further requests
 * that carry the stored uid and auth values.
 */
package com.hh85.liyiquan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.hh85.liyiquan.activity.user.ChengxinActivity;
import com.hh85.liyiquan.activity.user.UserPhotoActivity;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Id of the profile being shown. Each request sends it, as "uid" or "userid", and the click
     * handlers read it when they fire.
     */
    private String userid = "";
    private MyRefreshLayout myRefreshLayout;
    private AppTools mTools;
    private ImageView back;
    private ImageView shareImg;
    /**
     * One map per post, with keys avatar, nickname, shijian, msg, gender and userinfo. It is
     * filled by loadDongtaiData and read by mAdapter.
     */
    private ArrayList<HashMap<String,String>> datalist;
    private BaseAdapter mAdapter;
    private RequestQueue mQueue;
    private ListView listView;
    private ImageView avatarImg;
    private TextView nicknameText,userinfoText;
    private TextView phoneText,qqText,weixinText,userXueli,userShouru,userFang,userChe,userCity,userNianling;
    /**
     * One-based page number of the post list. Page 1 means a fresh load that clears datalist;
     * higher pages append to it.
     */
    private int page=1;
    private LinearLayout renzhengText;
    /**
     * Cover URLs from the profile response. The grid displays them, and the whole list is handed
     * to BrowsPhotoActivity.
     */
    private ArrayList<String> photoData;
    private GridView photoList;
    private BaseAdapter photoAdapter;
    /**
     * Partner-preference fields, filled from the "mate" object of the profile response.
     */
    private TextView zDiqu,zNianling,zHunshi,zShengao,zTizhong,zXueli,zShouru,zFang,zChe;
    private TextView tabChat,tabFav,tabShang;
    private TextView shimingText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //实例化网络请求队列
        mQueue = Volley.newRequestQueue(this);
        //实例化公共方法类
        mTools = new AppTools(this);
        // Read before any request is queued, because every getParams uses it.
        userid = getIntent().getStringExtra("userid");
        // Must run before the loads, since each response listener writes into views and lists that
        // initView creates.
        initView();
        // The profile, posts and lookuser requests run concurrently, and their responses may
        // arrive in any order; each one touches its own widgets.
        loadData();
        loadDongtaiData();
        lookuser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting in the queue are not
        // sent after the activity is gone.
        mQueue.stop();
    }

    /**
     * Requests one page of this user's posts and merges it into datalist, replacing the list for
     * page 1 and appending for later pages.
     */
    private void loadDongtaiData() {
        // Captures the page number at call time, so both callbacks know which page this response
        // belongs to even if page changes meanwhile.
        final int sent = page;
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/dongtai/my",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Page 1 is a refresh: the list is emptied and the refresh spinner stops.
                        // Any later page only stops the load-more indicator.
                        if (sent == 1) {
                            datalist.clear();
                            mAdapter.notifyDataSetChanged();
                            myRefreshLayout.setRefreshing(false);
                        }else{
                            myRefreshLayout.setLoading(false);
                        }
                        try {
                            JSONObject jb = new JSONObject(response);
                            // A status other than 1 adds nothing, so a first page leaves the list
                            // empty and a later page leaves it unchanged.
                            if(jb.getInt("status")==1){
                                JSONArray array = jb.getJSONArray("result");

                                // Every result object must have all six keys. A missing one throws
                                // JSONException, which keeps the items already added but skips the
                                // notify below. Example: a second page of 10 posts grows datalist
                                // from 10 to 20 rows.
                                for(int i=0;i<array.length();i++){
                                    HashMap<String,String> item = new HashMap<>();
                                    JSONObject obj = array.getJSONObject(i);
                                    item.put("avatar",obj.getString("avatar"));
                                    item.put("nickname",obj.getString("nickname"));
                                    item.put("shijian",obj.getString("shijian"));
                                    item.put("msg",obj.getString("msg"));
                                    item.put("gender",obj.getString("gender"));
                                    item.put("userinfo",obj.getString("userinfo"));
                                    datalist.add(item);
                                }
                                mAdapter.notifyDataSetChanged();
                                Log.i("TAG","数据"+datalist.size());
                            }
                        } catch (JSONException e) {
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
                    // Rolls the counter back so the next load-more asks for the same page again.
                    // Example: load-more raised page from 2 to 3, this request fails, page returns
                    // to 2, and the next load-more tries 3 again.
                    page = sent - 1;
                }
                // Shows a short network-error toast for failures on any page.
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid",userid);
                // The page is sent as a decimal string, read when Volley builds the request body.
                map.put("page",page+"");
                return map;
            }
        };

        //请求队列
        mQueue.add(mRequest);
    }

    /**
     * Fetches the profile ("user"), partner preferences ("mate") and photos ("photo") in one
     * request and fills the header from them.
     */
    private void loadData() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/viewhome",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            if(jb.getInt("status")==1){
                                JSONObject user = jb.getJSONObject("user");
                                // An isvip value of "1" puts the coloured medal before the
                                // nickname; any other value uses the grey one.
                                if(user.getString("isvip").equals("1")){
                                    Drawable drawable= getResources().getDrawable(R.mipmap.medal_icons_vip);
                                    // setCompoundDrawables draws with the drawable's own bounds,
                                    // so the bounds are set to the intrinsic minimum size first or
                                    // the icon would not appear.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    nicknameText.setCompoundDrawables(drawable,null,null,null);
                                    nicknameText.setCompoundDrawablePadding(4);
                                }else{
                                    Drawable drawable= getResources().getDrawable(R.mipmap.medal_icons_vip_hui);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    nicknameText.setCompoundDrawables(drawable,null,null,null);
                                    nicknameText.setCompoundDrawablePadding(4);
                                }
                                ImageLoader.getInstance().displayImage(user.getString("thumb"),avatarImg);
                                nicknameText.setText(user.getString("nickname"));
                                // A gender of "1" uses the nan_1 icon; every other value,
                                // including an empty string, gets nv_1.
                                if(user.getString("gender").equals("1")){
                                    Drawable drawable= getResources().getDrawable(R.mipmap.nan_1);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    userinfoText.setCompoundDrawables(drawable,null,null,null);
                                    userinfoText.setCompoundDrawablePadding(4);
                                }else{
                                    Drawable drawable= getResources().getDrawable(R.mipmap.nv_1);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    userinfoText.setCompoundDrawables(drawable,null,null,null);
                                    userinfoText.setCompoundDrawablePadding(4);
                                }
                                // Joins age, height, weight and city with spaces after a leading
                                // space that separates them from the icon. Example: "28", "175",
                                // "60" and a city C give " 28岁 175 60 C".
                                userinfoText.setText(" "+user.getString("nianling")+"岁 "+user.getString("shengao")+" "+user.getString("tizhong")+" "+user.getString("city"));
                                // Only "1" marks the user as verified and turns the text red.
                                // Otherwise only the text changes and the colour stays as the
                                // layout sets it.
                                if(user.getString("renzheng").equals("1")) {
                                    shimingText.setText("已实名认证");
                                    shimingText.setTextColor(Color.parseColor("#F05858"));
                                }else{
                                    shimingText.setText("未认证");
                                }
                                phoneText.setText(user.getString("phone"));
                                // The server's placeholder 未填 marks an empty contact field. Only
                                // filled fields become clickable, and each click asks the server
                                // for the value through look with that field's name.
                                if(!user.getString("phone").equals("未填")) {
                                    phoneText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            look("phone");
                                        }
                                    });
                                }
                                qqText.setText(user.getString("qq"));
                                if(!user.getString("qq").equals("未填")) {
                                    qqText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            look("qq");
                                        }
                                    });
                                }
                                weixinText.setText(user.getString("weixin"));
                                if(!user.getString("weixin").equals("未填")) {
                                    weixinText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            look("weixin");
                                        }
                                    });
                                }
                                userXueli.setText("学历："+user.getString("xueli"));
                                userShouru.setText("收入："+user.getString("shouru"));
                                userFang.setText("房产："+user.getString("fang"));
                                userChe.setText("车子："+user.getString("che"));
                                userCity.setText("城市："+user.getString("city"));
                                userNianling.setText("年龄："+user.getString("nianling"));

                                // "mate" must be present: a missing object throws here, leaving
                                // the user fields already set but skipping the preferences and
                                // photos.
                                JSONObject mate = jb.getJSONObject("mate");
                                zNianling.setText("年龄："+mate.getString("nianling"));
                                zHunshi.setText("婚史："+mate.getString("marriage"));
                                zShengao.setText("身高："+mate.getString("shengao"));
                                zTizhong.setText("体重："+mate.getString("tizhong"));
                                zXueli.setText("学历："+mate.getString("xueli"));
                                zShouru.setText("收入："+mate.getString("shouru"));
                                zFang.setText("房产："+mate.getString("fang"));
                                zChe.setText("车子："+mate.getString("che"));

                                // Photos are appended, not replaced, which relies on this request
                                // running once per onCreate while photoData starts empty.
                                JSONArray photos = jb.getJSONArray("photo");
                                if(photos.length()>0){

                                    for(int i=0;i<photos.length();i++){
                                        JSONObject obj = photos.getJSONObject(i);
                                        // Each photo object must carry a "cover" URL; a missing
                                        // one stops the loop at that entry.
                                        photoData.add(obj.getString("cover"));
                                    }
                                    photoAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures of the profile request are silent, so the header keeps its layout defaults.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid", userid);
                return map;
            }
        };

        //请求队列
        mQueue.add(mRequest);
    }

    /**
     * Reports to the server that the logged-in viewer, identified by the stored uid and auth,
     * opened this profile. Both the response and any error are ignored.
     */
    private void lookuser() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/lookuser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("userid",userid);
                return map;
            }
        };

        //请求队列
        mQueue.add(mRequest);
    }

    /**
     * Asks the server for one contact value of the viewed user. type is the field name: phone, qq
     * or weixin.
     */
    private void look(final String type) {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/vip/look",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            if(jb.getInt("status")==1){
                                String typeText = "";
                                // Maps the field name to the dialog title; an unexpected type
                                // leaves the title empty.
                                switch (type){
                                    case "phone":
                                    typeText="电话号码";
                                        break;
                                    case "qq":
                                        typeText="QQ号码";
                                        break;
                                    case "weixin":
                                        typeText="微信号码";
                                        break;
                                    default:
                                        break;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setTitle(typeText);
                                // On status 1 the server's "result" string is the contact value
                                // shown in the dialog.
                                builder.setMessage(jb.getString("result"));
                                builder.setNeutralButton("关闭",null);
                                builder.show();
                            }else{
                                // Any other status shows the server's "msg" as a toast instead of
                                // the dialog.
                                Toast.makeText(getApplicationContext(),jb.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("userid",userid);
                // Tells the server which contact field is requested; it is the same string that
                // selects the dialog title.
                map.put("type",type);
                return map;
            }
        };

        //请求队列
        mQueue.add(mRequest);
    }

    /**
     * Finds and wires every view, builds both adapters and attaches the header to the list; it
     * must run before any response arrives.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.id_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        // Load-more waits 1500 ms, then advances page and fetches it. Because of the delay, page
        // is only incremented when the delayed task runs.
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadDongtaiData();
                    }
                },1500);
            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only dismisses the spinner; it does not reload the profile or
                // the posts.
                myRefreshLayout.setRefreshing(false);
            }
        });
        shareImg = (ImageView) findViewById(R.id.share);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        datalist = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview);
        // The header is inflated without a parent and becomes the list's header view further down,
        // so it scrolls together with the posts.
        View mHeaderView = getLayoutInflater().inflate(R.layout.layout_home_header,null);
        avatarImg = (ImageView) mHeaderView.findViewById(R.id.profile_image);
        nicknameText = (TextView) mHeaderView.findViewById(R.id.id_nickname);
        userinfoText = (TextView) mHeaderView.findViewById(R.id.id_userinfo);
        renzhengText = (LinearLayout) mHeaderView.findViewById(R.id.renzheng);
        renzhengText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this,ChengxinActivity.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });
        shimingText = (TextView) mHeaderView.findViewById(R.id.shiming);
        photoList = (GridView) mHeaderView.findViewById(R.id.photolist);
        photoData = new ArrayList<>();
        // Adapter for the photo grid, backed by photoData. getItem returns the position rather
        // than the URL.
        photoAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photoData.size();
            }

            @Override
            public Object getItem(int i) {
                return  i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                View v = view;
                if(v==null){
                    // Inflates a new cell only when no recycled view is offered; a reused cell
                    // keeps its layout and only has its image replaced.
                    v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_home_photo,viewGroup,false);
                }
                ImageView photoImg = (ImageView) v.findViewById(R.id.id_photo);
                // A fixed query suffix is appended to each cover URL before it is loaded into the
                // cell.
                ImageLoader.getInstance().displayImage(photoData.get(i)+"?x-oss-process=style/200w",photoImg);
                return v;
            }
        };
        photoList.setAdapter(photoAdapter);
        photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getBaseContext(), BrowsPhotoActivity.class);
                // The clicked position is passed as a string, together with the full URL list, so
                // the viewer can open at that photo.
                intent.putExtra("index",""+i);
                intent.putExtra("photos",photoData);
                startActivity(intent);
            }
        });
        phoneText = (TextView) mHeaderView.findViewById(R.id.id_phone);
        qqText = (TextView) mHeaderView.findViewById(R.id.id_qq);
        weixinText = (TextView) mHeaderView.findViewById(R.id.id_weixin);
        userXueli = (TextView) mHeaderView.findViewById(R.id.user_xueli);
        userShouru = (TextView) mHeaderView.findViewById(R.id.user_shouru);
        userFang = (TextView) mHeaderView.findViewById(R.id.user_fang);
        userChe = (TextView) mHeaderView.findViewById(R.id.user_che);
        userCity = (TextView) mHeaderView.findViewById(R.id.user_city);
        userNianling = (TextView) mHeaderView.findViewById(R.id.user_nianling);
        zDiqu = (TextView) mHeaderView.findViewById(R.id.z_diqu);
        zNianling = (TextView) mHeaderView.findViewById(R.id.z_nianling);
        zHunshi = (TextView) mHeaderView.findViewById(R.id.z_hunshi);
        zShengao = (TextView) mHeaderView.findViewById(R.id.z_shengao);
        zTizhong = (TextView) mHeaderView.findViewById(R.id.z_tizhong);
        zXueli = (TextView) mHeaderView.findViewById(R.id.z_xueli);
        zShouru = (TextView) mHeaderView.findViewById(R.id.z_shouru);
        zFang = (TextView) mHeaderView.findViewById(R.id.z_fang);
        zChe = (TextView) mHeaderView.findViewById(R.id.z_che);
        TextView morePhotoText = (TextView) mHeaderView.findViewById(R.id.more_photo);
        morePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full photo list for the same user; the grid shows only what the
                // profile response returned.
                Intent intent = new Intent(HomeActivity.this,UserPhotoActivity.class);
                intent.putExtra("userid",userid);
                startActivity(intent);
            }
        });

        // Adapter for the posts below the header, backed by datalist. Its positions count posts
        // only and do not include the header.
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
                // Recycled rows are rebound field by field on every call, so a reused view never
                // keeps the text or image of an earlier post.
                View v = view;
                if(v==null){
                    v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.item_dongtai,viewGroup,false);
                }
                ImageView avatarImg = (ImageView) v.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(i).get("avatar"),avatarImg);

                TextView nicknameText = (TextView) v.findViewById(R.id.id_nickname);
                nicknameText.setText(datalist.get(i).get("nickname"));

                TextView userinfoText = (TextView) v.findViewById(R.id.id_userinfo);
                userinfoText.setText(datalist.get(i).get("userinfo"));

                TextView infoText = (TextView) v.findViewById(R.id.id_info);
                infoText.setText(datalist.get(i).get("msg"));

                TextView shijianText = (TextView) v.findViewById(R.id.id_shijian);
                shijianText.setText(datalist.get(i).get("shijian"));
                return v;
            }
        };
        // The header is added before setAdapter, which older Android list views require before an
        // adapter is set.
        listView.addHeaderView(mHeaderView);
        listView.setAdapter(mAdapter);
        tabChat = (TextView) findViewById(R.id.tab_chat);
        tabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat has no login check here; checkVip sends the stored credentials and lets the
                // server decide.
                checkVip();
            }
        });
        tabFav = (TextView) findViewById(R.id.tab_guanzhu);
        tabFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Following requires a local login; otherwise only a "please log in first" toast
                // appears and nothing is sent.
                if(mTools.checkLogin()){
                    guanzhu();
                }else{
                    Toast.makeText(HomeActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        tabShang = (TextView) findViewById(R.id.tab_dashang);
        tabShang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same login gate for the like tab.
                if(mTools.checkLogin()){
                    like();
                }else{
                    Toast.makeText(HomeActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Sends the viewer's credentials and the viewed userid to the guanzhu endpoint. The server's
     * "msg" is shown for both outcomes.
     */
    private void guanzhu() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/guanzhu",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            if(jb.getInt("status")==1){
                                Toast.makeText(HomeActivity.this,jb.getString("msg"),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(HomeActivity.this,jb.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("userid", userid);
                return map;
            }
        };

        //请求队列
        mQueue.add(mRequest);
    }
    /**
     * 检测VIP是否可以聊天
     */
    protected void checkVip() {
        // Sends only the viewer's credentials. On status 1 it opens a private chat with userid,
        // titled with whatever the nickname view shows at that moment, which is the layout default
        // if the profile has not loaded yet.
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/vip/checkVip",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            if(jb.getInt("status")==1){
                                RongIM.getInstance().startPrivateChat(HomeActivity.this, userid, nicknameText.getText().toString());
                            }else{
                                // A refusal shows the server's "msg" and opens no chat.
                                Toast.makeText(getApplicationContext(),jb.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                return map;
            }
        };
        mQueue.add(mRequest);
    }
    /**
     * Sends a like for the viewed user. On status 1 the tab's text and colour change, and the
     * server's "msg" is shown whatever the status.
     */
    protected void like() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/like",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            if(jb.getInt("status")==1){
                                tabShang.setText(" 谢谢支持！");
                                tabShang.setTextColor(Color.parseColor("#F25E3D"));
                            }
                            // If "msg" is missing, the JSONException is thrown after any tab
                            // change already made, so no toast appears.
                            Toast.makeText(HomeActivity.this,jb.getString("msg"),Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                HashMap map = new HashMap();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("userid", userid);
                return map;
            }
        };
        mQueue.add(mRequest);
    }
}
