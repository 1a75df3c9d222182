/*
 * Shows the main feed screen: a list of nearby forum posts, a grid of categories, a grid of talk
 * topics, a banner image taken from the feed response, and a separately loaded banner ad.
 * onActivityCreated first builds the views, adapters and empty lists in initView, then starts
 * loadData (a Volley POST that fills the posts, categories and banner image) and loadTalkData
 * (which fills the topics), then creates and loads the ad banner. The network callbacks append to
 * the lists and notify their adapters, so initView must run before either request starts. While
 * the scroll view moves, onScroll moves a tab header into a fixed top container and back again.
 */
package com.hh85.liyiquan.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.LoginActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.WebActivity;
import com.hh85.liyiquan.activity.forum.AddForumActivity;
import com.hh85.liyiquan.activity.forum.ForumListActivity;
import com.hh85.liyiquan.activity.forum.TalkListActivity;
import com.hh85.liyiquan.activity.forum.ViewForumActivity;
import com.hh85.liyiquan.activity.forum.ViewTalkActivity;
import com.hh85.liyiquan.adapter.TalkAdapter;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.model.ForumModel;
import com.hh85.liyiquan.model.TalkModel;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyGridView;
import com.hh85.liyiquan.view.MyScrollView;
import com.hh85.roundimageview.MainView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanFragment extends Fragment implements MyScrollView.OnScrollListener {
    private View rootView;
    private ListView mlistView;
    private ArrayList<ForumModel> datalist;
    private RequestQueue mQueue;
    private ImageView adView;
    private LinearLayout mTabViewLayout;
    private LinearLayout mTopTabViewLayout;
    private LinearLayout mTopView;
    private TextView addForumText;
    private AppTools mTools;
    private GridView tagListView;
    private ArrayList<TalkModel> talkDataList;
    private TalkAdapter talkAdapter;
    private TextView moreTalk;

    private ArrayList<HashMap<String, String>> quanData;
    private BaseAdapter quanAdapter;
    private BaseAdapter mAdapter;
    private MyGridView quanList;

    /**
     * Holds the ad banner view; getBanner adds each new banner here and removes the old one, so it
     * must be found in initView before getBanner runs.
     */
    RelativeLayout bannerContainer;
    /**
     * The ad banner currently in bannerContainer; null until getBanner runs for the first time.
     */
    UnifiedBannerView bv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        mTools = new AppTools(getActivity());
        // The inflated view is kept in a field, so when the fragment's view is recreated the same
        // tree, with its filled lists, is returned instead of inflating again. mTools is still
        // rebuilt on every call; the queue is made once and stops with the fragment.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_quan, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();
        loadTalkData();
        getBanner().loadAD();
    }

    /**
     * Makes a new ad banner view and adds it to bannerContainer. Any earlier banner is removed and
     * destroyed first, so repeated calls leave exactly one banner in the container. The caller
     * must call loadAD on the result to request an ad.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            this.bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }

        this.bv = new UnifiedBannerView(getActivity(), "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
        // The size comes from getUnifiedBannerLayoutParams, so the banner spans the full screen
        // width at a fixed aspect ratio.
        this.bannerContainer.addView(this.bv, this.getUnifiedBannerLayoutParams());

        bv.setDownloadConfirmListener(new DownloadConfirmListener() {
            @Override
            public void onDownloadConfirm(Activity activity, int i, String s, final DownloadConfirmCallBack downloadConfirmCallBack) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定要下载广告中的app吗？");
                builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadConfirmCallBack.onConfirm();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadConfirmCallBack.onCancel();
                    }
                });
                builder.show();
            }
        });
        return this.bv;
    }

    /**
     * Sizes the banner at the full screen width with a height of width / 6.4, rounded. For
     * example, a 1080 px wide screen gives 1080 / 6.4 = 168.75, which rounds to a height of 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * Requests the topic list with no parameters. On a response with status 1, each entry's id and
     * title becomes a TalkModel that is appended to talkDataList, and then talkAdapter is
     * refreshed. A missing key stops the parse at that entry, so the earlier entries have already
     * been added but the adapter is not notified. Errors are ignored.
     */
    private void loadTalkData() {
        Map<String, String> params = new HashMap<>();
        App.getUrlData("https://app.forum-service.example/talk/getlist", new IGetUrlData() {
            @Override
            public void getData(String result) {
                try {
                    JSONObject jsonData = new JSONObject(result);
                    if (jsonData.getInt("status") == 1) {
                        JSONArray dataList = jsonData.getJSONArray("result");
                        for (int i = 0; i < dataList.length(); i++) {
                            TalkModel talkModel = new TalkModel();
                            JSONObject obj = dataList.getJSONObject(i);
                            Log.i("TAG","话题ID"+obj.getString("id"));
                            talkModel.setId(obj.getString("id"));
                            talkModel.setTitle(obj.getString("title"));
                            talkDataList.add(talkModel);
                        }
                        talkAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String error) {

            }
        },params);
    }

    private void loadData() {
        // POSTs the category id "new" and the saved lat/lng values (see getParams) to the forum
        // index. A single response carries three parts (posts, categories and the banner image),
        // and they are handled in that order.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.forum-service.example/forum/index",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonData = new JSONObject(response);
                            // Only status 1 is processed; any other status leaves every list and
                            // the banner image untouched.
                            if (jsonData.getInt("status") == 1) {
                                //帖子数据
                                JSONArray dataList = jsonData.getJSONArray("result");
                                for (int i = 0; i < dataList.length(); i++) {
                                    JSONObject obj = dataList.getJSONObject(i);
                                    ForumModel forum = new ForumModel();
                                    forum.setId(obj.getString("id"));
                                    forum.setNickname(obj.getString("nickname"));
                                    forum.setAvatar(obj.getString("avatar"));
                                    forum.setShijian(obj.getString("shijian"));
                                    forum.setZan(obj.getString("zan"));
                                    forum.setInfo(obj.getString("info"));
                                    forum.setJuli(obj.getString("juli"));
                                    forum.setCity(obj.getString("city"));
                                    forum.setDistrict(obj.getString("district"));
                                    forum.setComment(obj.getString("comment"));
                                    forum.setHits(obj.getString("hits"));
                                    forum.setCate(obj.getString("cate"));
                                    forum.setGender(obj.getString("gender"));
                                    forum.setNianling(obj.getString("nianling"));
                                    ArrayList<String> images = new ArrayList<>();
                                    // Only each photo object's "thumb" URL is kept, in order. The
                                    // list adapter uses the size of this list to choose the
                                    // thumbnail layout.
                                    JSONArray itemArray = obj.getJSONArray("photo");
                                    for (int j = 0; j < itemArray.length(); j++) {
                                        JSONObject image = itemArray.getJSONObject(j);
                                        images.add(image.getString("thumb"));
                                    }
                                    forum.setPhoto(images);
                                    datalist.add(forum);
                                }
                                // The posts are shown before the categories are parsed, so a
                                // JSONException in the "cate" or "banner" parts leaves the posts
                                // visible but the category grid and banner image empty.
                                mAdapter.notifyDataSetChanged();
                                //分类数据
                                JSONArray cateArray = jsonData.getJSONArray("cate");
                                for (int j = 0; j < cateArray.length(); j++) {
                                    HashMap<String, String> cateModel = new HashMap<>();
                                    JSONObject cateObj = cateArray.getJSONObject(j);
                                    cateModel.put("name", cateObj.getString("name"));
                                    cateModel.put("id", cateObj.getString("id"));
                                    quanData.add(cateModel);
                                }
                                quanAdapter.notifyDataSetChanged();
                                // The banner object is declared final so the click listener below
                                // can read its "url" when tapped. If "url" is missing, WebActivity
                                // still starts, just without that extra.
                                final JSONObject bannerData = jsonData.getJSONObject("banner");//广告
                                ImageLoader.getInstance().displayImage(bannerData.getString("photo"), adView);
                                adView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        try {
                                            intent.putExtra("url", bannerData.getString("url"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cid", "new");
                params.put("lat", mTools.getSharedVal("lat"));
                params.put("lng", mTools.getSharedVal("lng"));
                return params;
            }
        };
        mQueue.add(stringRequest);
    }


    /**
     * Finds the views and wires up the three collections: the post list (datalist and mAdapter),
     * the category grid (quanData and quanAdapter) and the topic grid (talkDataList and
     * talkAdapter). Each collection starts empty and is filled later by the load methods. It also
     * registers this fragment as the scroll listener that drives onScroll.
     */
    private void initView() {
        bannerContainer = (RelativeLayout) rootView.findViewById(R.id.id_banner);
        MyScrollView myScrollView = rootView.findViewById(R.id.my_scrollview);
        mTabViewLayout = (LinearLayout) rootView.findViewById(R.id.ll_tabView);
        mTopTabViewLayout = (LinearLayout) rootView.findViewById(R.id.ll_tabTopView);
        mTopView = (LinearLayout) rootView.findViewById(R.id.tv_topView);
        myScrollView.setOnScrollListener(this);
        adView = (ImageView) rootView.findViewById(R.id.ad_view);
        datalist = new ArrayList<>();
        mlistView = (ListView) rootView.findViewById(R.id.listview);
        // Each row reads its data by position from datalist. A recycled row keeps its earlier
        // children, so photolist is cleared before the thumbnails are added again.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null){
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_forum,viewGroup,false);
                }
                ImageView avatarView = (ImageView) view.findViewById(R.id.id_avatar);
                //显示头像
                ImageLoader.getInstance().displayImage(datalist.get(i).getAvatar(), avatarView);

                TextView nickname = (TextView) view.findViewById(R.id.id_nickname);
                nickname.setText(datalist.get(i).getNickname());
                TextView zan = (TextView) view.findViewById(R.id.id_zan);
                zan.setText(datalist.get(i).getZan());
                TextView info = (TextView) view.findViewById(R.id.id_info);
                info.setText(datalist.get(i).getInfo());
                LinearLayout photolist = (LinearLayout) view.findViewById(R.id.photolist);
                photolist.removeAllViews();
                ArrayList<String> photo = datalist.get(i).getPhoto();
                // The screen width in pixels sets the thumbnail widths below.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                for (int j = 0; j < photo.size(); j++) {
                    String photoUrl = photo.get(j);
                    MainView imageView = new MainView(getActivity());
                    LinearLayout.LayoutParams layoutParams = null;

                    // The thumbnail size depends on how many photos the post has. One photo is
                    // shown at 400x400. Two photos are each (width/2 - 50) x 300 with a 10 px
                    // right margin, so on a 1080 px screen each is 490 px wide. Three or more
                    // photos are each (width/3 - 18) x 200, which is 342 px wide on the same
                    // screen.
                    switch (photo.size()) {
                        case 0:
                            break;
                        case 1:
                            layoutParams = new LinearLayout.LayoutParams(400, 400);
                            break;
                        case 2:
                            layoutParams = new LinearLayout.LayoutParams(width/2-50,300);
                            layoutParams.setMargins(0, 0, 10, 0);
                            break;
                        default:
                            layoutParams = new LinearLayout.LayoutParams(width / 3 - 18, 200);
                            layoutParams.setMargins(0, 0, 10, 0);
                            break;
                    }

                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(photoUrl, imageView);
                    photolist.addView(imageView);
                }
                TextView juli = (TextView) view.findViewById(R.id.id_juli);
                TextView address = (TextView) view.findViewById(R.id.id_address);
                juli.setText(datalist.get(i).getJuli());
                address.setText(datalist.get(i).getCity()+" "+datalist.get(i).getDistrict());
                ((TextView) view.findViewById(R.id.id_comment)).setText(" "+datalist.get(i).getComment());
                ((TextView) view.findViewById(R.id.id_hits)).setText(" "+datalist.get(i).getHits());
                ((TextView) view.findViewById(R.id.id_cate)).setText(datalist.get(i).getCate());
                TextView nianLing = (TextView) view.findViewById(R.id.id_nianling);
                ImageView gender = (ImageView) view.findViewById(R.id.id_gender);
                // The value "1" selects the male icon; any other value, including an empty one,
                // selects the female icon.
                if (datalist.get(i).getGender().equals("1")){
                    gender.setImageResource(R.mipmap.male);
                } else {
                    gender.setImageResource(R.mipmap.female);
                }
                nianLing.setText(datalist.get(i).getNianling());
                return view;
            }
        };
        mlistView.setAdapter(mAdapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ViewForumActivity.class);
                // The clicked position indexes datalist directly, and the post's id is passed to
                // ViewForumActivity as "id".
                intent.putExtra("id", datalist.get(i).getId());
                startActivity(intent);
            }
        });


        quanData = new ArrayList<>();
        // Each grid cell shows only the category name. The name and the id stored in the same map
        // are both passed on click to ForumListActivity.
        quanAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return quanData.size();
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null){
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_cate,viewGroup,false);
                }
                TextView itemName = (TextView) view.findViewById(R.id.id_name);
                itemName.setText(quanData.get(i).get("name"));
                return view;
            }
        };
        quanList = (MyGridView) rootView.findViewById(R.id.quan_list);
        quanList.setAdapter(quanAdapter);
        quanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), ForumListActivity.class);
                intent.putExtra("id", quanData.get(position).get("id"));
                intent.putExtra("name",quanData.get(position).get("name"));
                startActivity(intent);
            }
        });
        addForumText = (TextView) rootView.findViewById(R.id.id_add_forum);
        //点击发帖操作
        addForumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否已经登陆
                boolean islogin = mTools.checkLogin();
                if (islogin) {
                    Intent intent = new Intent(getActivity(), AddForumActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //显示话题数据
        talkDataList = new ArrayList<>();

        // The adapter is given talkDataList itself, so the items that loadTalkData adds appear
        // after notifyDataSetChanged.
        talkAdapter = new TalkAdapter(talkDataList,  getActivity());
        tagListView = (GridView) rootView.findViewById(R.id.tag_list);
        tagListView.setAdapter(talkAdapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ViewTalkActivity.class);
                intent.putExtra("id", talkDataList.get(i).getId());
                startActivity(intent);
            }
        });


        moreTalk = (TextView) rootView.findViewById(R.id.more_talk);
        moreTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TalkListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScroll(int scrollY) {
        int top = mTabViewLayout.getTop();
        if (scrollY > 0 && scrollY >= top) {
            if (mTopView.getParent() != mTopTabViewLayout) {
                mTabViewLayout.removeView(mTopView);
                mTopTabViewLayout.addView(mTopView);
            }

        } else {
            if (mTopView.getParent() != mTabViewLayout) {
                mTopTabViewLayout.removeView(mTopView);
                mTabViewLayout.addView(mTopView);
            }
        }
    }
}
