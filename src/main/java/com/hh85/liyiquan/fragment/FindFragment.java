/*
 * Shows a menu of entries that each open another activity. The layout is inflated once and kept in
 * rootView, so later onCreateView calls return the same view and its listeners are bound only
 * once. Three of the entries check the login state through AppTools each time they are tapped, and
 * show a short toast instead of navigating when the user is not logged in. The fourth entry opens
 * its screen without any check.
 */
package com.hh85.liyiquan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.SearchActivity;
import com.hh85.liyiquan.activity.find.FindDongtaiActivity;
import com.hh85.liyiquan.activity.find.FindUserActivity;
import com.hh85.liyiquan.activity.yuehui.YuehuiActivity;
import com.hh85.liyiquan.helper.AppTools;

public class FindFragment extends Fragment {

    private View rootView;
    private LinearLayout findDongtai;
    private LinearLayout findLove;
    private LinearLayout findYuan;
    private LinearLayout findYuehui;
    private AppTools mTools;
    private RequestQueue mQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives the view being torn down, so a later onCreateView skips inflation and
        // initView and returns the view already built.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_find, container, false);
            initView();
        }

        return rootView;
    }

    /**
     * Must run after rootView is inflated, because every findViewById goes through it. It also
     * needs the fragment attached, since getActivity() feeds the queue, the AppTools instance and
     * every Intent.
     */
    private void initView() {
        mQueue = Volley.newRequestQueue(getActivity());
        mTools = new AppTools(getActivity());

        findDongtai = (LinearLayout) rootView.findViewById(R.id.find_dongtai);
        findDongtai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin is called at click time rather than once at setup, so a login made
                // after the view was built is picked up on the next tap.
                if(mTools.checkLogin()) {
                    Intent intent = new Intent(getActivity(), FindDongtaiActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录或注册", Toast.LENGTH_SHORT).show();
                }

            }
        });
        findYuan = (LinearLayout) rootView.findViewById(R.id.find_yuan);
        findYuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTools.checkLogin()) {
                    Intent intent = new Intent(getActivity(), FindUserActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录或注册", Toast.LENGTH_SHORT).show();
                }

            }
        });
        findLove = (LinearLayout) rootView.findViewById(R.id.find_love);
        findLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTools.checkLogin()) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录或注册", Toast.LENGTH_SHORT).show();
                }

            }
        });
        findYuehui = (LinearLayout) rootView.findViewById(R.id.find_yuehui);
        findYuehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry has no login check, unlike the three above, so it always opens
                // YuehuiActivity.
                Intent intent = new Intent(getActivity(), YuehuiActivity.class);
                startActivity(intent);
            }
        });
    }

}
