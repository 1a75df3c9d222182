/*
 * Builds the home screen as a swipeable pager of five child fragments with a tab indicator above
 * it. Tab labels come from cateData and pages from the list built in initView, matched by index.
 * The view and pages are built on the first onCreateView only and reused after that.
 */
package com.hh85.liyiquan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.IndicatorAdapter;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.IndicatorViewPager;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private View rootView;
    private ArrayList<Fragment> list;
    private ViewPager mViewPager;
    private IndicatorAdapter indicatorAdapter;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Labels pair with pages by index: index 0 is the follow page, index 4 the photo list.
     */
    private String cateData[] = {"关注", "新人", "最新动态", "同城", "相册"};
    private AppTools mTools;
    private RequestQueue mQueue;
    private static final int REQUEST_CODE_PICK_CITY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tools, queue, view and pages are all made together once; later calls return the cached
        // view.
        if (rootView == null) {
            mTools = new AppTools(getActivity());
            mQueue = Volley.newRequestQueue(getActivity());
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initView();
        }
        return rootView;
    }

    private void initView() {
        list = new ArrayList<>();
        // The order of these adds must stay in step with cateData, or tabs will label the wrong
        // pages.
        list.add(new FollowFragment());
        list.add(new NewUserFragment());
        list.add(new DongtaiFragment());
        list.add(new NearFragment());
        list.add(new PhotoListFragment());
        mViewPager = (ViewPager) rootView.findViewById(R.id.id_viewpager);
        // The child fragment manager keeps the pages nested under this fragment's lifecycle.
        indicatorAdapter = new IndicatorAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(indicatorAdapter);
        indicatorViewPager = (IndicatorViewPager) rootView.findViewById(R.id.indicator);
        indicatorViewPager.setTabItems(cateData);
        indicatorViewPager.setViewPager(mViewPager, 1);
    }
}
