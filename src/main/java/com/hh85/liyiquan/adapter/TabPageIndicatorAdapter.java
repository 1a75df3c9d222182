/*
 * Supplies one ArticleItemFragment per category id for a tabbed ViewPager, passing each fragment
 * its id under the argument key cid.
 */
package com.hh85.liyiquan.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.hh85.liyiquan.fragments.ArticleItemFragment;

public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

    private String[] id;

    public TabPageIndicatorAdapter(FragmentManager fm,String[] id) {
        super(fm);
        this.id=id;
    }

    @Override
    public Fragment getItem(int i) {

        // A new fragment is built on each call. FragmentPagerAdapter calls getItem only when its
        // FragmentManager holds no fragment for that page yet.
        Fragment fragment = new ArticleItemFragment();
        Bundle args = new Bundle();
        args.putString("cid", this.id[i]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count equals the id array's length, so an empty array gives no pages.
        return id.length;
    }

}
