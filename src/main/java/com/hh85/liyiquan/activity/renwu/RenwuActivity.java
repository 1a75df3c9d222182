/*
 * Loads a reward video ad when the screen opens and shows it on request once onADLoad has set
 * adLoaded. When the viewer closes the ad, onADClose posts an earn request of type video with the
 * stored uid and auth, shows the server's msg, then builds and loads a fresh RewardVideoAD. The
 * other listener callbacks are left empty, so reward and error events have no effect here.
 */
package com.hh85.liyiquan.activity.renwu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tasks that earn gold: watching a reward video earns it when the video closes.
 */
public class RenwuActivity extends AppCompatActivity implements RewardVideoADListener {

    private AppTools mTools;
    private RewardVideoAD rewardVideoAD;
    /**
     * Set by onADLoad and never cleared, so after the first load it stays true; the hasShown check
     * is what stops a used ad from showing again.
     */
    private boolean adLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renwu);
        mTools = new AppTools(this);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("任务");
        // The activity itself is the listener, so load and close events arrive in the overrides
        // below.
        rewardVideoAD = new RewardVideoAD(this, "YOUR_APP_ID", "YOUR_POS_ID", this);
        rewardVideoAD.loadAD();
        findViewById(R.id.id_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only an ad that has loaded and has not yet been shown; otherwise the user
                // is told to wait.
                if (adLoaded && !rewardVideoAD.hasShown()) {
                    rewardVideoAD.showAD();
                } else {
                    mTools.showTost("数据加载中稍后展示！");
                }
            }
        });
    }

    @Override
    public void onADClose() {
        // Gold is requested on close whatever happened in onReward or onVideoComplete, so closing
        // the video early still sends the request.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        params.put("type", "video");
        App.getUrlData("https://app.service.example/golds/earn", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    // Whatever the outcome, the server's msg text is shown; a reply without msg
                    // falls to the catch and shows nothing.
                    mTools.showTost(new JSONObject(str).getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String str) {
            }
        }, params);
        // A shown video cannot be shown again: the next one is loaded.
        rewardVideoAD = new RewardVideoAD(this, "YOUR_APP_ID", "YOUR_POS_ID", this);
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        adLoaded = true;
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADExpose() {
    }

    @Override
    public void onReward(Map<String, Object> map) {
    }

    @Override
    public void onADClick() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onError(AdError adError) {
    }
}
