/*
 * Builds a feed screen: a list of user posts under a header that holds an announcement marquee, a
 * grid of check-in users and a list of ongoing activities. onCreateView inflates the layout once.
 * initView then wires three adapters over in-memory lists, and both network requests go out on one
 * shared Volley queue. Pull-to-refresh resets page to 1 and reloads, while the load-more gesture
 * raises page after a delay and appends. loadData replies refill the lists and notify the matching
 * adapters, and a failed later page rolls page back.
 */
package com.hh85.liyiquan.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gongwen.marqueen.util.OnItemClickListener;
import com.hh85.liyiquan.LoginActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.activity.article.ArticleActivity;
import com.hh85.liyiquan.activity.huodong.HuodongActivity;
import com.hh85.liyiquan.activity.huodong.ViewHuodongActivity;
import com.hh85.liyiquan.adapter.DongtaiPhotoAdapter;
import com.hh85.liyiquan.model.DongtaiModel;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyGridView;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DongtaiFragment extends Fragment {
    /**
     * Cached across view recreation. onCreateView only inflates while this is null, so initView
     * and both requests run once per fragment instance, and later calls return the same view.
     */
    private View rootView;

    private ListView listView;


    /**
     * Shared by the feed and announcement requests. It is created lazily in onCreateView and
     * stopped in onDestroy.
     */
    private RequestQueue mQueue;

    /**
     * Backing list for baseAdapter. The header takes list position 0, so list position p shows
     * datalist index p - 1.
     */
    private ArrayList<DongtaiModel> datalist;
    private SimpleMarqueeView simpleMarqueeView;  // 跑马灯控件

    private BaseAdapter baseAdapter; //动态列表
    private BaseAdapter goodAdapter;//活动列表
    private BaseAdapter userAdapter;//签到用户列表
    /**
     * Next page for loadData, where 1 means a fresh load. Refresh sets it to 1, load-more
     * increments it, and a failed later page decrements it again.
     */
    private int page = 1;
    private AppTools mTools;
    private MyRefreshLayout myRefreshLayout;

    private View headerView; //列表的头部

    /**
     * Each map holds the keys "uid" and "avatar", taken from the reply's "qiandao" array on page
     * 1.
     */
    private ArrayList<HashMap<String, String>> userData; //用户列表

    private GridView userList;//上次签到用户列表

    private ListView goodUserList;//正在开展的活动列表

        /**
         * Each map holds id, cover, info, address and title from the reply's "huodong" array.
         */
        private ArrayList<HashMap<String, String>> goodDataList; //活动列表

    /**
     * Announcement titles, only ever appended to. The whole list is handed to a new marquee
     * factory after each reply.
     */
    private ArrayList<String> marqueeData; //跑马灯内容

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt on every call. It supplies the stored lat/lng for requests and the login check
        // for the add-activity button.
        mTools = new AppTools(getActivity());
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }

        // When the fragment's view is recreated, this guard skips re-inflating and so avoids
        // sending duplicate requests.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dongtai, container, false);
            initView();
            loadData();
            loadMarqueeData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting in it are not processed after
        // the fragment is destroyed.
        mQueue.stop();
    }

    private void loadData() {
        // Final copy of page for the callbacks below. Example: a page 3 request is in flight and a
        // refresh sets page to 1. The page 3 reply still appends, and only the page 1 reply clears
        // the feed.
        final int sent = page;
        // The page sent decides both what is requested and how the reply is merged. Page 1
        // replaces the feed, the check-in users and the activity list. Any later page only appends
        // to the feed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/dongtai/index", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing, so it stops even if the JSON below
                // throws.
                if (sent == 1) {
                    datalist.clear();
                    baseAdapter.notifyDataSetChanged();
                    //关闭刷新
                    myRefreshLayout.setRefreshing(false);
                } else {
                    //关闭加载效果
                    myRefreshLayout.setLoading(false);
                }
                try {
                    // A malformed reply or a missing key throws JSONException into the catch
                    // below. Items already added to datalist stay there, but baseAdapter is not
                    // notified on that path.
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status 1 fills the lists and notifies the adapters. Any other status
                    // leaves the feed cleared on page 1 and unchanged on later pages.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray arr = jsonObject.getJSONArray("result");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject object = arr.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            DongtaiModel item = new DongtaiModel();
                            item.setId(object.getString("id"));
                            item.setUid(object.getString("uid"));
                            item.setAvatar(object.getString("avatar"));
                            item.setNickname(object.getString("nickname"));
                            item.setShijian(object.getString("shijian"));
                            item.setMsg(object.getString("msg"));
                            item.setShijian(object.getString("shijian"));
                            item.setZan(object.getString("zan"));
                            item.setHits(object.getString("hits"));
                            item.setAddress(object.getString("address"));
                            item.setMarriage(object.getString("marriage"));
                            item.setGender(object.getString("gender"));
                            item.setNianling(object.getString("nianling"));
                            item.setComment(object.getString("comment"));
                            item.setJuli(object.getString("juli"));
                            // Each photo entry gives a thumb URL and a full URL. Both lists are
                            // filled in the same loop, so thumb j always belongs to photo j when
                            // DongtaiPhotoAdapter receives them.
                            JSONArray photoArr = object.getJSONArray("photo");
                            ArrayList<String> photos = new ArrayList<>();
                            ArrayList<String> thumb = new ArrayList<>();
                            // An empty photo array leaves both lists empty, and the item is still
                            // added.
                            if (photoArr.length() > 0) {
                                for (int j = 0; j < photoArr.length(); j++) {
                                    JSONObject photoObj = photoArr.getJSONObject(j);
                                    thumb.add(photoObj.getString("thumb"));
                                    photos.add(photoObj.getString("photo"));
                                }
                            }
                            item.setThumb(thumb);
                            item.setPhoto(photos);
                            datalist.add(item);
                        }

                        /*统计模块开始*/
                        if (sent == 1) {
                            userData.clear();
                            //签到用户数据
                            JSONArray article = jsonObject.getJSONArray("qiandao");
                            for (int i = 0; i < article.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject obj = article.getJSONObject(i);
                                map.put("uid", obj.getString("uid"));
                                map.put("avatar", obj.getString("avatar"));
                                userData.add(map);
                            }
                            /*用户签到统计*/
                            userAdapter.notifyDataSetChanged();

                            /*活动列表*/
                            goodDataList.clear();
                            JSONArray goodArr = jsonObject.getJSONArray("huodong");
                            for (int i = 0; i < goodArr.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                JSONObject obj = goodArr.getJSONObject(i);
                                map.put("id", obj.getString("id"));
                                map.put("cover", obj.getString("cover"));
                                map.put("info", obj.getString("info"));
                                map.put("address", obj.getString("address"));
                                map.put("title", obj.getString("title"));
                                goodDataList.add(map);
                            }
                            /*活动列表*/
                            goodAdapter.notifyDataSetChanged();

                        }
                        /*统计模块结束*/


                        baseAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Mirrors the success path: a first-page failure stops the refresh spinner, and a
                // later-page failure stops the load-more footer.
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Example: load-more raised page from 2 to 3 and that request failed. page
                    // goes back to 2, so the next load-more increments to 3 and asks for the same
                    // page again.
                    page = sent - 1;
                }
                // The toast needs a context, and getActivity returns null once the fragment is
                // detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The page goes as a string, and the stored coordinates are sent with every page.
                params.put("page", sent + "");
                params.put("lat", mTools.getSharedVal("lat"));
                params.put("lng", mTools.getSharedVal("lng"));
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, which is why they can change the
        // lists and call notifyDataSetChanged directly.
        mQueue.add(stringRequest);

    }


    /**
     * The lists are created first because the adapters and request callbacks set up here read
     * them.
     */
    private void initView() {
        goodDataList = new ArrayList<>();
        datalist = new ArrayList<>();
        userData = new ArrayList<>();
        marqueeData = new ArrayList<>();
        //下拉刷新自定义控件
        myRefreshLayout = rootView.findViewById(R.id.refresh);
        //设置加载动作
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page is only incremented after the 1.5 s delay, right before the request. Each
                // reply is merged by the page that its request sent.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });
        //设置刷新动作
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page makes loadData request the first page and replace every list.
                page = 1;
                loadData();
            }
        });

        //活动列表适配器
        goodAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // getItem and getItemId below just return the position; getView reads goodDataList
                // directly.
                return goodDataList.size();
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                // Recycled rows are reused, so every view and click listener is rebound here with
                // the current position i.
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity, viewGroup, false);
                }
                ImageView imgView = view.findViewById(R.id.id_cover);
                ImageLoader.getInstance().displayImage(goodDataList.get(i).get("cover"), imgView);
                // Both the cover and the title open the activity detail screen, passing the
                // activity id.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ViewHuodongActivity.class);
                        intent.putExtra("id", goodDataList.get(i).get("id"));
                        startActivity(intent);
                    }
                });
                TextView id_info = view.findViewById(R.id.id_info);
                id_info.setText(goodDataList.get(i).get("title"));
                id_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ViewHuodongActivity.class);
                        intent.putExtra("id", goodDataList.get(i).get("id"));
                        startActivity(intent);
                    }
                });
                //活动地址
                TextView id_address = view.findViewById(R.id.id_address);
                id_address.setText("地址：" + goodDataList.get(i).get("address"));
                return view;
            }
        };

        // Feed adapter. Each row reads the DongtaiModel at the same index in datalist.
        baseAdapter = new BaseAdapter() {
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
            public View getView(final int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_dongtai, viewGroup, false);
                }
                ImageView imageView = view.findViewById(R.id.id_avatar);
                TextView nicknameText = view.findViewById(R.id.id_nickname);
                nicknameText.setText(datalist.get(i).getNickname());
                ImageLoader.getInstance().displayImage(datalist.get(i).getAvatar(), imageView);
                TextView infoText = view.findViewById(R.id.id_info);
                infoText.setText(datalist.get(i).getMsg());
                TextView shijianText = view.findViewById(R.id.id_shijian);
                shijianText.setText(datalist.get(i).getShijian());

                TextView juliText = view.findViewById(R.id.id_juli);
                juliText.setText(datalist.get(i).getJuli());
                TextView address = view.findViewById(R.id.address);
                address.setText(datalist.get(i).getAddress());
                // An address of "未知" hides both distance and address. The else branch must set
                // them visible again, because a recycled row may still carry GONE from an earlier
                // item.
                if (datalist.get(i).getAddress().equals("未知")) {
                    juliText.setVisibility(View.GONE);
                    address.setVisibility(View.GONE);
                } else {
                    juliText.setVisibility(View.VISIBLE);
                    address.setVisibility(View.VISIBLE);
                }

                TextView id_nianling = view.findViewById(R.id.id_nianling);
                // Only "1" shows 男. Any other value, empty included, shows 女.
                String gender = (datalist.get(i).getGender().equals("1")) ? "男" : "女";
                id_nianling.setText(gender + " " + datalist.get(i).getNianling() + "岁");

                MyGridView gridView = view.findViewById(R.id.photobox);
                //根据照片数，设置列数
                switch (datalist.get(i).getPhoto().size()) {
                    case 1:
                        gridView.setNumColumns(1);
                        break;
                    case 2:
                        gridView.setNumColumns(2);
                        break;
                    case 3:
                        gridView.setNumColumns(3);
                        break;
                    default:
                        gridView.setNumColumns(3);
                        break;
                }
                // A new photo adapter is built on each bind from the item's aligned thumb and
                // photo lists.
                DongtaiPhotoAdapter photoAdapter = new DongtaiPhotoAdapter(getActivity(), datalist.get(i).getThumb(), datalist.get(i).getPhoto());
                gridView.setAdapter(photoAdapter);
                // Tapping a photo opens the poster's user center with the same extras as tapping
                // the row.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                        intent.putExtra("id", datalist.get(i).getId());
                        intent.putExtra("avatar", datalist.get(i).getAvatar());
                        intent.putExtra("nickname", datalist.get(i).getNickname());
                        intent.putExtra("userid", datalist.get(i).getUid());
                        startActivity(intent);
                    }
                });

                return view;
            }
        };
        listView = rootView.findViewById(R.id.dongtai_list);
        listView.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
        listView.setDividerHeight(1);
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                Log.i("TAG", "动态pos" + i);
                //位置0是头部视图，不对应任何动态
                if (i < 1 || i > datalist.size()) {
                    return;
                }
                intent.putExtra("id", datalist.get(i - 1).getId());
                intent.putExtra("avatar", datalist.get(i - 1).getAvatar());
                intent.putExtra("nickname", datalist.get(i - 1).getNickname());
                intent.putExtra("userid", datalist.get(i - 1).getUid());
                startActivity(intent);
            }
        });

        // Inflated without a parent, then added above the feed rows, so it scrolls with the list.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_dongtai, null);
        listView.addHeaderView(headerView);

        // Both header lists are looked up inside headerView, not rootView, since they live in the
        // header layout.
        userList = headerView.findViewById(R.id.user_list);
        goodUserList = headerView.findViewById(R.id.good_user_list);
        //活动列表
        goodUserList.setAdapter(goodAdapter);
        goodUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // Check-in user adapter. It reads userData, which is filled only from first-page replies.
        userAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return userData.size();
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
                if (view == null) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_qiandao_user, viewGroup, false);
                }
                ImageView imgView = view.findViewById(R.id.id_cover);
                ImageLoader.getInstance().displayImage(userData.get(i).get("avatar"), imgView);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                        // i is effectively final, so the listener captures the position this cell
                        // was bound to.
                        intent.putExtra("userid", userData.get(i).get("uid"));
                        startActivity(intent);
                    }
                });
                return view;
            }
        };
        //上次签到用户
        userList.setAdapter(userAdapter);
        //跑马灯控件
        simpleMarqueeView = (SimpleMarqueeView) headerView.findViewById(R.id.marquee);
        simpleMarqueeView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, Object data, int position) {
                // startActivity needs an attached fragment. Taps that arrive after detach are
                // ignored.
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), ArticleActivity.class);
                    startActivity(intent);
                }
            }
        });

        TextView id_add_good = headerView.findViewById(R.id.id_add_good);
        id_add_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用户登录判断
                if (mTools.checkLogin()) { //判断是否登录
                    Intent intent = new Intent(getActivity(), HuodongActivity.class);
                    startActivity(intent);
                } else {
                    //没登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sent once per view inflation. The reply must be a top-level JSON array whose objects each
     * carry a "title".
     */
    private void loadMarqueeData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/Announcement/getData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        marqueeData.add(obj.getString("title"));
                    }
                    // A new factory is built from the full title list and then flipping starts. A
                    // parse error skips both, so the marquee stays empty.
                    SimpleMF<String> marqueeFactory = new SimpleMF<>(getActivity());
                    marqueeFactory.setData(marqueeData);
                    simpleMarqueeView.setMarqueeFactory(marqueeFactory);
                    simpleMarqueeView.startFlipping();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failure is silent: no toast is shown and the marquee is left unset.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request sends an empty parameter map, so no page or location goes with it.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        mQueue.add(stringRequest);

    }

}
