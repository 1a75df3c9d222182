/*
 * Shows a paged list of forum posts for the category given by the "id" argument, fetched from the
 * server with Volley POST requests. Pull-to-refresh sets page back to 1 so the reply replaces the
 * list, while load-more waits 1.5 seconds, increments page and lets the reply append. Each reply
 * is parsed into ForumModel objects in datalist, the list that the inline BaseAdapter reads, and
 * then the adapter is notified. The page field is shared by the listeners, getParams and the reply
 * handlers; it picks both the page requested and whether the reply clears the list and which
 * indicator it stops. Tapping a row opens ViewForumActivity with that post's id.
 */
package com.hh85.liyiquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.forum.ViewForumActivity;
import com.hh85.liyiquan.adapter.PhotoListAdapter;
import com.hh85.liyiquan.helper.AppTools;
import com.hh85.liyiquan.model.ForumModel;
import com.hh85.liyiquan.view.MyGridView;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView; the adapter inflates its rows through it.
     */
    private Activity context;

    private View rootView;
    private String name;
    private String id;
    /**
     * 1-based page number; getParams reads it when the request is sent, and the handlers read it
     * again when the reply arrives.
     */
    private int page = 1;
    private RequestQueue mQueue;
    private AppTools mTools;

    private BaseAdapter mAdapter;
    private MyRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Created in initView, so loadData must not run before initView; the adapter and the reply
     * handler both use this same list.
     */
    private ArrayList<ForumModel> datalist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The queue is created once per fragment instance and reused if the view is created again.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        mTools = new AppTools(context);

        // getArguments() must be non-null here; id is later sent as the "cid" parameter.
        name = getArguments().getString("name");
        id = getArguments().getString("id");

        // The inflated view is kept in a field, so initView and the first load run once per
        // fragment instance; later calls return the same view without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_item, container, false);
            initView();
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue when the fragment is destroyed, so queued requests are not sent after
        // that.
        mQueue.stop();
    }

    private void initView() {
        datalist = new ArrayList<>();

        mRefreshLayout = (MyRefreshLayout) rootView.findViewById(R.id.refresh);
        mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Waits 1500 ms before asking for the next page; for example, page 1 becomes 2 and
                // the reply to that request is appended.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, the reply handler clears datalist before adding rows and
                // stops the refresh spinner.
                page = 1;
                loadData();
            }
        });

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
            // Rows are recycled through convertView, so every field, including the visibility of
            // the top label, is set on each call; otherwise a reused row would keep the previous
            // post's values.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = context.getLayoutInflater().inflate(R.layout.item_forum, parent, false);
                }
                ImageView avatar = (ImageView) convertView.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(position).getAvatar(), avatar);

                TextView nichengView = (TextView) convertView.findViewById(R.id.id_nickname);
                nichengView.setText(datalist.get(position).getNickname());
                Drawable vip;
                // Only "1" gives the VIP medal; any other value, such as "0", gives the grey one.
                if (datalist.get(position).getVip().equals("1")) {
                    vip = getResources().getDrawable(R.mipmap.medal_icons_vip);
                } else {
                    vip = getResources().getDrawable(R.mipmap.medal_icons_vip_hui);
                }
                // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set
                // to the icon's minimum size first or it would have no area to draw in.
                vip.setBounds(0,0, vip.getMinimumWidth(), vip.getMinimumHeight());
                nichengView.setCompoundDrawables(vip, null, null, null);
                nichengView.setCompoundDrawablePadding(4);

                TextView top = (TextView) convertView.findViewById(R.id.top);
                // "1" shows the top label; any other value hides it and frees its space.
                if (datalist.get(position).getTop().equals("1")) {
                    top.setVisibility(View.VISIBLE);
                } else {
                    top.setVisibility(View.GONE);
                }

                TextView address = (TextView) convertView.findViewById(R.id.address);
                address.setText(datalist.get(position).getAddress());

                TextView nianlingView = (TextView) convertView.findViewById(R.id.id_nianling);
                nianlingView.setText(datalist.get(position).getNianling());
                Drawable nan;
                // "1" selects the nan_1 icon, any other value nv_1.
                if (datalist.get(position).getGender().equals("1")) {
                    nan = getResources().getDrawable(R.mipmap.nan_1);
                } else {
                    nan = getResources().getDrawable(R.mipmap.nv_1);
                }
                nan.setBounds(0,0, nan.getMinimumWidth(), nan.getMinimumHeight());
                nianlingView.setCompoundDrawables(nan, null, null, null);
                nianlingView.setCompoundDrawablePadding(4);

                TextView cityView = (TextView) convertView.findViewById(R.id.id_city);
                cityView.setText(datalist.get(position).getCity());

                TextView shijian = (TextView) convertView.findViewById(R.id.id_shijian);
                shijian.setText(datalist.get(position).getShijian());

                TextView info = (TextView) convertView.findViewById(R.id.id_info);
                info.setText(datalist.get(position).getInfo());

                MyGridView photoListView = (MyGridView) convertView.findViewById(R.id.photolist);
                // A fresh PhotoListAdapter is built from this post's thumbnail URL list on every
                // getView call.
                PhotoListAdapter adapter = new PhotoListAdapter(getActivity(), datalist.get(position).getThumb());
                photoListView.setAdapter(adapter);
                datalist.get(position).getId();
                // The photo grid must not swallow clicks meant for the list row
                photoListView.setClickable(false);
                photoListView.setPressed(false);
                photoListView.setEnabled(false);

                TextView hits = (TextView) convertView.findViewById(R.id.id_hits);
                hits.setText(datalist.get(position).getHits());
                TextView comment = (TextView) convertView.findViewById(R.id.id_comment);
                comment.setText(datalist.get(position).getComment());
                TextView juli = (TextView) convertView.findViewById(R.id.id_juli);
                TextView golds = (TextView) convertView.findViewById(R.id.id_golds);
                golds.setText(datalist.get(position).getGolds());
                juli.setText(datalist.get(position).getJuli());

                return convertView;
            }
        };
        mListView = (ListView) rootView.findViewById(R.id.forum_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),ViewForumActivity.class);
                intent.putExtra("id", datalist.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Sends one POST for the current page; the response and error listeners reset whichever
     * indicator matches page at reply time.
     */
    private void loadData() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://api.forum-app.example/index/forum/index",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            int status = result.getInt("status");
                            // Only status 1 changes datalist; any other status leaves the shown
                            // rows as they were and just logs.
                            if (status == 1) {
                                // Clearing inside the success branch means a failed or empty
                                // refresh keeps the old rows on screen.
                                if(page==1){
                                    datalist.clear();
                                }
                                JSONArray list = result.getJSONArray("result");
                                for(int i=0;i<list.length();i++){
                                    ForumModel model = new ForumModel();
                                    JSONObject val = list.getJSONObject(i);
                                    // getString throws JSONException if a key is absent, which
                                    // jumps to the catch block; models added before that stay in
                                    // datalist.
                                    model.setId(val.getString("id"));
                                    model.setAvatar(val.getString("avatar"));
                                    model.setNickname(val.getString("nickname"));
                                    model.setInfo(val.getString("info"));
                                    model.setAddress(val.getString("address"));
                                    model.setUid(val.getString("uid"));
                                    model.setTop(val.getString("top"));
                                    model.setShijian(val.getString("shijian"));
                                    // These four counts get a leading space before display, so a
                                    // value of "12" is stored as " 12".
                                    model.setHits(" " + val.getString("hits"));
                                    model.setComment(" " + val.getString("comment"));
                                    model.setJuli(" " + val.getString("juli"));
                                    model.setGolds(" " + val.getString("golds"));
                                    model.setNianling(val.getString("nianling"));
                                    model.setCity(val.getString("city"));
                                    model.setGender(val.getString("gender"));
                                    model.setVip(val.getString("isvip"));
                                    JSONArray photo = val.getJSONArray("photo");
                                    ArrayList<String> photoList = new ArrayList<>();
                                    // A post with an empty photo array gets an empty thumbnail
                                    // list, so its grid shows nothing.
                                    if (photo.length() > 0) {
                                        for(int j=0;j<photo.length();j++){
                                            photoList.add(photo.getJSONObject(j).getString("thumb"));
                                        }
                                    }
                                    model.setThumb(photoList);

                                    datalist.add(model);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Log.i("TAG", "无数据");
                            }
                            // Page 1 means a refresh, so the pull spinner stops; any later page
                            // means load-more, so the loading footer stops.
                            if (page == 1) {
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mRefreshLayout.setLoading(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (page == 1) {
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mRefreshLayout.setLoading(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (page == 1) {
                            mRefreshLayout.setRefreshing(false);
                        } else {
                            mRefreshLayout.setLoading(false);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cid", id);
                params.put("page", page + "");
                // Latitude and longitude come from values stored earlier through AppTools and are
                // sent with every page request.
                params.put("lat", mTools.getSharedVal("lat"));
                params.put("lng", mTools.getSharedVal("lng"));
                return params;
            }
        };
        mQueue.add(mRequest);
    }
}
