/*
 * Builds a tabbed forum screen: one child ItemFragment per category, paged by a ViewPager with an
 * IndicatorViewPager tab strip above it. Tapping the publish text sends users who are not logged
 * in to RegActivity. Logged-in users trigger a POST that checks their verification status on the
 * server. A status of 1 opens AddForumActivity for a result; any other status shows a dialog
 * linking to RenzhengActivity. When AddForumActivity returns RESULT_OK, the pager adapter is
 * notified of a data change.
 */
package com.hh85.liyiquan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.RegActivity;
import com.hh85.liyiquan.activity.forum.AddForumActivity;
import com.hh85.liyiquan.activity.user.RenzhengActivity;
import com.hh85.liyiquan.adapter.IndicatorAdapter;
import com.hh85.liyiquan.helper.AppTools;
import com.hh85.liyiquan.view.IndicatorViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumFragment extends Fragment {

    private View rootView;
    private ViewPager mViewPager;
    private IndicatorViewPager indicatorViewPager;
    private IndicatorAdapter indicatorAdapter;
    private ArrayList<Fragment> list;
    private TextView publishText;
    private AppTools mTools;
    private RequestQueue mQueue;

    private static final int REQUEST_ADD_FORUM = 1;

    /**
     * cateData and cateId are parallel arrays, so title i goes with id i; for example, index 0
     * pairs the first title with "new". initView loops over cateData.length and indexes cateId, so
     * a title without a matching id would throw ArrayIndexOutOfBoundsException.
     */
    private String[] cateData =
            {"最新帖子", "同城征婚", "职场烦恼", "情感生活", "生活琐事", "社会动态"};


    private String[] cateId = {"new", "5", "1", "2", "3", "4"};
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ForumFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ForumFragment.
     */
    public static ForumFragment newInstance(String param1, String param2) {
        ForumFragment fragment = new ForumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the public constructor rather than
        // newInstance, and then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mTools = new AppTools(getActivity());
        // These lines run on every onCreateView, before the rootView check. mTools is therefore
        // replaced each time; the queue is made once and stops with the fragment, and initView
        // runs only once.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_forum, container, false);
            initView();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in onCreateView, so its dispatcher threads end with the
        // fragment.
        mQueue.stop();
    }

    private void initView() {
        list = new ArrayList<>();
        for(int i = 0; i < cateData.length; i ++) {
            // Each page gets its category through arguments under the keys "id" and "name", taken
            // from the same index of both arrays.
            ItemFragment itemFragment = new ItemFragment();

            Bundle bundle = new Bundle();
            bundle.putString("id", cateId[i]);
            bundle.putString("name", cateData[i]);
            itemFragment.setArguments(bundle);

            list.add(itemFragment);
        }
        mViewPager = (ViewPager) rootView.findViewById(R.id.id_viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not in the activity.
        indicatorAdapter = new IndicatorAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(indicatorAdapter);
        indicatorViewPager = (IndicatorViewPager) rootView.findViewById(R.id.indicator);
        // Tab labels come from the same cateData array that built the page list, so tab i lines up
        // with page i.
        indicatorViewPager.setTabItems(cateData);
        indicatorViewPager.setViewPager(mViewPager, 0);
        publishText = (TextView) rootView.findViewById(R.id.id_publish);
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in goes to the server-side verification check; otherwise the user is sent
                // to registration, not shown a toast.
                if(mTools.checkLogin()) {
                    checkRengzhen();
                } else {
                    Intent intent = new Intent(getActivity(), RegActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void checkRengzhen() {
        // Sent as a form POST; Volley calls getParams when it builds the body, so uid and auth are
        // read from shared values at send time, not when the request is created.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://api.app.example/index/renzheng/check",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only a status of exactly 1 allows posting. Any other value shows the
                            // dialog, and a missing or non-numeric "status" throws JSONException,
                            // which is only printed, so nothing appears on screen.
                            if(jsonObject.getInt("status") == 1) {
                                Intent intent = new Intent(getActivity(), AddForumActivity.class);
                                // Started from the fragment rather than the activity, so the
                                // result comes back to this fragment's onActivityResult with
                                // REQUEST_ADD_FORUM.
                                startActivityForResult(intent, REQUEST_ADD_FORUM);
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                dialog.setMessage("您还没有实名认证无法发帖");
                                dialog.setNegativeButton("立即认证", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), RenzhengActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                // A null listener on the close button just dismisses the dialog.
                                dialog.setPositiveButton("关闭", null);
                                dialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uid", mTools.getSharedVal("uid"));
                params.put("auth", mTools.getSharedVal("auth"));

                return params;
            }
        };
        mQueue.add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the publish screen is handled; a cancelled publish leaves
        // the pages untouched.
        if(requestCode == REQUEST_ADD_FORUM) {
            if(resultCode == getActivity().RESULT_OK) {
                // indicatorAdapter exists here because publishing is only reachable from the
                // listener that initView sets up.
                indicatorAdapter.notifyDataSetChanged();
            }
        }
    }

}
