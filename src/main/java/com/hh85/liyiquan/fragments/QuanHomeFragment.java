/*
 * Hosts three tabbed pages in a ViewPager: the latest posts (QuanFragment), a photo list and an
 * article list, each paired by index with a tab title. Tapping a tab selects its page, and paging
 * moves the TabView indicator and highlighted position. Everything is built once, when rootView is
 * first inflated.
 */
package com.hh85.liyiquan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.R;
import com.hh85.tabview.IClickMenu;
import com.hh85.tabview.TabView;

import java.util.ArrayList;

public class QuanHomeFragment extends Fragment {
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> arrayList;
    private TabView tabview;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its pager are built only on the first call. Later calls return the same
        // view, so the page fragments are not recreated.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_quan_home, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The titles and fragments are matched by index. getCount uses the title count, so the two
     * lists must stay the same length, or getItem will go past the end of fragments.
     */
    private void initView() {
        arrayList = new ArrayList<>();
        arrayList.add("最新");
        arrayList.add("照片");
        arrayList.add("文章");
        fragments = new ArrayList<>();
        fragments.add(new QuanFragment());
        fragments.add(new PhotoListFragment());
        fragments.add(new ArticleFragment());
        tabview = (TabView) rootView.findViewById(R.id.quan_menu);
        tabview.setTabMenuText(arrayList);
        tabview.setPos(0);
        // The listener runs only on a later tap, by which time viewPager has been assigned below.
        tabview.setOnClickMenuLisner(new IClickMenu() {
            @Override
            public void clickMenu(int i) {
                viewPager.setCurrentItem(i);
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.quan_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return arrayList.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Passes the page index and scroll offset to the tab view, so its indicator
                // follows the swipe.
                tabview.scroll(i,v);
            }

            @Override
            public void onPageSelected(int i) {
                tabview.setPos(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
