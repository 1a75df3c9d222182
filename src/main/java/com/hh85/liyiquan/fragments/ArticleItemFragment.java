/*
 * Shows a paged list of articles for the category id passed in the arguments under "cid", with
 * pull-to-refresh and load-more. Each loadData call posts the cid and a page number. Page 1
 * replaces the list, and any other page appends to it. Refresh resets the page to 1, while
 * load-more increments it after a delay. If a later page fails, the page number is rolled back so
 * the next load-more asks for it again. Tapping a row opens ViewArticleActivity with that row's
 * id.
 */
package com.hh85.liyiquan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.article.ViewArticleActivity;
import com.hh85.liyiquan.adapter.ArticleAdapter;
import com.hh85.liyiquan.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleItemFragment extends Fragment {
    private MyRefreshLayout mRefreshLayout;
    private ArrayList<HashMap<String, String>> datalist;
    private ArticleAdapter mAdapter;
    private ListView mListView;
    private RequestQueue mQueue;
    private String cid = "";
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh list is made on each view creation, and initView binds the new adapter to this
        // same list instance.
        datalist = new ArrayList<HashMap<String, String>>();
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        // The fragment must be created with an arguments bundle; if getArguments() returns null,
        // this line throws.
        cid = getArguments().getString("cid");
        View rootView = inflater.inflate(R.layout.fragment_item, container, false);
        // initView has to run before loadData because the request callbacks use mAdapter and
        // mRefreshLayout.
        initView(rootView);
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void loadData() {
        // The page number is captured when the request is sent. The callbacks and getParams all
        // use this copy, so a later change to page cannot alter which branch handles this reply.
        final int sent = page;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/article/getlist", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A first-page reply clears the old rows and stops the refresh spinner, while a
                // later page only stops the load-more indicator.
                if (sent == 1) {
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);
                } else {
                    mRefreshLayout.setLoading(false);
                }
                try {
                    JSONObject result = new JSONObject(s);
                    // Rows are added only when status is 1; otherwise the list keeps its current
                    // rows, which are none after a first-page reply.
                    if(result.getInt("status")==1) {
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            HashMap<String, String> dataItem = new HashMap<String, String>();
                            JSONObject item = data.getJSONObject(i);
                            // Each row is stored as a map of strings under fixed keys, and the
                            // adapter and click handler read these keys.
                            dataItem.put("id", item.getString("id"));
                            dataItem.put("title", item.getString("title"));
                            dataItem.put("info", item.getString("info"));
                            dataItem.put("hits", item.getString("hits"));
                            dataItem.put("cate", item.getString("cate"));
                            dataItem.put("top", item.getString("top"));
                            datalist.add(dataItem);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (sent == 1) {
                    mRefreshLayout.setRefreshing(false);
                } else {
                    mRefreshLayout.setLoading(false);
                    // Rolling back keeps the count in step, for example: page 3 fails, page is set
                    // to 2, and the next load-more raises it to 3 again.
                    page = sent - 1;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request is sent as form parameters, for example cid=5 and page=2.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cid", cid);
                map.put("page", sent + "");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }
        });
        mRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is incremented inside the delayed task, so it changes only when the
                // request is about to be sent, 1500 ms after the load is triggered.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = page + 1;
                        loadData();
                    }
                }, 1500);
            }
        });
        mListView = rootView.findViewById(R.id.forum_list);
        mAdapter = new ArticleAdapter(getActivity(), datalist);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ViewArticleActivity.class);
                // The click position indexes datalist directly, so list position i maps to row i
                // of the data.
                intent.putExtra("id", datalist.get(i).get("id"));
                startActivity(intent);
            }
        });
    }
}
