/*
 * Shows a paged list of users fetched from a remote endpoint, with pull-to-refresh and load-more.
 * onActivityCreated builds the views and adapter in initView and then requests page 1. Each
 * response is parsed into string maps and appended to datalist, which the adapter reads directly.
 * Each request captures its own page number, so its callbacks know whether to stop the refresh
 * spinner or the load-more indicator. Tapping a row opens UserCenterActivity for that user.
 */
package com.hh85.liyiquan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新注册的会员
 */
public class NewUserFragment extends Fragment {
    /**
     * Inflated once and kept across onCreateView calls, so returning to the fragment reuses the
     * same view tree.
     */
    private View rootView;
    private AppTools mTools;
    private ListView gridView;
    private BaseAdapter mAdapter;
    private MyRefreshLayout myRefreshLayout;

    /**
     * One-based page number sent with the next request; onRefresh resets it to 1 and onLoad
     * increments it.
     */
    private int page = 1;

    /**
     * Backing list for the adapter; each entry maps response field names to their string values.
     */
    private ArrayList<HashMap<String, String>> datalist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mTools is recreated on each onCreateView, while the view is not.
        mTools = new AppTools(getActivity());
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_user, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must run before loadData, because the callbacks use myRefreshLayout, datalist
        // and mAdapter, which initView creates.
        initView();
        loadData();
    }

    private void loadData() {
        // Captures the page at request time. If page changes while the request is pending, for
        // example when onLoad moves it from 2 to 3, the callbacks still judge by 2.
        final int sent = page;
        // The stored uid is sent with every page request.
        String uid = mTools.getSharedVal("uid");
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("uid", uid);

        App.getUrlData("https://api.sample-app.example/user/newuser", new IGetUrlData() {
            @Override
            public void getData(String jsonStr) {
                // A page-1 request comes from the first load or a pull-to-refresh, so it stops the
                // refresh spinner; later pages stop the load-more footer instead.
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }

                try {
                    JSONObject root = new JSONObject(jsonStr);
                    // A missing status throws a JSONException, which the catch below only logs.
                    // Any status other than 1 leaves the list unchanged.
                    int status = root.getInt("status");

                    if (status == 1) {
                        JSONArray result = root.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            HashMap<String, String> item = new HashMap<>();
                            JSONObject data = result.getJSONObject(i);

                            // Every field is read with getString, so one missing key throws and
                            // ends the loop. Items already added stay in datalist, but
                            // notifyDataSetChanged is skipped.
                            item.put("uid", data.getString("uid"));
                            item.put("gender", data.getString("gender")); //1男 2女
                            item.put("nickname", data.getString("nickname"));
                            item.put("avatar", data.getString("avatar"));
                            item.put("city", data.getString("city"));
                            item.put("age", data.getString("age"));
                            item.put("height", data.getString("height"));
                            item.put("weight", data.getString("weight"));
                            item.put("remark", data.getString("remark"));

                            datalist.add(item);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String errInfo) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Rolls page back to the page before the failed request, so the next load-more
                    // asks for the same page again. For example, a failed page 3 sets page to 2,
                    // and onLoad raises it back to 3.
                    page = sent - 1;
                }
                // The callback may arrive after the fragment has detached, when getActivity
                // returns null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, params);
    }

    private void initView() {
        datalist = new ArrayList<>();

        myRefreshLayout = rootView.findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Start again from page 1 with an empty list so the response does not append to
                // old rows. The adapter reads the datalist field on every call, and is told of
                // the new list.
                page = 1;
                datalist = new ArrayList<>();
                mAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The 1500 ms delay elapses before page is raised and the next page is requested.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });

        gridView = rootView.findViewById(R.id.user_list);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the field on each call, so replacing datalist in onRefresh takes effect on
                // the next layout.
                return datalist.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the row's map; the click handler reads datalist
                // by position instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View holderView, ViewGroup parent) {
                // Recycled rows are reused, and every field below is overwritten, so no text from
                // a previous row survives.
                if (holderView == null) {
                    holderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_new_user, parent, false);
                }

                TextView nick = holderView.findViewById(R.id.id_nick);
                nick.setText(datalist.get(position).get("nickname"));

                ImageView photo = holderView.findViewById(R.id.id_avatar);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(datalist.get(position).get("avatar"), photo);

                TextView gender = holderView.findViewById(R.id.id_gender);
                String gendertxt = datalist.get(position).get("gender");
                // Only "1" gives the first label; any other value, including "2", gives the
                // second.
                if (gendertxt.equals("1")) {
                    gender.setText("帅哥 .");
                } else {
                    gender.setText("美女 .");
                }

                TextView age = holderView.findViewById(R.id.id_age);
                // Age and height get unit suffixes appended to the raw strings as the server sent
                // them.
                age.setText(datalist.get(position).get("age") + "岁  .");

                TextView height = holderView.findViewById(R.id.id_height);
                height.setText(datalist.get(position).get("height") + "cm");

                TextView city = holderView.findViewById(R.id.id_city);
                city.setText(datalist.get(position).get("city"));

                TextView remark = holderView.findViewById(R.id.id_remark);
                remark.setText(datalist.get(position).get("remark"));

                return holderView;
            }
        };

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                // The uid and nickname of the tapped position are passed as extras.
                intent.putExtra("userid", datalist.get(position).get("uid"));
                intent.putExtra("nickname", datalist.get(position).get("nickname"));
                startActivity(intent);
            }
        });
    }
}
