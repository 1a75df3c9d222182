/*
 * Shows a paged list of nearby users, and the list is fetched only after a location fix. When the
 * fragment becomes visible it checks location permission, asking through a dialog if needed.
 * initLocation then takes one fix and stores city, district, address, lat and lng as shared
 * values. loadData reads those values back together with the current page and fills datalist,
 * which the inline adapter renders. The page field is shared by pull-to-refresh, pull-up loading
 * and reaching the last row, and each request captures it so its response knows whether to replace
 * or extend the list.
 */
package com.hh85.liyiquan.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearFragment extends Fragment {
    private View rootView;
    private BaseAdapter mAdapter;
    private RequestQueue mQueue;
    private ListView gridView;
    private AppTools mTools;
    public LocationClient mLocationClient;
    public BDLocationListener myListener;
    /**
     * Next page to request. It starts at 1, is set back to 1 by pull-to-refresh, is raised by
     * pull-up loading and by scrolling to the last row, and is lowered again when a later page
     * fails.
     */
    private int page = 1;
    /**
     * Rows as string maps keyed uid, gender, nickname, avatar, city, age, height, weight and
     * remark. The adapter reads this list directly, so page 1 clears it in place rather than
     * replacing it.
     */
    private ArrayList<HashMap<String, String>> datalist;
    private MyRefreshLayout myRefreshLayout;

    public NearFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        mTools = new AppTools(getActivity());
        // The view and its listeners are built only on the first call, and later calls return the
        // cached view, so datalist and page keep their contents across calls. mTools, however, is
        // made anew each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_near, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before its view is made the fragment has no activity or tools to locate with.
        if (isVisibleToUser && rootView != null) {
            Log.d("TAG", "同城好友显示");
            // With the location group already granted, a fix starts at once. Otherwise a dialog
            // explains the need, and only its positive button starts the runtime request.
            if(XXPermissions.isHasPermission(getActivity(), Permission.Group.LOCATION)){
                 initLocation();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("本页面需要开启定位权限,获取的您当前所在的城市");
                builder.setPositiveButton("开始授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Coarse and fine location are requested together. hasPermission starts
                        // the fix without checking isAll, so a partial grant also proceeds to
                        // initLocation.
                        XXPermissions.with(getActivity())
                                .permission("android.permission.ACCESS_COARSE_LOCATION" , "android.permission.ACCESS_FINE_LOCATION")
                                .request(new OnPermission() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        initLocation();
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        mTools.showTost("你禁用了位置权限，请在设置中打开");
                                    }
                                });

                    }
                });
                // Cancel only closes the dialog, so no fix is taken and no list is loaded until
                // the page is shown again.
                builder.setNegativeButton("取消", null);
                builder.show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {

        datalist = new ArrayList<>();
        myRefreshLayout = rootView.findViewById(R.id.refresh);
        // Refresh restarts from page 1, and the response for page 1 empties datalist before adding
        // rows.
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }
        });

        // Pull-up loading waits 1500 ms before raising page and requesting it. The layout's
        // loading state is ended by the response or by the error callback.
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // 加载操作
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page ++ ;
                        loadData();
                    }
                }, 1500);
            }
        });

        gridView = rootView.findViewById(R.id.user_list);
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
                // Recycled row views are reused as they are. Every field is rewritten below, so no
                // text from a previous row stays behind.
                if (view == null)
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.item_user_near, viewGroup ,false);
                TextView idNick = view.findViewById(R.id.id_nick);
                idNick.setText(datalist.get(i).get("nickname"));
                ImageView idAva = view.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(i).get("avatar"), idAva);
                TextView idgender = view.findViewById(R.id.id_gender);
                // gender is compared with the string "1", and any other value shows the second
                // label.
                if(datalist.get(i).get("gender").equals("1"))
                    idgender.setText("帅哥 .");
                else idgender.setText("美女 .");
                TextView idage = view.findViewById(R.id.id_age);
                idage.setText(datalist.get(i).get("age") + "岁  ." );
                TextView idheight = view.findViewById(R.id.id_height);
                idheight.setText(datalist.get(i).get("height") + "cm");
                TextView idcity = view.findViewById(R.id.id_city);
                idcity.setText(datalist.get(i).get("city"));
                TextView idRemark = view.findViewById(R.id.id_remark);
                idRemark.setText(datalist.get(i).get("remark"));

                return view;
            }
        };
        gridView.setAdapter(mAdapter);
        // The tapped user's uid is passed under "userid". The intent is built with the application
        // context but started from this fragment.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(App.getInstance(), UserCenterActivity.class);
                intent.putExtra("userid", datalist.get(i).get("uid"));
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops with the last row visible, the next page is requested. This
                // is separate from the pull-up listener, and each of the two raises page on its
                // own.
                if(i == SCROLL_STATE_IDLE)
                {
                    if(absListView.getLastVisiblePosition() == absListView.getCount() - 1)
                    {
                        page ++ ;
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    private void initLocation(){
        Log.i("TAG", "启动定位");
        // Each call creates a new client and listener, and the listener stops the client once one
        // result has arrived.
        mLocationClient = new LocationClient(getActivity());
        //声明LocationClient类
        myListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                String latitude = String.valueOf(location.getLatitude());
                String longitude = String.valueOf(location.getLongitude());
                String district = location.getDistrict();        //获取区县
                String city = location.getCity();        //获取城市
                String address = location.getAddrStr();     //地址信息
                // A failed fix has no city: the stored location stays and no list is loaded.
                if (city == null) {
                    mLocationClient.stop();
                    mTools.showTost("获取位置失败");
                    return;
                }

                // loadData sends these shared values, so a successful fix changes the query for
                // every later page as well.
                mTools.setSharedVal("city", city);
                mTools.setSharedVal("district", district);
                mTools.setSharedVal("address", address);
                mTools.setSharedVal("lat", ""+latitude);
                mTools.setSharedVal("lng", ""+ longitude);
                mLocationClient.stop();
                Log.i("TAG", "错误代码：" + location.getLocType());
                Log.i("TAG", "定位成功" + city);
                mTools.showTost("获取位置成功：" + address);
                mLocationClient.stop();
                // The post-fix load uses page as it stands rather than resetting it. For example,
                // after two pull-ups page is 3, so the fix appends page 3 again.
                loadData();
            }
        };
        mLocationClient.registerLocationListener( myListener);
        //注册监听函数
        LocationClientOption option = new LocationClientOption();

        // Battery-saving mode is combined with bd09ll coordinates, so the lat and lng stored above
        // are in that coordinate system.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        //可选，LocationMode.Hight_Accuracy高精度、LocationMode. Battery_Saving低功耗、LocationMode. Device_Sensors仅使用设备；

        option.setCoorType("bd09ll");
        //可选，国测局加密，gcj02，百度加密bd09ll
        option.setScanSpan(0);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要地址描述
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void loadData(){
        // page is captured when the request is sent, so the callbacks act on the page this
        // response belongs to even if page has moved on since.
        final int sent = page;
        String url = "https://service.example/user/near";
        Log.i("TAG", url);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("page", ""+page);
        // The location parameters come from the values the last successful fix stored.
        maps.put("lat", mTools.getSharedVal("lat"));
        maps.put("lng", mTools.getSharedVal("lng") );
        maps.put("city", mTools.getSharedVal("city") );
        maps.put("district", mTools.getSharedVal("district") );

        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String info) {
                Log.i("TAG", "附近用户");
                Log.i("TAG", info);
                // A page-1 response ends the refresh spinner and empties the list first. Any later
                // page only ends the loading state and appends its rows.
                if (sent == 1) {
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);
                }else{
                    myRefreshLayout.setLoading(false);
                }
                try {
                    JSONObject obj = new JSONObject(info);
                    // status 1 means rows are in result. Any other status keeps the list, which is
                    // already emptied for page 1, and shows a toast only while the fragment is
                    // still attached.
                    if(obj.getInt("status") == 1){
                        JSONArray array = obj.getJSONArray("result");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject temp = array.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", temp.getString("uid"));
                            map.put("gender", temp.getString("gender"));
                            map.put("nickname", temp.getString("nickname"));
                            map.put("avatar", temp.getString("avatar"));
                            map.put("city", temp.getString("city"));
                            map.put("age", temp.getString("age"));
                            map.put("height", temp.getString("height"));
                            map.put("weight", temp.getString("weight"));
                            map.put("remark", temp.getString("remark"));
                            datalist.add(map);
                        }
                        mAdapter.notifyDataSetChanged();
                    }else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "没有附近的人", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void errorInfo(String msg) {
                // When a later page fails, page goes back one so the next load asks for it again.
                // For example, a failed page 3 sets page to 2, and the next pull-up requests 3.
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    page = sent - 1;
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, maps);
    }

}
