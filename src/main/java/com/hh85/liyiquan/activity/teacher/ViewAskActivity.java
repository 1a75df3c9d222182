/*
 * Shows one consultation, picked by the "id" intent extra, as a header and a chat-style list below
 * it. The header holds the asker's avatar, nickname, question and an optional expert reply, and
 * the list holds the follow-up messages. onCreate sets up the nav bar, then builds the list and
 * its header view, then fetches the consultation data and requests one native ad that is placed
 * inside the header. Text sent from the input box is posted as a new follow-up. The header views,
 * the ad container and datalist are all created in initView, so initView must run before the
 * loadData and ad callbacks that write into them.
 */
package com.hh85.liyiquan.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAskActivity extends AppCompatActivity {
    /**
     * Taken from the "id" intent extra in onCreate and sent with both the show request and the
     * publish request; it is null if the extra was not supplied.
     */
    private String id = "";
    private AppTools mTools;
    private LinearLayout box_ask;

    //信息投入
    private EditText infoText;

    /**
     * Backing rows for the message list; each map holds "type", "avatar", "nickname" and "info",
     * is filled only by loadData and is read by the adapter.
     */
    private ArrayList<HashMap<String, String>> datalist;
    private BaseAdapter mAdapter;
    private ListView listView;

    private ImageView headeravatarImg;
    private TextView headerNickView;
    private TextView headerInfoView;
    private TextView headerReplyView;

    /**
     * Lives inside the list header, so the ad scrolls with the messages; onADLoaded empties it
     * first, so it holds at most one ad view.
     */
    private RelativeLayout container;
    private NativeExpressAD nativeExpressAD;
    /**
     * Kept so the current ad can be destroyed when a new one replaces it or when the activity is
     * destroyed.
     */
    private NativeExpressADView nativeExpressADView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused input box stays above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_view_ask);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        mTools = new AppTools(ViewAskActivity.this);
//        设置头部
        initHeader();
