/*
 * Fetches the article categories with a POST request and parses the JSON array reply into two
 * parallel arrays of names and ids. It then builds a view pager whose pages are keyed by the ids
 * and whose tab strip shows the names. The request queue and root view are created once and kept
 * in fields, so the categories are fetched only on the first inflation. The queue is stopped when
 * the fragment is destroyed.
 */
package com.hh85.liyiquan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.TabPageIndicatorAdapter;
import com.hh85.liyiquan.view.IndicatorViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleFragment extends Fragment {

    private View rootView;
    private RequestQueue mQueue;

    private ArrayList<Fragment> list;
    private ViewPager mViewPager;
    private IndicatorViewPager indicatorViewPager;
    private TabPageIndicatorAdapter indicatorAdapter;

    private String[] cateData = null;
    private String[] cateId = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        // When the view is recreated, the same inflated view is returned and loadData is not
        // called again, so the tabs built earlier are kept as they are.
        if (rootView ==null) {
            rootView = inflater.inflate(R.layout.fragment_article, container, false);
            loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still pending are not sent after
        // the fragment is gone.
        mQueue.stop();
    }

    private void loadData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/article/getcate", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray result = new JSONArray(s);
                    // Both arrays are sized from the reply and filled at the same index, so
                    // cateData[i] and cateId[i] describe one category; for example
                    // [{"id":"3","name":"A"}] gives cateData[0]="A" and cateId[0]="3".
                    cateData = new String[result.length()];
                    cateId = new String[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        cateData[i] = item.getString("name");
                        cateId[i] = item.getString("id");
                    }
                    // The pager is built only after the whole response parses; on a request error
                    // (which is shown) or bad JSON it stays unset.
                    initView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The reply can arrive after the fragment has been detached, when getActivity()
                // returns null and no toast can be shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mQueue.add(stringRequest);
    }

    private void initView() {
        mViewPager = rootView.findViewById(R.id.id_viewpager1);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        indicatorAdapter = new TabPageIndicatorAdapter(getChildFragmentManager(), cateId);
        mViewPager.setAdapter(indicatorAdapter);

        indicatorViewPager = rootView.findViewById(R.id.indicator1);
        indicatorViewPager.setTabItems(cateData);
        // The tab strip is tied to the pager and starts on the first tab.
        indicatorViewPager.setViewPager(mViewPager, 0);

    }
}
