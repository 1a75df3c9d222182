/*
 * Shows another user's phone, QQ and WeChat contacts only after the signed-in user spends one
 * coin. onCreate reads the target user id, starts loading a rewarded video ad, wires the header
 * and the three contact fields, and POSTs to the contact endpoint on its own Volley queue. That
 * reply only fills the phone, qq and weixin fields; nothing is displayed until a coin is consumed.
 * Tapping any contact opens a dialog: one button consumes a coin and reveals the contacts, the
 * other plays the ad and opens the task screen. The ad callbacks share the adLoaded and rewarded
 * flags with showAd and onADClose, which earns and then consumes a coin after a watched-through
 * video.
 */
package com.hh85.liyiquan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.renwu.RenwuActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyAlertDialog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowContactActivity extends AppCompatActivity implements RewardVideoADListener {
    private AppTools mTools;
    private RequestQueue mQueue;
    /**
     * Id of the user whose contacts are shown, taken from the "userid" intent extra in onCreate
     * (null if the extra is absent) and sent as the userid form field in loadData.
     */
    private String userid="";
    private RewardVideoAD rewardVideoAD;
    private boolean adLoaded;//广告是否加载完成
    private boolean videoCached;//视频是否缓存完成
    /** Set by onReward, when the video has been watched through. */
    private boolean rewarded;
    /**
     * The phone, qq and weixin values stay empty strings until loadData gets a status-1 reply, and
     * the reveal code shows "没有填写" for any empty value.
     */
    private String phone="";private TextView phoneText;
    private String qq="";private TextView qqText;
    private String weixin="";private  TextView weixinText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_show_contact);
        mTools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        this.userid=getIntent().getStringExtra("userid");
        initAd();
        initHeader();
        intView();
        // loadData only stores the values, so the screen shows no contacts until a coin is spent.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in onCreate; loadData is its only user.
        mQueue.stop();
    }
    private void initAd(){
        // Passing this as the listener sends every ad SDK event to the on... callbacks further
        // down.
        rewardVideoAD = new RewardVideoAD(this,"YOUR_APP_ID","YOUR_POS_ID",this);
        rewardVideoAD.loadAD();
    }
    private void intView(){
     // All three fields open the same dialog, so which one is tapped makes no difference.
     weixinText=findViewById(R.id.id_weixin);
     weixinText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             LookTip();
         }
     });
     qqText=findViewById(R.id.id_qq);
     qqText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             LookTip();
         }
     });
     phoneText=findViewById(R.id.id_phone);
     phoneText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             LookTip();
         }
     });
    }
    private void LookTip(){

        // Left button spends a coin via checkUserGolds; right button tries the reward video and
        // goes to the task screen.
        new MyAlertDialog.Builder(ShowContactActivity.this)
                .setMsg("查看联系方式需要消耗1个金币，请确保账户金币足够")
                .setLeftButton("查看联系方式", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkUserGolds();
                    }
                })
                .setRightButton("做任务赚金币", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAd();
                        // RenwuActivity is started whether or not showAd managed to play the
                        // video.
                        Intent intent = new Intent(ShowContactActivity.this, RenwuActivity.class);
                        startActivity(intent);
                    }
                }).create().show();
    }

    private void showAd(){
        // adLoaded is set only by onADLoad; if loading fails, onError leaves it false and every
        // tap gets the loading toast.
        if (adLoaded){
                // Each loaded ad is shown at most once; loadAD is only called from initAd, so a
                // second tap in the same activity gets the already-shown toast.
                if (!rewardVideoAD.hasShown()){
                    long delta = 1000;//距离过期至少留1秒
                    // One-second margin before expiry: with an expire timestamp of 60000, the
                    // video plays only while elapsedRealtime is below 59000, and from 59000 on the
                    // expired toast appears.
                    if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)){
                        rewardVideoAD.showAD();
                    } else {
                            Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
                }
        } else {
            Toast.makeText(this, "数据加载中稍后展示！", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onADLoad() {
        adLoaded=true;
    }

    @Override
    public void onVideoCached() {
        videoCached=true;
    }
    //消耗金币查看联系方式
    private void checkUserGolds(){
        // One coin of type "contact"; onADClose sends the same request after a reward.
        HashMap params=new HashMap();
        params.put("uid",mTools.getSharedVal("uid"));
        params.put("auth",mTools.getSharedVal("auth"));
        params.put("num","1");
        params.put("type","contact");
        App.getUrlData("https://api.example/golds/consume", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject jsonObject=new JSONObject(str);
                    // Status 1 means the coin was taken and the contacts are revealed; any other
                    // status shows the not-enough-coins toast. Malformed JSON is only logged.
                    if(jsonObject.getInt("status")==1){
                        // If loadData's reply has not arrived or was not status 1, the fields
                        // still hold empty strings and all three show the placeholder although the
                        // coin was spent.
                        if(phone.isEmpty()){
                            phoneText.setText("没有填写");
                        }else{
                            phoneText.setText(phone);
                        }
                        if(qq.isEmpty()){
                            qqText.setText("没有填写");
                        }else{
                            qqText.setText(qq);
                        }
                        if(weixin.isEmpty()){
                            weixinText.setText("没有填写");
                        }else{
                            weixinText.setText(weixin);
                        }
                    }else{
                        Toast.makeText(ShowContactActivity.this,"账户金币不足",Toast.LENGTH_SHORT).show();;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String str) {

            }
        },params);
    }
    //加载用户联系方式
    private void loadData(){
        // Form-encoded POST whose body comes from getParams below.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.example/contact/show", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int status=jsonObject.getInt("status");
                    // Only status 1 stores values; other statuses and network errors leave the
                    // three fields empty.
                    if(status==1){
                        JSONObject result=jsonObject.getJSONObject("result");
                        phone=result.getString("phone");
                        qq=result.getString("qq");
                        weixin=result.getString("weixin");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("uid",mTools.getSharedVal("uid"));
                map.put("auth",mTools.getSharedVal("auth"));
                map.put("userid",userid);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    //初始化标题栏
    private void initHeader() {
        LinearLayout titleBack = (LinearLayout) findViewById(R.id.nav_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.nav_title);
        titleText.setText("用户联系方式");
    }
    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward(Map<String, Object> map) {
        rewarded = true;
    }

    @Override
    public void onADClick() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {
        //用户看完视频领取金币，再消耗金币查看联系方式
        if (!rewarded) {
            return;
        }
        rewarded = false;
        HashMap params=new HashMap();
        params.put("uid",mTools.getSharedVal("uid"));
        params.put("auth",mTools.getSharedVal("auth"));
        params.put("type","video");
        // The earn reply is ignored; the consume request below is sent straight after it, without
        // waiting.
        App.getUrlData("https://api.example/golds/earn", new IGetUrlData() {
            @Override
            public void getData(String str) {

            }

            @Override
            public void errorInfo(String str) {

            }
        },params);
        HashMap params1=new HashMap();
        params1.put("uid",mTools.getSharedVal("uid"));
        params1.put("auth",mTools.getSharedVal("auth"));
        params1.put("num","1");
        params1.put("type","contact");
        App.getUrlData("https://api.example/golds/consume", new IGetUrlData() {
            @Override
            public void getData(String str) {
                // Unlike checkUserGolds, this reveal runs for any reply body, without reading its
                // status.
                if(phone.isEmpty()){
                    phoneText.setText("没有填写");
                }else{
                    phoneText.setText(phone);
                }
                if(qq.isEmpty()){
                    qqText.setText("没有填写");
                }else{
                    qqText.setText(qq);
                }
                if(weixin.isEmpty()){
                    weixinText.setText("没有填写");
                }else{
                    weixinText.setText(weixin);
                }
            }

            @Override
            public void errorInfo(String str) {

            }
        },params1);
    }

    /**
     * Ad errors are ignored; adLoaded stays false, so showAd keeps showing the loading toast.
     */
    @Override
    public void onError(AdError adError) {
    }
}
