/*
 * Shows a paged grid of shared photos, each with the poster's avatar, nickname and city, fetched
 * from a remote endpoint. onCreateView builds the views in initView and requests page 1. Responses
 * are parsed into string maps and appended to datalist, which the adapter reads directly. Later
 * pages are requested, after a 1500 ms delay, either through the refresh layout's load listener or
 * when the grid's scroll settles on its last item. Tapping a cell opens UserCenterActivity for its
 * poster.
 */
package com.hh85.liyiquan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
 * 晒图
 */
public class PhotoListFragment extends Fragment {
    private View rootView;
    private GridView gridView;
    private BaseAdapter mAdapter;
    private MyRefreshLayout myRefreshLayout;
    private AppTools mTools;
    /**
     * One-based page to request next; raised before each later request and lowered again if that
     * request fails.
     */
    private int page = 1;
    /**
     * Set by the scroll listener when it schedules a request and cleared by both callbacks, so
     * further scroll-end events are ignored until a response or error arrives.
     */
    private boolean loading = false;

    private ArrayList<HashMap<String, String>> datalist;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, but initView and loadData run on every onCreateView.
        // Each recreation starts a new empty list and requests page 1 again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photolist, container, false);
        }

        // The load listener uses mTools to show and hide a progress dialog.
        mTools = new AppTools(getActivity());
        // Reset to 1 because initView is about to replace datalist with an empty list.
        page = 1;
        initView();
        loadData();

        return rootView;
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        // Only the page number is sent; unlike the user list, no uid goes with it.
        params.put("page", page + "");

        App.getUrlData("https://api.sample-app.example/photo/index", new IGetUrlData() {
            @Override
            public void getData(String jsonStr) {
                Log.i("TAG", jsonStr);
                // Cleared before parsing, so even a malformed response lets the next scroll-end
                // event trigger a request.
                loading = false;

                try {
                    JSONObject root = new JSONObject(jsonStr);
                    int status = root.getInt("status");

                    // A status other than 1 leaves the grid unchanged. A missing status or field
                    // throws, and the exception is only logged.
                    if (status == 1) {
                        JSONArray result = root.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            HashMap<String, String> item = new HashMap<>();
                            JSONObject data = result.getJSONObject(i);

                            item.put("uid", data.getString("uid"));
                            item.put("cover", data.getString("cover"));
                            item.put("avatar", data.getString("avatar"));
                            item.put("nickname", data.getString("nickname"));
                            item.put("city", data.getString("city"));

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
                loading = false;
                // Undoes the increment made before the request, so the next attempt asks for the
                // same page; a failed page 4 brings page back to 3.
                page--;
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
                // Pull-to-refresh here only stops the spinner; no data is reloaded.
                myRefreshLayout.setRefreshing(false);
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.d("TAG", "滑动到底部");
                // The dialog is shown now and hidden 1500 ms later, right after loadData returns,
                // rather than when the response arrives.
                mTools.showProgress("提示", "数据加载中");
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page += 1;
                        loadData();
                        mTools.hideProgress();
                    }
                }, 1500);
            }
        });

        gridView = rootView.findViewById(R.id.photolist);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Read on each call, so the grid shows whatever list initView last created.
                return datalist.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position, not the row map; the click listener reads datalist by
                // position.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View holderView, ViewGroup parent) {

                if (holderView == null) {
                    holderView = LayoutInflater.from(getActivity()).inflate(R.layout.holder_photo, parent, false);
                }

                ImageView cover = holderView.findViewById(R.id.id_photo);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(datalist.get(position).get("cover"), cover);

                ImageView avatar = holderView.findViewById(R.id.id_avatar);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .displayImage(datalist.get(position).get("avatar"), avatar);

                TextView nick = holderView.findViewById(R.id.id_nick);
                nick.setText(datalist.get(position).get("nickname"));

                TextView city = holderView.findViewById(R.id.id_city);
                // A recycled cell may have had its city hidden, so the other branch sets the view
                // VISIBLE again as well as setting the text.
                if (datalist.get(position).get("city").isEmpty()) {
                    city.setVisibility(View.GONE);
                } else {
                    city.setVisibility(View.VISIBLE);
                    city.setText(datalist.get(position).get("city"));
                }

                return holderView;
            }
        };

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                // Only the uid is passed; no nickname extra is sent from this screen.
                intent.putExtra("userid", datalist.get(position).get("uid"));
                startActivity(intent);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Triggers only when scrolling stops with the last item showing; with 20 items,
                // getLastVisiblePosition() must be 19. With an empty grid, both sides are -1, so a
                // settled scroll also counts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    Log.d("TAG", "滑动到底部");

                    if (!loading) {
                        loading = true;
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page is raised only when the delayed task runs, so it
                                // matches the request that loadData sends right after.
                                page += 1;
                                loadData();
                            }
                        }, 1500);
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }
}
