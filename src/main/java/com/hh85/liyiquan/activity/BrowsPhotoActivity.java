/*
 * Builds one ImageView per photo address, each loaded asynchronously by the shared ImageLoader and
 * closing the screen on tap, then hands the list to ImageSideAdapter on a ViewPager and jumps to
 * the starting page.
 */
package com.hh85.liyiquan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.ImageSideAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen photos of the extra "photos", starting at the extra "index"; a tap closes it.
 */
public class BrowsPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brows_photo);
        ArrayList<View> views = new ArrayList<>();
        // The caller must supply the photos list; the loop iterates it directly.
        for (String photo : getIntent().getStringArrayListExtra("photos")) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageLoader.getInstance().displayImage(photo, imageView);
            views.add(imageView);
        }
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImageSideAdapter(this, views));
        // The index arrives as a string extra and is parsed here, so the caller must send digits:
        // "2" opens the third photo, and a non-numeric value throws NumberFormatException.
        viewPager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("index")));
    }
}
