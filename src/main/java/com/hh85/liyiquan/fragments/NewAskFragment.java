/*
 * Shows a paged list of asked questions, each with the teacher's reply or a waiting label when
 * there is none. Each onCreateView rebuilds the view and adapter and fetches page 1.
 * Pull-to-refresh resets page to 1, and pull-up loading raises it after a 1500 ms delay. loadData
 * captures the page for each request, replaces datalist for page 1, appends for later pages, and
 * rolls page back when a later page fails.
 */
package com.hh85.liyiquan.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.teacher.ViewAskActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAskFragment extends Fragment {
    private View rootView;
    private BaseAdapter baseAdapter;
    private ArrayList<HashMap<String, String >> datalist;
    private ListView askList;
    private MyRefreshLayout myRefreshLayout;
    /**
     * Next page to request. It is reset by onCreateView and by refresh, raised by pull-up loading,
     * and lowered when a later page fails.
     */
    private int page = 1;


    public NewAskFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, adapter and list are rebuilt on every onCreateView, and page 1 is fetched
        // again.
        rootView = inflater.inflate(R.layout.fragment_new_ask, container, false);
        // The view and list are rebuilt empty here, so page must start at 1 again to match them.
        page = 1;
        initView();
        loadData();
        return rootView;
    }

    protected void initView(){

        myRefreshLayout = rootView.findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // 加载操作
                myRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }
        });
        // The adapter is created before datalist is assigned below. This works because getCount
        // only reads the field once the list view asks for rows.
        baseAdapter = new BaseAdapter(){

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
                if (view == null) {
                    view = LayoutInflater.from(App.getInstance()).inflate(R.layout.item_heart, viewGroup , false);
                }
                TextView nicknameText = view.findViewById(R.id.id_nickname);
                nicknameText.setText(datalist.get(i).get("nickname"));
                TextView idInfo = view.findViewById(R.id.id_info);
                idInfo.setText(datalist.get(i).get("info"));
                TextView idsj = view.findViewById(R.id.id_shijian);
                idsj.setText(datalist.get(i).get("shijian"));
                ImageView idAva = view.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(i).get("avatar"), idAva);
                TextView replyinfo = view.findViewById(R.id.id_reply);
                // An empty reply string shows the waiting label in grey. Otherwise the reply is
                // shown after a prefix in #F25E3D.
                if(datalist.get(i).get("reply").isEmpty()){
                    replyinfo.setText("等待回复");
                    replyinfo.setTextColor(Color.parseColor("#cccccc"));
                }else{
                    replyinfo.setText("老师回复：" + datalist.get(i).get("reply"));
                    replyinfo.setTextColor(Color.parseColor("#F25E3D"));
                }
                return view;
            }
        };
        datalist = new ArrayList<>();
        askList = rootView.findViewById(R.id.ask_list);
        askList.setAdapter(baseAdapter);
        askList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The question's id is passed under "id".
                Intent intent = new Intent(getActivity(), ViewAskActivity.class);
                intent.putExtra("id", datalist.get(i).get("id"));
                startActivity(intent);
            }
        });
    }

    private void loadData(){
        final int sent = page;

        String url = "https://service.example/teacher/asklist";
        HashMap<String, String> maps = new HashMap<>();
        maps.put("page", ""+page);
        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String info) {
                // For page 1 a new list replaces the old one, and the adapter reads the field on
                // every call, so it picks up the new list.
                if (sent == 1) {
                    datalist = new ArrayList<>();
                    baseAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);
                }else{
                    myRefreshLayout.setLoading(false);
                }
                try {
                    JSONObject obj = new JSONObject(info);
                    // Only status 1 adds rows. Any other status leaves the list as it is after the
                    // page-1 reset and shows no message.
                    if(obj.getInt("status") == 1){
                        JSONArray array = obj.getJSONArray("result");
                        for(int i = 0; i < array.length(); i++){
                            HashMap<String,String> map = new HashMap<>();
                            JSONObject temp = array.getJSONObject(i);
                            map.put("id", temp.getString("id"));
                            map.put("info", temp.getString("info"));
                            map.put("reply", temp.getString("reply"));
                            map.put("shijian", temp.getString("shijian"));
                            map.put("nickname", temp.getString("nickname"));
                            map.put("avatar", temp.getString("avatar"));
                            datalist.add(map);
                        }
                            baseAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing. Rows added before it stay in datalist, but the
                    // adapter is not notified here, so they show only after the next notify.
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String msg) {
                // When a later page fails, page goes back one so it is retried. For example, a
                // failed page 4 sets page to 3, and the next pull-up asks for 4 again.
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
