/*
 * Lists one member's posts, fetched from the server for the userid in the fragment's arguments and
 * shown through an inline BaseAdapter over a list of string maps. onCreateView inflates only once,
 * then runs initView before loadDongtaiData, because the request callback needs datalist, the
 * adapter and the refresh layout to exist. The callback uses the page captured at call time to
 * tell a refresh, which clears the list and stops the refreshing indicator, from a further page,
 * which stops the loading indicator. Failures stop the indicator too and show a toast.
 */
package com.hh85.liyiquan.activity.member;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewForumFragment extends Fragment {
    private View rootView;
    private ArrayList<HashMap<String,String>> datalist;
    private MyRefreshLayout myRefreshLayout;
    private BaseAdapter mAdapter;
    private ListView listview;
    private int page=1;
    private String userid="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives view recreation, so returning to this tab reuses the old view without
        // reloading. Only the first onCreateView sends a request.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_new_forum,container,false);
            this.initView();
            this.loadDongtaiData();
        }
        return rootView;
    }

    private void initView(){
        datalist=new ArrayList<>();
        // getArguments must hold a bundle, otherwise this line throws. The userid is later sent as
        // uid, so the list shows that member's posts.
        userid=this.getArguments().getString("userid");

        listview=(ListView) rootView.findViewById(R.id.listview);
        myRefreshLayout=(MyRefreshLayout)rootView.findViewById(R.id.refresh);

        mAdapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int i) {
                // getItem returns the position, not the row map, so code that needs row data must
                // index datalist directly.
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {
                // A recycled row view still holds an earlier row's values, so every field is set
                // again each time.
                if (view==null){
                    view= LayoutInflater.from(NewForumFragment.this.getActivity()).inflate(R.layout.item_dongtai,viewGroup,false);

                }
                ImageView imageView=(ImageView) view.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(position).get("avatar"),imageView);

                TextView nickname=(TextView)view.findViewById(R.id.id_nickname);
                nickname.setText(datalist.get(position).get("nickname"));

                TextView nianling=(TextView)view.findViewById(R.id.id_nianling);
                if(datalist.get(position).get("gender").equals("男")){
                    nianling.setText(datalist.get(position).get("userinfo"));
                }else{
                    nianling.setText(datalist.get(position).get("userinfo"));
                }
                TextView info=(TextView)view.findViewById(R.id.id_info);
                info.setText(datalist.get(position).get("msg"));
                TextView shijian=(TextView)view.findViewById(R.id.id_shijian);
                shijian.setText(datalist.get(position).get("shijian"));
                return view;
            }
        };

        listview.setAdapter(mAdapter);

    }

    private void loadDongtaiData(){
        // Captures page now, so the callback checks the page this request asked for even if page
        // changes before the reply arrives.
        final int sent = page;
        HashMap<String,String> param=new HashMap<>();
        param.put("uid",userid);
        param.put("page",""+page);

        String url="https://app.example/dongtai/my";
        App.getUrlData(url, new IGetUrlData() {
            @Override
            public void getData(String result) {

                // For example, a refresh with page 1 clears datalist and notifies before parsing,
                // so a bad reply leaves an empty list. Page 2 keeps the existing rows and appends
                // to them.
                if (sent == 1) {
                    datalist.clear();
                    mAdapter.notifyDataSetChanged();
                    myRefreshLayout.setRefreshing(false);
                }else{
                    myRefreshLayout.setLoading(false);
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int status=jsonObject.getInt("status");
                    // A status other than 1 adds nothing; after a refresh the list therefore stays
                    // empty.
                    if(status==1){

                        JSONArray tuijianArray=jsonObject.getJSONArray("result");
                        for (int i = 0; i <tuijianArray.length(); i++) {
                            HashMap<String,String> child=new HashMap<>();
                            JSONObject childJson=tuijianArray.getJSONObject(i);

                            // Every key is read with getString, so a row missing any field throws
                            // and ends the loop. Rows already added stay in datalist and are shown.
                            child.put("avatar",childJson.getString("avatar"));
                            child.put("nickname",childJson.getString("nickname"));
                            child.put("shijian",childJson.getString("shijian"));
                            child.put("msg",childJson.getString("msg"));
                            child.put("gender",childJson.getString("gender"));
                            child.put("userinfo",childJson.getString("userinfo"));
                            datalist.add(child);
                        }
                        mAdapter.notifyDataSetChanged();
                        Log.i("TAG","数据"+datalist.size());
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks status, also ends up here, leaving
                    // the list as the clearing above left it.
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void errorInfo(String error) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Sets page to one below the page that failed; a failed request for page 3
                    // leaves page at 2.
                    page = sent - 1;
                }
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // if the reply arrives after the user has left.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求网络出错", Toast.LENGTH_SHORT).show();
                }
            }
        },param);
    }
}
