/*
 * Lists the users who visited the signed-in user's profile and opens a visitor's profile on tap.
 * onCreate wires the header, then initView builds the backing list and an adapter over it, and
 * loadData posts uid, auth and page to the visitor endpoint. Each result object becomes a
 * UserModel appended to that list, and the adapter is notified once. initView has to run before
 * loadData because the reply callback writes into datalist and baseAdapter.
 */
package com.hh85.liyiquan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.model.UserModel;
import com.hh85.liyiquan.utils.AppTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends AppCompatActivity {
    private ListView listView;
    private AppTools mTools;
    private BaseAdapter baseAdapter;
    /**
     * Page number sent as text, so page 1 goes out as "1".
     */
    private int page=1;
    /**
     * Rows of the list, created in initView; loadData only appends, so the list grows with each
     * reply.
     */
    private ArrayList<UserModel> datalist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_visitor);
        mTools = new AppTools(this);
        initHeader();

        // Must come first: loadData's callback adds to datalist and notifies baseAdapter, which
        // initView creates.
        initView();
        loadData();
    }
    //加载数据
    private void loadData(){
            HashMap params = new HashMap();
            params.put("uid", mTools.getSharedVal("uid"));
            params.put("auth", mTools.getSharedVal("auth"));
            params.put("page",page+"");
            App.getUrlData("https://api.example/visitor/my", new IGetUrlData() {
                @Override
                public void getData(String str) {
                    Log.i("TAG",str);
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        // Any status other than 1 shows the "没有访客" toast and adds nothing.
                        if(jsonObject.getInt("status")==1){
                            JSONArray jsonArray=jsonObject.getJSONArray("result");
                            // A missing key in any object throws JSONException: items before it
                            // stay in datalist, the rest are skipped, and notifyDataSetChanged is
                            // not called.
                            for(int i=0;i<jsonArray.length();i++){
                                UserModel userModel= new UserModel();
                                JSONObject renwuObj=jsonArray.getJSONObject(i);
                                userModel.setUid(renwuObj.getString("uid"));
                                userModel.setAvatar(renwuObj.getString("avatar"));
                                userModel.setNickname(renwuObj.getString("nickname"));
                                userModel.setGender(renwuObj.getString("gender"));
                                userModel.setCity(renwuObj.getString("city"));
                                userModel.setTime(renwuObj.getString("time"));
                                // The server's "age" value is stored with setNianling and later
                                // shown as the age.
                                userModel.setNianling(renwuObj.getString("age"));
                                datalist.add(userModel);
                            }
                            // Called once after the loop, so the list redraws once per reply, not
                            // per item.
                            baseAdapter.notifyDataSetChanged();
                        }else{
                            mTools.showTost("没有访客");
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
    private void initView() {
        datalist=new ArrayList<>();
         baseAdapter=new BaseAdapter(){
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position, not the model; the click handler reads datalist directly
                // instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when given one; every view is set again below, so a reused
                // row keeps nothing from its previous visitor.
                if (convertView == null) {
                    convertView = LayoutInflater.from(VisitorActivity.this).inflate(R.layout.item_visitor_user, parent, false);
                }
                String gender=datalist.get(position).getGender();
                String nickname=datalist.get(position).getNickname();

                ImageView avatar=(ImageView) convertView.findViewById(R.id.id_avatar);

                // Loads the avatar from its URL into the row's image view through the shared
                // ImageLoader instance.
                ImageLoader.getInstance().displayImage(datalist.get(position).getAvatar(),avatar);

                TextView city=(TextView) convertView.findViewById(R.id.id_city);
                city.setText(datalist.get(position).getCity());
                TextView nicknameText=(TextView) convertView.findViewById(R.id.id_nickname);
                nicknameText.setText(nickname);
                TextView genderText=(TextView) convertView.findViewById(R.id.id_gender);
                // Only "1" maps to "帅哥"; any other value, including an empty string, shows "美女".
                if(gender.equals("1")){
                    genderText.setText("帅哥");
                }else{
                    genderText.setText("美女");
                }
                TextView ageText=(TextView) convertView.findViewById(R.id.id_age);
                // Adds the "岁" suffix, so age "25" is shown as "25岁".
                ageText.setText(datalist.get(position).getNianling()+"岁");
                TextView time=(TextView) convertView.findViewById(R.id.id_time);
                time.setText("访问时间："+datalist.get(position).getTime());
                return convertView;
            }
         };

        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(VisitorActivity.this,UserCenterActivity.class);
            // Hands the visitor's uid to UserCenterActivity under the "userid" key.
            intent.putExtra("userid",datalist.get(position).getUid());
            startActivity(intent);
            }
        });
    }
    private void initHeader() {
        LinearLayout titleBack = (LinearLayout) findViewById(R.id.nav_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.nav_title);
        titleText.setText("我的访客");
    }
}
