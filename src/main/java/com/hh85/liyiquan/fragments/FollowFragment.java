/*
 * Fetches the signed-in user's followed users and their activity posts from a POST endpoint and
 * shows them in a five-column grid. The load runs each time the page is reported visible to the
 * user. The reply is flattened into datalist, the same list FollowAdapter holds, as string maps
 * whose "type" is "0" for the two header rows, "1" for followed users and "2" for posts. The span
 * lookup lets view type 1 tile five to a row while every other row spans the full width.
 * setUserVisibleHint relies on initView having built datalist and homeAdapter, which happens in
 * the first onCreateView.
 */
package com.hh85.liyiquan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.FollowAdapter;
import com.hh85.liyiquan.utils.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends Fragment {

    /**
     * Kept across view re-creation so onCreateView hands back the same view, with its list and
     * adapter, instead of inflating again.
     */
    private View rootView;
    private AppTools mTools;
    private RequestQueue mQueue;
    private FollowAdapter homeAdapter;
    /**
     * Backing list shared with homeAdapter; it is only cleared and refilled in place, never
     * replaced, so the adapter always sees the current rows after a notify.
     */
    private ArrayList<HashMap<String, String>> datalist;
    private RecyclerView mRecyclerView;
    /**
     * Becomes true the first time the page is shown to the user and then stays true.
     */
    private boolean isShow = false;
    /**
     * Shown only when the server's status is not 1, and hidden again by a successful reply.
     */
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new tools object is made on every view creation. The queue, made once, stops with the
        // fragment. The inflated view, list and adapter are built only once and reused.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        mTools = new AppTools(getActivity());
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_follow, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so requests still queued are not sent once the fragment is
        // destroyed.
        mQueue.stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Clearing before the request empties the grid at once, so the user sees no stale rows
            // while the new reply is awaited.
            datalist.clear();
            homeAdapter.notifyDataSetChanged();
            loadData();
            if (!isShow) {
                isShow = true;
            }
        }
    }

    private void initView() {
        this.emptyText = (TextView) rootView.findViewById(R.id.id_empty);
        this.datalist = new ArrayList<>();
        homeAdapter = new FollowAdapter(getActivity(), datalist);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Five spans per row: a user cell takes one span, so five followed users fit on one row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mRecyclerView.getAdapter().getItemViewType(position);
                // Example: a header at position 0 with view type 0 returns 5 and fills the row;
                // users at positions 1 to 7 with type 1 return 1 each, giving a row of five and a
                // row of two; a post with type 2 returns 5.
                return type != 1 ? 5 : 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(homeAdapter);
    }

    private void loadData() {
        // Sends uid and auth from shared values through getParams as a form body. A reply is
        // expected to carry "status", a "result" array of followed users and a "dongtai" array of
        // posts.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.sample-host.example/follow/index", new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                try {
                    JSONObject responseObject = new JSONObject(responseString);
                    int status = responseObject.getInt("status");
                    // On a status other than 1 the list is left as setUserVisibleHint cleared it
                    // and only the empty text appears.
                    if (status == 1) {
                        // Each reply replaces the rows, so two replies in flight don't add twice.
                        datalist.clear();
                        emptyText.setVisibility(View.GONE);
                        // Rows are added in a fixed order: header, followed users, second header,
                        // posts. For example, 3 users and 2 posts give 7 rows.
                        HashMap<String, String> newUserMap = new HashMap<>();
                        newUserMap.put("title", "我的关注");
                        newUserMap.put("type", "0");
                        datalist.add(newUserMap);
                        // A missing array or field throws JSONException into the catch below,
                        // which skips notifyDataSetChanged, so the rows added so far are not
                        // announced to the adapter.
                        JSONArray guanzhuArray = responseObject.getJSONArray("result");
                        for (int i = 0; i < guanzhuArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject guanzhuObject = guanzhuArray.getJSONObject(i);
                            map.put("type", "1");
                            map.put("userid", guanzhuObject.getString("userid"));//用户id
                            map.put("avatar", guanzhuObject.getString("avatar"));//头像
                            map.put("nickname", guanzhuObject.getString("nickname"));//关注用户的昵称
                            datalist.add(map);
                        }

                        // The second header is added even when the reply has no posts.
                        HashMap<String, String> dongtaiMap = new HashMap<>();
                        dongtaiMap.put("title", "用户动态");
                        dongtaiMap.put("type", "0");
                        datalist.add(dongtaiMap);
                        JSONArray dongtaiArray = responseObject.getJSONArray("dongtai");
                        if (dongtaiArray.length() > 0) {
                            getDongtaiData(dongtaiArray);
                        }
                        homeAdapter.notifyDataSetChanged();
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the user sees no message.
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
                Map<String, String> map = new HashMap<>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * 获取动态数据
     */
    private void getDongtaiData(JSONArray dongArray) {
        // Each post has its own try block, so a malformed entry is dropped whole (its map is added
        // only after every field is read) while the entries after it are still added.
        for (int i = 0; i < dongArray.length(); i++) {
            try {
                HashMap<String, String> dongMap = new HashMap<>();
                JSONObject dongObject = dongArray.getJSONObject(i);
                dongMap.put("type", "2");//动态类型
                dongMap.put("gender",dongObject.getString("gender"));
                dongMap.put("uid", dongObject.getString("uid"));//发布动态的用户id
                dongMap.put("avatar", dongObject.getString("avatar"));//头像
                dongMap.put("nickname", dongObject.getString("nickname"));//昵称
                dongMap.put("msg", dongObject.getString("msg"));//动态内容
                dongMap.put("address", dongObject.getString("address"));//地址
                dongMap.put("shijian", dongObject.getString("shijian"));//发布时间
                dongMap.put("nianling", dongObject.getString("nianling"));//年龄
                datalist.add(dongMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
