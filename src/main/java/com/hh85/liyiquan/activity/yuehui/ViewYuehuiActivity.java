/*
 * Shows the details of one yuehui record, loaded by a Volley POST using the "id" extra from the
 * launching intent. onCreate reads that id, creates the queue and helper, then builds the header
 * and views, including the photo adapter, before calling loadData, because the response writes
 * into those views. On success the response fills the avatar, nickname badges, user info, time,
 * description and address. It also stores the owner's uid for the view-user button, which passes
 * it to HomeActivity. Each photo thumbnail becomes an ImageView appended to photoData, and the
 * PagerAdapter serves those views by position.
 */
package com.hh85.liyiquan.activity.yuehui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.HomeActivity;
import com.hh85.liyiquan.utils.AppTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewYuehuiActivity extends AppCompatActivity {

    /**
     * Filled from the intent in onCreate and sent as the only request parameter.
     */
    private String id = "";
    private RequestQueue mQueue;
    private AppTools mTools;
    private TextView nicknameText, userinfoText, shijianText, infoText, addressText, numberText;
    private ImageView avatarImg;
    private ViewPager mViewPager;
    private RelativeLayout photoBox;
    private Button baomingBtn, viewuserBtn;
    /**
     * Stays empty until a successful response, so tapping the view-user button earlier passes an
     * empty userid.
     */
    private String userid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_view_yuehui);

        id = getIntent().getStringExtra("id");

        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);

        initHeader();
        initView();

        loadData();
    }

    private void loadData() {
        // Only status 1 changes the screen. Other statuses leave the inflated layout untouched,
        // and the error listener below does nothing, so a network failure shows no message.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://api.dating.example/index/yuehui/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    int status = jObject.getInt("status");

                    if (status == 1) {
                        JSONObject data = jObject.getJSONObject("result");
                        ImageLoader.getInstance().displayImage(data.getString("avatar"), avatarImg);
                        nicknameText.setText(data.getString("nickname"));
                        // Kept for the view-user button, which reads it when clicked.
                        userid = data.getString("uid");
                        // An isvip value of 1 shows medal_icons_vip next to the nickname; any
                        // other value shows medal_icons_vip_hui.
                        if (data.getInt("isvip") == 1) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.medal_icons_vip);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
                            nicknameText.setCompoundDrawables(drawable, null, null, null);
                            nicknameText.setCompoundDrawablePadding(4);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.medal_icons_vip_hui);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
                            nicknameText.setCompoundDrawables(drawable, null, null, null);
                            nicknameText.setCompoundDrawablePadding(4);
                        }
                        // A gender of "1" puts nan_1 left of the user info text; any other value
                        // uses nv_1.
                        if (data.getString("gender").equals("1")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.nan_1);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
                            userinfoText.setCompoundDrawables(drawable, null, null, null);
                            userinfoText.setCompoundDrawablePadding(4);
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.nv_1);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
                            userinfoText.setCompoundDrawables(drawable, null, null, null);
                            userinfoText.setCompoundDrawablePadding(4);
                        }
                        // For example, nianling "25", shengao "170" and tizhong "60" produce " 25
                        // 170 60", with a leading space that separates the text from the gender
                        // icon.
                        userinfoText.setText(" " + data.getString("nianling") + " " + data.getString("shengao") + " " + data.getString("tizhong"));
                        shijianText.setText(data.getString("shijian"));
                        infoText.setText(data.getString("info"));
                        // For example, city "A", district "B" and address "C" produce "[A-B]C".
                        addressText.setText("[" + data.getString("city") + "-" + data.getString("district") + "]" + data.getString("address"));
                        JSONArray data1 = data.getJSONArray("photo");
                        // With photos, the count label shows how many there are and each thumb is
                        // loaded into a new FIT_XY ImageView. With an empty array, both the pager
                        // and its surrounding box are hidden instead.
                        if (data1.length() > 0) {
                            numberText.setText("" + data1.length());
                            for (int i = 0; i < data1.length(); i++) {
                                JSONObject d1 = data1.getJSONObject(i);
                                ImageView image = new ImageView(ViewYuehuiActivity.this);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                ImageLoader.getInstance().displayImage(d1.getString("thumb"), image);
                                photoData.add(image);
                            }
                            // The pager only picks up the views appended to photoData after this
                            // notification.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mViewPager.setVisibility(View.GONE);
                            photoBox.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure partway through leaves any fields already set as they are.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                return map;
            }
        };

        mQueue.add(mStringRequest);
    }

    /**
     * Declared here but assigned in initView, which runs before loadData, so the response can
     * notify the adapter.
     */
    private PagerAdapter mAdapter;
    /**
     * Holds one view per photo position; the adapter adds and removes these same instances instead
     * of creating new ones.
     */
    private ArrayList<View> photoData;

    private void initView() {
        photoData = new ArrayList<View>();

        avatarImg = (ImageView) findViewById(R.id.id_avatar);
        nicknameText = (TextView) findViewById(R.id.id_nickname);
        userinfoText = (TextView) findViewById(R.id.id_userinfo);
        shijianText = (TextView) findViewById(R.id.id_shijian);
        infoText = (TextView) findViewById(R.id.id_info);
        addressText = (TextView) findViewById(R.id.id_address);
        numberText = (TextView) findViewById(R.id.id_photo_number);
        mViewPager = (ViewPager) findViewById(R.id.id_photo);
        photoBox = (RelativeLayout) findViewById(R.id.photo_box);

        baomingBtn = (Button) findViewById(R.id.id_baoming);
        // The listener is attached but its body is empty.
        baomingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        viewuserBtn = (Button) findViewById(R.id.id_viewuser);
        viewuserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getBaseContext(), HomeActivity.class);
                it.putExtra("userid", userid);
                startActivity(it);
            }
        });

        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return photoData.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Adds the stored view for this position; destroyItem removes it again before any
                // re-add, so a view never has two parents.
                container.addView(photoData.get(position));
                return photoData.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(photoData.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself, so an identity check is enough to match
                // pages to views.
                return view == object;
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    private void initHeader() {
        LinearLayout back = (LinearLayout) findViewById(R.id.nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView t = (TextView) findViewById(R.id.nav_title);
        t.setText("约会详情");

        // The right-hand header view is labelled and given a click listener with an empty body.
        t = (TextView) findViewById(R.id.nav_right);
        t.setText("分享");
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
