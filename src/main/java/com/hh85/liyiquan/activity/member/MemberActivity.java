/*
 * Member profile screen with four tabs: profile, partner requirements, album and latest posts. The
 * tabs are shown in a custom view pager under an indicator, inside a scroll view. The titles in
 * cateData drive both the indicator labels and which fragment getItem creates. The userid extra
 * goes only to the posts fragment. On each page change the pager is asked to reset its height for
 * the selected page.
 */
package com.hh85.liyiquan.activity.member;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.view.IndicatorViewPager;
import com.hh85.liyiquan.view.MyScrollView;
import com.hh85.liyiquan.view.MyViewPager;

public class MemberActivity extends AppCompatActivity {
    private String[] cateData = null;
    private MyViewPager mViewPager=null;
    private IndicatorViewPager indicatorViewPager;
    private FragmentPagerAdapter indicatorAdapter;
    private MyScrollView mMyScrollView;
    /**
     * This default is overwritten by the userid extra in onCreate, which is null when the extra is
     * absent.
     */
    private String userid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member);
        this.cateData=new String[]{"个人资料","择偶要求","个人相册","最新动态"};

        userid=this.getIntent().getStringExtra("userid");

        initView();
    }

    private void initView(){
        mMyScrollView = findViewById(R.id.my_scrollview);
        mMyScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
            }
        });
        mViewPager = findViewById(R.id.id_viewpager);
        indicatorAdapter=new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {

                // Fragments are chosen by matching the title string. Renaming an entry in cateData
                // without updating its case makes getItem return null for that tab.
                switch (cateData[i]){
                    case "个人资料":
                        UserinfoFragment userinfoFragment=new UserinfoFragment();
                        return userinfoFragment;
                    case "最新动态":
                        NewForumFragment shaidanFragment=new NewForumFragment();
                        // Only this tab receives the userid bundle. NewForumFragment reads it
                        // through getArguments and sends it as the uid of its request.
                        Bundle bundle=new Bundle();
                        bundle.putString("userid",userid);
                        shaidanFragment.setArguments(bundle);
                        return shaidanFragment;
                    case "个人相册":
                        PhotoFragment photoFragment=new PhotoFragment();
                        return photoFragment;
                    case "择偶要求":
                        ZeouFragment zeouFragment=new ZeouFragment();
                        return zeouFragment;
                    default:
                        return null;
                }
            }
            @Override
            public int getCount() {
                return cateData.length;
            }

        };

        Log.i("TAG", "菜单数量:"+cateData.length);
        mViewPager.setAdapter(indicatorAdapter);
        indicatorViewPager = findViewById(R.id.indicator);
        indicatorViewPager.setTabItems(cateData);
        // setViewPager ties the indicator to the pager starting at tab 0, which matches
        // setCurrentItem(0) below.
        indicatorViewPager.setViewPager(mViewPager, 0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps one page on each side of the current one. For example, with index 2 selected,
        // indexes 1 and 3 are kept and index 0 may lose its view. The fragments cache rootView, so
        // a returning tab reuses its old view.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(0);
    }
}