//        初始化输入框和咨询列表
        initView();
        // These two run after initView because their callbacks write into the header views,
        // datalist and the ad container created there.
        loadData();
        refreshAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null when no ad arrived before the screen closed, so destroy is skipped.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    private void loadData()
    {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid",mTools.getSharedVal("uid"));
        param.put("id",this.id);
        // Sends the stored uid and this consultation id; the reply is parsed as JSON with a
        // "result" object for the header and a "data" array for the rows.
        App.getUrlData("https://app.example/teacher/showask", new IGetUrlData() {
            @Override
            public void getData(String json) {
                Log.i("TAG",json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing key throws JSONException, which is caught below, so the header can
                    // be left partly filled.
                    JSONObject data = jsonObject.getJSONObject("result");
                    ImageLoader.getInstance().displayImage(data.getString("avatar"), headeravatarImg);
                    headerNickView.setText(data.getString("nickname"));
                    headerInfoView.setText(data.getString("info"));

                    String reply = data.getString("reply");
                    // An empty reply hides the reply line completely, so no blank "expert reply"
                    // label is shown.
                    if (reply.isEmpty()) {
                        headerReplyView.setVisibility(View.GONE);
                    } else {
                        headerReplyView.setVisibility(View.VISIBLE);
                        headerReplyView.setText("情感专家答复:"+reply);
                    }


                    // Rows are appended to datalist rather than replacing it, and the adapter is
                    // only notified when at least one row arrived.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            hashMap.put("type", object.getString("type"));
                            hashMap.put("avatar", object.getString("avatar"));
                            hashMap.put("nickname", object.getString("nickname"));
                            hashMap.put("info", object.getString("info"));
                            datalist.add(hashMap);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored here, so the header and list simply stay empty.
            @Override
            public void errorInfo(String error) {
            }
        }, param);
    }



    private void initHeader() {
        LinearLayout navBack = findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewAskActivity.this.finish();
            }
        });

        TextView headTitle = findViewById(R.id.nav_title);
        headTitle.setText("咨询详情");
    }

    private void initView() {
        box_ask = findViewById(R.id.box_ask);
        infoText = findViewById(R.id.id_info);
        // The listener runs for every editor action; the switch below only logs, and the publish
        // check after it runs whatever the action id is.
        infoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String info = v.getText().toString();
                switch (actionId) {
                    case EditorInfo.IME_NULL:  //当未定义输入法动作时，默认为该值，表示输入键的功能根据上下文语境而定。
                        System.out.println("null for default_content: " + v.getText());
                        break;

                    case EditorInfo.IME_ACTION_DONE: // 表示完成输入
                        System.out.println("action done for number_content: " + v.getText());

                        break;

                    case EditorInfo.IME_ACTION_SEND: // 表示完成输入到达对象并发送出去
                        System.out.println("action send for email_content: " + v.getText());
                        break;

                    default:
                        break;
                }
                // A length above 4 means at least five characters: "hello" (5) is published, while
                // "hi" (2) only shows the toast.
                if(info.length() > 4){
                    publish(info);
                }else{
                    Toast.makeText(ViewAskActivity.this, "咨询字符不少于5个字符", Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the action as handled, so the system does not apply its own
                // default for the key.
                return true;
            }
        });


        datalist = new ArrayList<HashMap<String, String>>();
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

            // 左右两种布局，复用时只拿同类型的视图
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int i) {
                // Any type other than "left", including a missing one, maps to view type 1, the
                // right-hand layout; calling equals on the constant avoids a null dereference.
                return "left".equals(datalist.get(i).get("type")) ? 0 : 1;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                String itemType = datalist.get(i).get("type");
                String itemAvatar = datalist.get(i).get("avatar");
                String itemNickname = datalist.get(i).get("nickname");
                String itemInfo = datalist.get(i).get("info");

                // Because getItemViewType splits the rows into two types, a recycled view passed
                // in already has this row's side, so inflating is needed only when view is null.
                if (view == null) {
                    if (itemType.equals("left")) {
                        view = LayoutInflater.from(ViewAskActivity.this).inflate(R.layout.item_left_ask, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(ViewAskActivity.this).inflate(R.layout.item_right_ask, viewGroup, false);
                    }
                }
                // The ids id_avatar, id_nick and id_info are looked up the same way in both row
                // layouts, so both layouts must define all three.
                ImageView m_avatar = view.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(itemAvatar, m_avatar);
                TextView m_nickname = view.findViewById(R.id.id_nick);
                m_nickname.setText(itemNickname);
                TextView m_info = view.findViewById(R.id.id_info);
                m_info.setText(itemInfo);
                return view;
            }
        };

        // The header is inflated without a parent and carries the question summary, the reply line
        // and the ad container.
        View header = getLayoutInflater().inflate(R.layout.header_view_ask, null);
        headeravatarImg = header.findViewById(R.id.id_avatar);
        headerInfoView = header.findViewById(R.id.id_info);
        headerNickView = header.findViewById(R.id.id_nickname);
        headerReplyView = header.findViewById(R.id.id_reply);
        container = header.findViewById(R.id.banner_ad);

        listView = findViewById(R.id.listview);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        listView.addHeaderView(header);
        listView.setAdapter(mAdapter);
    }


    private void refreshAd() {
        // Asks for an ad 340 wide with height chosen by the SDK; all results arrive in the
        // listener below.
        nativeExpressAD = new NativeExpressAD(this, new ADSize(340, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // The previous ad view is destroyed before it is replaced so its resources are
                // released.
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                // loadAD(1) below requests a single ad, so only the first element of the list is
                // used.
                nativeExpressADView = adList.get(0);
                // The media listener is attached only for video ads; each of its callbacks is
                // empty.
                if (nativeExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    nativeExpressADView.setMediaListener(new NativeExpressMediaListener(){

                        @Override
                        public void onVideoInit(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoLoading(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoCached(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoPause(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoComplete(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoError(NativeExpressADView adView, AdError adError) {

                        }

                        @Override
                        public void onVideoPageOpen(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoPageClose(NativeExpressADView adView) {

                        }

                        @Override
                        public void onVideoReady(NativeExpressADView adView, long l) {

                        }

                        @Override
                        public void onVideoStart(NativeExpressADView adView) {

                        }
                    });
                }

                // The ad is rendered and then placed in the container, which is emptied first so
                // ads do not stack up.
                nativeExpressADView.render();
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(nativeExpressADView);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {

            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {

            }

            @Override
            public void onADExposure(NativeExpressADView adView) {

            }

            @Override
            public void onADClicked(NativeExpressADView adView) {

            }

            @Override
            public void onADClosed(NativeExpressADView adView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {

            }
        });

        // Video ads start playing automatically only on WiFi, and they start muted.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                // WIFI环境自动播放视频
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                // 自动播放时为静音
                .setAutoPlayMuted(true)
                .build());
        nativeExpressAD.setVideoPlayPolicy(
                1   // 自动播放
        );
        // Requests one ad, which matches the single slot in the header.
        nativeExpressAD.loadAD(1);
    }


    /**
     * Posts the stored uid and auth, the typed text and the consultation id. Status 1 clears the
     * input box and shows a success dialog, while any other status or a network error shows a
     * failure dialog; the list is not reloaded after posting.
     */
    private void publish(final String info) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", this.mTools.getSharedVal("uid"));
        param.put("auth", this.mTools.getSharedVal("auth"));
        param.put("info", info);
        param.put("id", this.id);
        App.getUrlData("https://app.example/teacher/addask", new IGetUrlData() {
            @Override
            public void getData(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    // Only a status value of 1 counts as success; a reply without "status" throws
                    // JSONException and shows no dialog.
                    if (status == 1) {
                        infoText.setText("");
                        mTools.tipDialog(ViewAskActivity.this,"提示","发布成功");

                    } else {
                        mTools.tipDialog(ViewAskActivity.this,"提示","发布失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String error) {
                // Network failure shows the same dialog as a non-1 status, so the user cannot tell
                // the two apart.
                mTools.tipDialog(ViewAskActivity.this,"提示","发布失败");
            }
        }, param);
    }
}
