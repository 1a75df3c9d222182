/*
 * Shows one forum post with its replies and an ad, and lets a logged-in user like it or reply to
 * it. onCreate reads the post id from the intent and builds the list header in initView. It then
 * sends three requests on one Volley queue: loadData fills the header with the author, text and
 * photos, getReplyData fills the reply list one page at a time, and refreshAd puts one ad into the
 * header's banner container. The page field is shared: the load-more listener raises it, a
 * successful like or reply resets it to 1, and getReplyData snapshots it to decide between
 * replacing and appending. initView must run before the requests, because their callbacks write
 * into the views it looks up.
 */
package com.hh85.liyiquan.activity.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.LoginActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.adapter.ReplyAdapter;
import com.hh85.liyiquan.model.ReplyData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewForumActivity extends AppCompatActivity {

    /**
     * Swipe layout whose two spinners are split by page: the refreshing flag is stopped for page 1
     * and the loading flag for later pages.
     */
    private MyRefreshLayout myRefreshLayout;
    /**
     * Single queue for every request of this screen; onDestroy stops it so queued requests are no
     * longer dispatched.
     */
    private RequestQueue mQueue;
    private AppTools mTools;
    private ListView listView;
    private ReplyAdapter replyAdapter;
    /**
     * Reply page sent with each reply request. It starts at 1, the load-more listener raises it, a
     * successful like or reply resets it to 1, and a failed later page lowers it again.
     */
    private int page = 1;
    /**
     * One footer view, created in onCreate and reused: page 1 adds it as the no-replies footer,
     * and later pages only change its text.
     */
    private TextView empty;
    private TextView zanText,talkText,commentText,cateText,nickname,nianling,city,hitsText,infoText;
    private ImageView avatar,dianzanImg;
    private LinearLayout photoList;
    /**
     * Backing list shared with replyAdapter; getReplyData clears it for page 1, appends to it, and
     * then notifies the adapter.
     */
    private ArrayList<ReplyData> list;
    private EditText replyInfo;
    /**
     * id is the post id from the launching intent and goes into every request. userid is the
     * author's uid set by loadData and handed to UserCenterActivity on an avatar tap; it stays
     * empty until that response arrives.
     */
    private String id = "",userid = "";
    /**
     * photo and thumb gather the post's image and thumbnail URLs in server order; only photo is
     * displayed here.
     */
    private ArrayList<String> photo;
    private ArrayList<String> thumb;
    private Button publish;
    /**
     * Ad holder inside the list header; onADLoaded empties it before adding, so it holds one ad
     * view at a time.
     */
    private RelativeLayout container;
    /**
     * Ad view currently shown; it is destroyed when a new ad replaces it and in onDestroy.
     */
    private NativeExpressADView nativeExpressADView;
    private NativeExpressAD nativeExpressAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // ADJUST_PAN pans the window rather than resizing it, so the focused reply box is kept
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_view_forum);
        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);
        // Post id passed in the "id" extra; every request below sends it.
        id = getIntent().getStringExtra("id");
        // Created before getReplyData, because the reply callback adds this view as a footer or
        // removes it.
        empty = new TextView(this);
        // initView must come first: the header views and the ad container it finds are written by
        // the callbacks of the three requests that follow.
        initView();
        loadData();
        getReplyData();
        refreshAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops dispatching for requests still queued once the screen is gone.
        mQueue.stop();
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void refreshAd() {
        // Asks the native express ad SDK for an ad 340 wide with automatic height; the listener
        // below handles the result.
        nativeExpressAD = new NativeExpressAD(ViewForumActivity.this, new ADSize(340, ADSize.AUTO_HEIGHT), "YOUR_NATIVE_EXPRESS_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> nativeExpressADViews) {
                // 释放前一个广告的资源
                if (nativeExpressADView != null) {
                    // A newer ad replaces the old one, whose resources are released here first.
                    nativeExpressADView.destroy();
                }
                // Takes the first view only; loadAD(1) below asks for a single ad.
                nativeExpressADView = nativeExpressADViews.get(0);
                // A media listener is attached only when the bound data's pattern type is 2; all
                // of its callbacks are empty.
                if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                    nativeExpressADView.setMediaListener(new NativeExpressMediaListener() {
                        @Override
                        public void onVideoInit(NativeExpressADView adView) {}

                        @Override
                        public void onVideoLoading(NativeExpressADView nativeExpressADView) {}

                        @Override
                        public void onVideoReady(NativeExpressADView adView, long durationMillis) {}

                        @Override
                        public void onVideoStart(NativeExpressADView adView) {}

                        @Override
                        public void onVideoPause(NativeExpressADView adView) {}

                        @Override
                        public void onVideoComplete(NativeExpressADView adView) {}

                        @Override
                        public void onVideoError(NativeExpressADView adView, AdError error) {}

                        @Override
                        public void onVideoPageOpen(NativeExpressADView adView) {}

                        @Override
                        public void onVideoPageClose(NativeExpressADView adView) {}

                        @Override
                        public void onVideoCached(NativeExpressADView nativeExpressADView) {}
                    });
                }
                nativeExpressADView.render();
                // Empties the banner holder so the new ad is its only child.
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // Any app download started from the ad waits for this dialog: "download now" calls
                // onConfirm and "cancel" calls onCancel on the SDK's callback.
                nativeExpressADView.setDownloadConfirmListener(new DownloadConfirmListener() {
                    @Override
                    public void onDownloadConfirm(
                            Activity activity,
                            int downloadInfoFlag,
                            String packageName,
                            final DownloadConfirmCallBack confirmCallBack
                    ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewForumActivity.this);
                        builder.setMessage("确定要下载广告中的app吗？");
                        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmCallBack.onConfirm();
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmCallBack.onCancel();
                            }
                        });
                        builder.show();
                    }
                });
                // The ad lives in the list header, so it scrolls away with the post above the
                // replies.
                container.addView(nativeExpressADView);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }

        });

        // Video ads autoplay only on Wi-Fi and start muted.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build()); // 设置视频播放策略
        nativeExpressAD.setVideoPlayPolicy(1);
        // Requests one ad; the result comes back through onADLoaded or onNoAD above.
        nativeExpressAD.loadAD(1);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        replyInfo = (EditText) findViewById(R.id.id_reply_info);
        publish = (Button)findViewById(R.id.publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing requires a login; without one, LoginActivity is opened instead.
                if (mTools.checkLogin()) {
                    // More than two characters are required, so "abc" (length 3) is sent while
                    // "ab" only shows the toast.
                    if (replyInfo.getText().length()>2) {
                        addReply();
                    }else{
                        Toast.makeText(ViewForumActivity.this, "评论大于2个字符", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Intent intent = new Intent(ViewForumActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The lists must exist before the adapter below wraps list and before loadData appends to
        // photo and thumb.
        list = new ArrayList<ReplyData>();
        photo = new ArrayList<String>();
        thumb = new ArrayList<String>();
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down only hides the spinner; no request is sent from here.
                myRefreshLayout.setRefreshing(false);
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // After a 1500 ms delay, page is incremented before the request, because getParams
                // reads page when the request is sent. For example, going from page 1 to 2 sends
                // "page"="2". A request that fails sets page back.
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        getReplyData();
                    }
                }, 1500);
            }
        });
        replyAdapter = new ReplyAdapter(this, list);
        // The header is inflated with no parent and given to the ListView below, which lays it
        // out.
        View headerView = getLayoutInflater().inflate(R.layout.item_view_forum_header, null);
        // The ad container is found inside the header, which is why refreshAd runs after initView.
        container = (RelativeLayout) headerView.findViewById(R.id.banner_ad);
        zanText = (TextView)headerView.findViewById(R.id.id_zan);
        dianzanImg = (ImageView) headerView.findViewById(R.id.dianzan);
        dianzanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike publishing, a like tap without a login does nothing at all.
                if (mTools.checkLogin()) {
                    zan();
                }
            }
        });
        talkText = (TextView)headerView.findViewById(R.id.id_talk);
        commentText = (TextView)headerView.findViewById(R.id.id_comment);
        cateText = (TextView) headerView.findViewById(R.id.id_cate);
        avatar = (ImageView) headerView.findViewById(R.id.id_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewForumActivity.this, UserCenterActivity.class);
                intent.putExtra("userid", userid);
                startActivity(intent);
            }
        });
        nickname = (TextView) headerView.findViewById(R.id.id_nickname);
        nianling = (TextView) headerView.findViewById(R.id.id_nianling);
        city = (TextView) headerView.findViewById(R.id.id_city);
        hitsText = (TextView) headerView.findViewById(R.id.id_hits);
        infoText = (TextView) headerView.findViewById(R.id.id_info);
        photoList = (LinearLayout) headerView.findViewById(R.id.photolist);
        listView = (ListView) findViewById(R.id.id_forum);
        // Added as a non-selectable header, before setAdapter, which older platform versions
        // require.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(replyAdapter);
    }

    private void zan() {
        // Sends a like for this post, authenticated by the uid and auth values stored by AppTools.
        StringRequest send = new StringRequest(Request.Method.POST, "https://api.forum-app.example/forum/zan", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("TAG",s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // On status 1 the server message is shown and page 1 of the replies is
                    // reloaded; on any other status only the message is shown.
                    if (obj.getInt("status")==1){
                        Toast.makeText(ViewForumActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        page = 1;
                        getReplyData();
                    }else{
                        Toast.makeText(ViewForumActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid",mTools.getSharedVal("uid"));
                map.put("auth",mTools.getSharedVal("auth"));
                map.put("id", id);

                return map;
            }
        };
        mQueue.add(send);
    }

    private void addReply() {
        // Posts the typed reply for this post; the server takes the post id as "pid".
        StringRequest send = new StringRequest(Request.Method.POST, "https://api.forum-app.example/forum/addreply", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The keyboard is hidden and the box is cleared on every parsed or unparsed
                // response, including a rejection by the server.
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                View v = getWindow().peekDecorView();
                if (v != null) inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                replyInfo.setText("");
                try {
                    JSONObject obj = new JSONObject(s);
                    // On status 1, page 1 is reloaded so the new reply shows; the server message
                    // is shown in every case.
                    if (obj.getInt("status")==1) {
                        page = 1;
                        getReplyData();
                    }
                    Toast.makeText(ViewForumActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid",mTools.getSharedVal("uid"));
                map.put("auth",mTools.getSharedVal("auth"));
                map.put("pid", id);
                // The text is read from the box when the request is sent, not when the button was
                // tapped.
                map.put("info", replyInfo.getText().toString());

                return map;
            }
        };
        mQueue.add(send);
    }

    private void jubao() {
        StringRequest requestZan = new StringRequest(Request.Method.POST, "https://api.forum-app.example/forum/jubao", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                return map;
            }
        };
        mQueue.add(requestZan);
    }

    @SuppressLint("NewApi")
    protected void loadData() {
        // The progress dialog is hidden in both the success and the error listener.
        mTools.showProgress("提示", "加载中...");
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.forum-app.example/forum/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                mTools.hideProgress();
                // page is 1 when onCreate calls this, so normally the refreshing spinner is the
                // one stopped.
                if (page == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
                try {
                    // Any missing key makes getString throw. The catch only logs it, so header
                    // fields after that key keep their layout values.
                    JSONObject obj = new JSONObject(s);
                    // Status 1 fills the header; any other status opens a non-cancelable dialog
                    // with the server message, and its only button closes this screen.
                    if (obj.getInt("status") == 1) {
                        JSONObject result = obj.getJSONObject("result");
                        ImageLoader.getInstance().displayImage(result.getString("avatar"), avatar);
                        userid = result.getString("uid");
                        nickname.setText(result.getString("nickname"));
                        city.setText(result.getString("city"));
                        nianling.setText(result.getString("nianling"));
                        Drawable nv;//图标
                        // Gender "1" selects the nan_1 icon; any other value selects nv_1.
                        if (result.getString("gender").equals("1")) {
                            nv = getResources().getDrawable(R.mipmap.nan_1);
                        } else {
                            nv = getResources().getDrawable(R.mipmap.nv_1);
                        }
                        // setCompoundDrawables needs explicit bounds to draw the icon, so the
                        // bounds are set from its minimum size.
                        nv.setBounds(0, 0, nv.getMinimumWidth(), nv.getMinimumHeight());
                        nianling.setCompoundDrawables(nv, null, null, null);
                        nianling.setCompoundDrawablePadding(4);
                        hitsText.setText(result.getString("hits"));
                        infoText.setText(result.getString("info"));
                        JSONArray array = result.getJSONArray("photo");
                        if (array.length() > 0) {
                            // Each photo is as wide as photoList measures at response time, with
                            // wrapped height; adjustViewBounds and FIT_START keep the image's
                            // aspect ratio, aligned to the top.
                            int width = photoList.getMeasuredWidth();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject o = array.getJSONObject(j);
                                // Photos are appended without clearing; loadData runs once per
                                // onCreate.
                                photo.add(o.getString("photo"));
                                thumb.add(o.getString("thumb"));
                                ImageView imageView = new ImageView(ViewForumActivity.this);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 0, 0, 0);
                                imageView.setScaleType(ImageView.ScaleType.FIT_START); //缩放模式
                                imageView.setAdjustViewBounds(true);
                                imageView.setLayoutParams(params);
                                Log.i("TAG", "图片地址" + photo.get(j));
                                ImageLoader.getInstance().displayImage(photo.get(j), imageView);
                                photoList.addView(imageView);
                            }
                        }
                        zanText.setText(result.getString("zan"));
                        cateText.setText(result.getString("cate"));
                        commentText.setText(result.getString("comment"));
                        // An empty "talk" string hides the topic label; otherwise it is shown with
                        // that text.
                        if (result.getString("talk").isEmpty()) {
                            Log.i("TAG", "没有话题");
                            talkText.setVisibility(View.GONE);
                        } else {
                            talkText.setVisibility(View.VISIBLE);
                            talkText.setText(result.getString("talk"));
                        }
                    } else {
                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(ViewForumActivity.this);
                        dialog.setMessage(obj.getString("msg"));
                        dialog.setCancelable(false);
                        dialog.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mTools.hideProgress();
                if (page == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Only the post id is sent; viewing needs no login.
                map.put("id", id);
                return map;
            }
        };
        mQueue.add(request);
    }

    protected void getReplyData() {
        Log.i("TAG", "评论加载");
        // The page at call time. The callbacks branch on sent, while getParams reads page again
        // when the request is dispatched.
        final int sent = page;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.forum-app.example/forum/reply", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (sent == 1) {
                    // The list is cleared before parsing. A response that fails to parse therefore
                    // still empties page 1. The no-replies footer goes until page 1 asks for it
                    // again.
                    list.clear();
                    replyAdapter.notifyDataSetChanged();
                    listView.removeFooterView(empty);
                }
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("status") == 1) {
                        // Each entry becomes a ReplyData with nine string fields and is appended.
                        // An empty array leaves the list as it was.
                        JSONArray array = obj.getJSONArray("result");
                        if (array.length()>0){
                            for (int i = 0; i < array.length(); i++) {
                                ReplyData data = new ReplyData();
                                JSONObject object = array.getJSONObject(i);
                                data.setId(object.getString("id"));
                                data.setAvatar(object.getString("avatar"));
                                data.setInfo(object.getString("info"));
                                data.setNickname(object.getString("nickname"));
                                data.setShijian(object.getString("shijian"));
                                data.setNumber(object.getString("number"));
                                data.setGender(object.getString("gender"));
                                data.setNianling(object.getString("nianling"));
                                data.setUid(object.getString("uid"));
                                list.add(data);
                            }
                            replyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-1 status on page 1 adds the footer with a prompt to post the first
                        // reply. On later pages it only changes the footer's text to say
                        // everything is loaded.
                        if (sent == 1) {
                            empty.setHeight(100);
                            empty.setGravity(Gravity.CENTER);
                            empty.setText("还没有人评论，就等你了！");
                            listView.addFooterView(empty);
                        }else{
                            empty.setText("数据加载完了");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinner is stopped after parsing, even when the JSON could not be parsed.
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Restores the page before the failed one so the next load-more asks for it
                    // again. For example, if page 3 fails, page becomes 2, and the next onLoad
                    // raises it to 3 and resends.
                    page = sent - 1;
                }
                // Every request error shows the same network-error toast.
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // The page is sent as its decimal text, for example "2".
                map.put("page", page + "");
                map.put("id", id);
                return map;
            }
        };
        mQueue.add(request);
    }
}
