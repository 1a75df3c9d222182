/*
 * Partner-requirements tab fragment that inflates fragment_zeou only once, keeps it in rootView
 * and returns that same view on later calls.
 */
package com.hh85.liyiquan.activity.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hh85.liyiquan.R;

public class ZeouFragment extends Fragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Skipping inflation keeps the first view, so its state survives the pager detaching this
        // tab.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_zeou,container,false);
        }
        return rootView;
    }
}
