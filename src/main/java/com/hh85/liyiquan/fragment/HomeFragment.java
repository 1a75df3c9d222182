/*
 * Shows a home screen built from two independent async sources. A one-shot location fix stores
 * latitude, longitude, city and district through AppTools and puts the city in the header label. A
 * POST to the home endpoint sends the stored coordinates and turns the response's side, teacher,
 * new and dongtai arrays into one flat, ordered list of HomeData rows that HomeAdapter draws in a
 * three-column grid. The city label opens a city picker, and the share label offers two WeChat
 * targets. onCreateView must run first, because it creates the AppTools, the request queue and the
 * views that every later callback relies on.
 */
package com.hh85.liyiquan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.actionsheet.ActionSheet;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.HomeAdapter;
import com.hh85.liyiquan.helper.AppTools;
import com.hh85.liyiquan.model.HomeData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zaaach.citypicker.CityPickerActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {
    /**
     * Passed to startActivityForResult and matched in onActivityResult to recognise the city
     * picker's answer.
     */
    private static final int REQUEST_CODE_PICK_CITY = 0;
    /**
     * Set in onAttach from the host context and cleared in onDetach, so it is null whenever the
     * fragment is detached; onButtonPressed checks for that.
     */
    private OnFragmentInteractionListener mListener;
    private RequestQueue mQueue;
    private AppTools mTools;
    /**
     * Shared with HomeAdapter by reference: rows are appended to this same list and the adapter is
     * told through notifyDataSetChanged, so the list object must not be replaced after initView
     * hands it over.
     */
    private ArrayList<HomeData> datalist;

    private TextView cityText;//城市
    private TextView searchText;//分享
    private RecyclerView mRecyclerView;
    private HomeAdapter mHomeAdapter;
    /**
     * Kept across view recreation: onCreateView inflates and initialises only while this is null,
     * so a returning fragment reuses the same views and rows instead of loading again.
     */
    private View rootView;
    //下拉刷新控件
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // 高德地图
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = null;
    public AMapLocationClientOption mLocationOption = null;


    /**
     *  高德定位 重新定位
     * */
    public void reload(){
        Log.i("TAG","重新加载");

        initLocation();
    }
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2; onCreate
     * copies them into mParam1 and mParam2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void initLocation(){
        // 初始化定位
        Log.i("tag","开始定位");
        // Each call builds a new listener, option set and client. The fields are replaced, not
        // reused; the old client is destroyed first.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation retLocation) {
                Log.i("TAG","定位返回");
                //解析定位结果
                if (retLocation != null) {
                    // An error code of 0 marks success; any other code is only logged, leaving the
                    // stored coordinates and the city label as they were.
                    if (retLocation.getErrorCode() == 0) {
                        String latStr = String.valueOf(retLocation.getLatitude()); // 获取纬度
                        String lngStr = String.valueOf(retLocation.getLongitude()); // 获取经度
                        String recode = retLocation.getAddress();
                        String city = retLocation.getCity();
                        String district = retLocation.getDistrict();

                        // Saved as strings so that getParams in loadData can send them with a home
                        // request.
                        mTools.setSharedVal("lat",latStr);
                        mTools.setSharedVal("lng",lngStr);
                        mTools.setSharedVal("city",city);
                        mTools.setSharedVal("district",district);
                        cityText.setText(city);
                        // getActivity() is null once the fragment is detached, and the toast needs
                        // a context, so it is skipped then.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), recode, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.i("TAG","location Error, ErrCode:"
                                + retLocation.getErrorCode() + ", errInfo:"
                                + retLocation.getErrorInfo());
                    }

                }
            }
        };
        mLocationOption = new AMapLocationClientOption();
        // 设置定位高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位单次定位
        mLocationOption.setOnceLocation(true);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //启动定位监听
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // The client is built from the host activity, so this needs the fragment to be attached.
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // These run only inside the rootView null check, so each fragment instance creates one
            // tools object and one request queue.
            mTools = new AppTools(getActivity());
            mQueue = Volley.newRequestQueue(getActivity());
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            this.initView();
            // Order matters: initView comes first because the location listener writes to cityText
            // and the response handler appends to datalist and notifies mHomeAdapter, both created
            // there. loadData is queued right after the fix starts, so its parameters are whatever
            // coordinates are stored at send time, which may predate this fix.
            this.initLocation();
            this.loadData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so home requests still waiting in the queue are not sent
        // after the fragment is destroyed.
        mQueue.stop();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    private void initView(){
        cityText = (TextView) rootView.findViewById(R.id.id_city);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                // The picked city comes back through onActivityResult under
                // REQUEST_CODE_PICK_CITY.
                startActivityForResult(intent, REQUEST_CODE_PICK_CITY);
            }
        });

        searchText = (TextView) rootView.findViewById(R.id.id_search);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme is set on the host activity itself, before the sheet is built, so the
                // sheet picks up the iOS7 style.
                getActivity().setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(getActivity(), getFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("分享到微信朋友圈", "分享到微信好友")
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Index 0 is the first other button (朋友圈) and sends flag 1; index
                                // 1 (好友) sends flag 0. The flag becomes the WeChat request scene.
                                if(index == 0){
                                    weixinWebShare(1);
                                }else{
                                    weixinWebShare(0);
                                }
                            }
                        }).show();
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // 网格布局，按条目类型设置占列数
        final GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A row's width depends on the view type the adapter reports for that position.
                // Types 1, 2 and 4 to 7, plus any unlisted type, take all 3 columns. Only type 3
                // takes one column, so three such rows share a line; for example, five consecutive
                // type-3 rows fill a line of three and then a line of two.
                switch (mRecyclerView.getAdapter().getItemViewType(position)) {
                    case 1:
                        return 3;
                    case 2:
                        return 3;
                    case 3:
                        // 每行三个
                        return 1;
                    case 4:
                        return 3;
                    case 5:
                        return 3;
                    case 6:
                        return 3;
                    case 7:
                        return 3;
                }
                return 3;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        // Created here and handed to the adapter, which is why loadData must not run before
        // initView.
        datalist = new ArrayList<HomeData>();
        mHomeAdapter = new HomeAdapter(getActivity(), datalist);
        mRecyclerView.setAdapter(mHomeAdapter);

        //设置下拉刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("TAG","刷新");
                // Only hides the spinner 1000 ms after the pull; datalist and the network request
                // are not touched here.
                mSwipeRefreshLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 将下拉进度收起来
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                },1000);
            }
        });

    }
    private void loadData(){
        // Volley delivers both callbacks on the main thread, so the handlers can change views and
        // datalist directly.
        StringRequest sr = new StringRequest(Request.Method.POST,"https://api.app.example/index/index/home",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Rows are appended in a fixed order: the side block (type 1), the
                            // teacher header (-1) and teacher rows (0), the new-user header (2)
                            // and rows (3), then the dongtai header (4) and rows (5). A non-JSON
                            // body or a missing key throws at that point, so rows already added
                            // stay in datalist but notifyDataSetChanged is skipped. datalist is
                            // not cleared here, so each response's rows follow any already
                            // present.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray sideArray = jsonObject.getJSONArray("side");
                            HomeData sideData = new HomeData();
                            sideData.setType("1");
                            sideData.setSideData(sideArray);
                            // The whole side array is kept in one row rather than being split into
                            // items.
                            datalist.add(sideData);

                            // 导师信息头部
                            HomeData teacherHeaderData = new HomeData();
                            teacherHeaderData.setType("-1");
                            teacherHeaderData.setTitle("情感导师");
                            teacherHeaderData.setInfo("更多");
                            datalist.add(teacherHeaderData);
                            // 导师数据
                            JSONArray teacherArray = jsonObject.getJSONArray("teacher");
                            getTeacherData(teacherArray);

                            // 最新用户头部
                            HomeData newUserHeaderData = new HomeData();
                            newUserHeaderData.setType("2");
                            newUserHeaderData.setTitle("最新用户");
                            newUserHeaderData.setInfo("");
                            datalist.add(newUserHeaderData);
                            // 新用户数据
                            JSONArray newUserArray = jsonObject.getJSONArray("new");
                            getNewUserData(newUserArray);

                            // 动态头部
                            HomeData dongtaiHeaderData = new HomeData();
                            dongtaiHeaderData.setType("4");
                            dongtaiHeaderData.setTitle("最新动态");
                            dongtaiHeaderData.setInfo("");
                            datalist.add(dongtaiHeaderData);
                            // 最新动态
                            JSONArray dongtaiArray = jsonObject.getJSONArray("dongtai");
                            getNewsDongtai(dongtaiArray);

                            // A single notification after all sections are appended redraws the
                            // grid once.
                            mHomeAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Runs when Volley builds the request body, so it sends the coordinates stored at
                // that moment, not at the time loadData was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("lat",mTools.getSharedVal("lat"));
                params.put("lng",mTools.getSharedVal("lng"));
                return params;
            }

        };
        mQueue.add(sr);
    }

    private void getTeacherData(JSONArray teacherArray){
        // An empty array adds nothing. Each item is parsed in its own try, and add is its last
        // step, so an item missing id, name, cover or info is dropped whole while the other items
        // are still added.
        if(teacherArray.length() > 0){
            ArrayList<HomeData> teacherData = new ArrayList<HomeData>();
            for (int i = 0;i < teacherArray.length();i++){
                try {
                    JSONObject item = teacherArray.getJSONObject(i);
                    HomeData itemData = new HomeData();
                    itemData.setType("0");
                    itemData.setId(item.getString("id"));
                    itemData.setTitle(item.getString("name"));
                    itemData.setCover(item.getString("cover"));
                    itemData.setInfo(item.getString("info"));
                    datalist.add(itemData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Same per-item rule: a missing uid, avatar or nickname drops only that item.
     */
    private void getNewUserData(JSONArray newUserArray){
        if(newUserArray.length() > 0){
            for (int i = 0;i < newUserArray.length();i++){
                try {
                    JSONObject item = newUserArray.getJSONObject(i);
                    HomeData newUserData = new HomeData();
                    newUserData.setType("3");
                    newUserData.setUid(item.getString("uid"));
                    newUserData.setAvatar(item.getString("avatar"));
                    newUserData.setNickname(item.getString("nickname"));
                    datalist.add(newUserData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every listed key, including photo, must be present; if one is missing the whole item is
     * dropped, because add comes last. The msg value is stored as the row's info.
     */
    private void getNewsDongtai(JSONArray dongtaiArray){
        ArrayList<HomeData> teacherData = new ArrayList<HomeData>();
        if(dongtaiArray.length() > 0){
            for (int i = 0;i < dongtaiArray.length();i++){
                try {
                    JSONObject item = dongtaiArray.getJSONObject(i);
                    HomeData dongtaiData = new HomeData();
                    dongtaiData.setType("5");
                    dongtaiData.setUid(item.getString("uid"));
                    dongtaiData.setGoid(item.getString("goid"));
                    dongtaiData.setTypes(item.getString("types"));
                    dongtaiData.setAvatar(item.getString("avatar"));
                    dongtaiData.setNickname(item.getString("nickname"));
                    dongtaiData.setShijian(item.getString("shijian"));
                    dongtaiData.setInfo(item.getString("msg"));
                    dongtaiData.setGender(item.getString("gender"));
                    dongtaiData.setUserinfo(item.getString("userinfo"));
                    dongtaiData.setVip(item.getString("isvip"));

                    // Each photo entry becomes its string form; for example, ["a.jpg","b.jpg"]
                    // gives a list of two strings, and an empty array gives an empty list rather
                    // than null.
                    JSONArray photoArray = item.getJSONArray("photo");
                    ArrayList<String> photoData = new ArrayList<String>();
                    if(photoArray.length() > 0){
                        for (int j = 0;j < photoArray.length();j++){
                            photoData.add(photoArray.get(j).toString());
                        }
                    }
                    dongtaiData.setPhotoData(photoData);
                    datalist.add(dongtaiData);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds type 7 rows with the same drop-on-missing-field rule; createtime is stored as addtime
     * and cate as types.
     */
    private void getNewsYuehui(JSONArray yuehuiArray){
        if(yuehuiArray.length() > 0){
            for (int i = 0;i < yuehuiArray.length();i++){
                try {
                    JSONObject item = yuehuiArray.getJSONObject(i);
                    HomeData yuehuiData = new HomeData();
                    yuehuiData.setType("7");
                    yuehuiData.setAvatar(item.getString("avatar"));
                    yuehuiData.setNickname(item.getString("nickname"));
                    yuehuiData.setShijian(item.getString("shijian"));
                    yuehuiData.setAddtime(item.getString("createtime"));
                    yuehuiData.setInfo(item.getString("info"));
                    yuehuiData.setTypes(item.getString("cate"));
                    yuehuiData.setAddress(item.getString("address"));
                    yuehuiData.setHits(item.getString("hits"));
                    yuehuiData.setJuli(item.getString("juli"));
                    datalist.add(yuehuiData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;



    /**
     * Forwards the URI to the host only while attached, since mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_CITY) {
            // A cancelled picker or missing data leaves the label unchanged. The picked city is
            // only shown: it is not written to the stored "city" value, and loadData sends
            // coordinates, not the city.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String city = data.getStringExtra("picked_city");
                cityText.setText(city);
            }
        }
    }
    /**
     * 微信分享网页
     * */
    private void weixinWebShare(int flag){
        // Builds a webpage message with a fixed URL, title and description plus the launcher icon
        // as thumbnail, then hands it to App.api with the caller's scene flag.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.hh85.liyiquan";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "离异圈-离异同城征婚交友";
        msg.description = "为离异人士提供同城征婚交友的平台";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the icon's full PNG bytes
        // become the thumbnail data.
        thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fixed transaction string, so every share request made here carries the same value.
        req.transaction = "webpage";
        req.message = msg;
        req.scene = flag;

        // 调用api接口发送数据到微信
        App.api.sendReq(req);
    }



}
