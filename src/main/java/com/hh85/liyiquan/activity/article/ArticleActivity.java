/*
 * Inflates the article layout and wires its shared header: the back button finishes the activity
 * and the title text is set in code, so this activity keeps no state of its own.
 */
package com.hh85.liyiquan.activity.article;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.R;

/**
 * The article section: a header over fragments.ArticleFragment (in the layout).
 */
public class ArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("文章");
    }
}
