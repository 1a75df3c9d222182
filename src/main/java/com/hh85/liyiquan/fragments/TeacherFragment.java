/*
 * Shows two tabbed pages, a questions list and an experts list, in a ViewPager whose position is
 * kept in step with a TabView in both directions. The ask button needs a login and then a server
 * check: on status 1 it opens AskActivity, otherwise a dialog offers a rewarded video. The
 * fragment listens to its own video ad. onADLoad sets adLoaded, which showAd requires, and
 * onReward sets rewarded, which onADClose clears before it posts an earn request.
 */
package com.hh85.liyiquan.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.LoginActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.teacher.AskActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.tabview.IClickMenu;
import com.hh85.tabview.TabView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TeacherFragment extends Fragment implements RewardVideoADListener{

    /**
     * Kept across onCreateView calls, so inflation, ad loading and view setup run only on the
     * first call, while mTools is rebuilt on every call.
     */
    private View rootView;
    /**
     * Recreated and reloaded by initAd, both on first creation and after every close.
     */
    private RewardVideoAD rewardVideoAD;
    private TextView askView;

    private List<String> tabDataList;
    private List<Fragment> viewDataList;
    private TabView tabView;
    private ViewPager viewPager;

    private AppTools mTools;
    /**
     * Set only by onADLoad; showAd shows the video only once this is true.
     */
    private boolean adLoaded;
    /** Set by onReward, when the video has been watched through. */
    private boolean rewarded;
    private boolean videoCached;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built before the rootView check, so every onCreateView call gets a fresh AppTools.
        mTools = new AppTools(getActivity());
        // Inflate the layout for this fragment
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_teacher, container, false);
            initAd();
            intView();
        }
        return rootView;
    }

    private void initAd(){
        // Passing this registers the fragment as the listener, so every ad callback below arrives
        // on this instance.
        rewardVideoAD = new RewardVideoAD(getActivity(), "YOUR_APP_ID", "YOUR_POS_ID", this);
        rewardVideoAD.loadAD();
    }

    /**
     * Shows the video only when it has loaded, has not been shown yet and is not near expiry,
     * checked in that order; each failed check shows its own long toast instead.
     */
    private void showAd(){
        if(adLoaded){
            if (!rewardVideoAD.hasShown()) {
                // Safety margin in milliseconds, compared against the elapsedRealtime clock.
                long delta = 1000;
                // Only show while the ad is still at least a second away from expiring
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                } else {
                    Toast.makeText(App.getInstance(), "激励视频广告已过期，请再次请求广告后进行广告展示！",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(App.getInstance(), "此条广告已经展示过，请再次请求广告后进行广告展示！",
                        Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(App.getInstance(), "数据加载中稍后展示！",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The two lists are parallel, so the label at index i in tabDataList names the page at index i
     * in viewDataList.
     */
    private void intView(){
        tabDataList = new ArrayList<>();
        viewDataList = new ArrayList<>();

        tabDataList.add("问答");
        tabDataList.add("专家");

        viewDataList.add(new NewAskFragment());
        viewDataList.add(new NewTeacherFragment());

        tabView = rootView.findViewById(R.id.tab_menu);
        tabView.setTabMenuText(tabDataList);

        // Highlights the first tab to match the pager, which starts on page 0.
        tabView.setPos(0);
        tabView.setOnClickMenuLisner(new IClickMenu() {
            @Override
            public void clickMenu(int position) {
                // viewPager is assigned further down, but a tab click can only happen after this
                // method has finished, so it is set by then.
                viewPager.setCurrentItem(position);
            }
        });

        askView = rootView.findViewById(R.id.id_ask);
        askView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTools.checkLogin()){
                    chechAsk();
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        viewPager = rootView.findViewById(R.id.view_pager);
        // Returns the same two fragment instances held in viewDataList rather than creating new
        // ones, and getCount gives 2.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return viewDataList.get(position);
            }

            @Override
            public int getCount() {
                return viewDataList.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing the fractional offset lets the tab indicator follow a drag, and
                // onPageSelected then fixes the final tab.
                tabView.scroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabView.setPos(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Posts the stored uid and auth values. A status of 1 opens AskActivity and any other status
     * shows the coin dialog. A reply without a status field throws a JSONException, which is only
     * printed, and errorInfo ignores network errors.
     */
    protected void chechAsk()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        App.getUrlData("https://app.service.example/check/ask", new IGetUrlData() {
            @Override
            public void getData(String str) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    if(jsonObject.getInt("status") == 1)
                    {
                        Intent intent = new Intent(getActivity(), AskActivity.class);
                        startActivity(intent);
                    }else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("咨询需要一个金币,您的账户金币不足");
                        builder.setPositiveButton("关闭", null);
                        // The dialog's negative button starts the rewarded video flow through
                        // showAd.
                        builder.setNegativeButton("看视频赚金币", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               showAd();
                            }
                        });
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String str) {

            }
        }, params);
    }

    @Override
    public void onReward(Map<String, Object> map) {
        rewarded = true;
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onADClose() {
        // A new video is loaded for the next time; a video closed before its reward earns nothing.
        initAd();
        // If the video was closed before onReward fired, it earns nothing and only the reload
        // above takes effect.
        if (!rewarded) {
            return;
        }
        // Cleared before the request, so a later close without a reward cannot award the coins a
        // second time.
        rewarded = false;
        // The toast appears before the request is sent and whatever its outcome, because the earn
        // response is ignored.
        Toast.makeText(getActivity(), "赚到了五个金币", Toast.LENGTH_SHORT).show();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mTools.getSharedVal("uid"));
        params.put("auth", mTools.getSharedVal("auth"));
        params.put("type", "video");
        App.getUrlData("https://app.service.example/golds/earn", new IGetUrlData() {
            @Override
            public void getData(String str) {

            }

            @Override
            public void errorInfo(String str) {

            }
        }, params);
    }

    @Override
    public void onADClick() {

    }

    @Override
    public void onADLoad() {
        // Unlocks showAd; before this call the button only shows the still-loading toast.
        adLoaded = true;
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
    }

    @Override
    public void onVideoComplete() {

    }

    /**
     * Errors are ignored. If the first load fails, adLoaded stays false and showAd keeps showing
     * the still-loading message.
     */
    @Override
    public void onError(AdError adError) {

    }
}
