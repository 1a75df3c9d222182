/*
 * Shows one user's photo posts as a paged list with pull-to-refresh, fetched from a server by POST
 * with the user id taken from the launching intent's "userid" extra. onCreate builds the header
 * and list, then loadData fetches page 1. A pull-down resets page to 1, and a load-more gesture
 * raises it after a short delay. Each response appends parsed PhotoModel entries to datalist,
 * which the list adapter reads directly; a page 1 response clears the list first. Tapping a
 * thumbnail in a post's grid opens BrowsPhotoActivity on that post's full-size photo list.
 */
package com.hh85.liyiquan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.BrowsPhotoActivity;
import com.hh85.liyiquan.adapter.PhotoListAdapter;
import com.hh85.liyiquan.model.PhotoModel;
import com.hh85.liyiquan.view.MyRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotoActivity extends AppCompatActivity {
    /**
     * Created in onCreate and stopped in onDestroy, so the queue's dispatchers do not keep running
     * after the screen closes.
     */
    private RequestQueue mQueue;
    private String userid="";
    private BaseAdapter mAdapter;
    private MyRefreshLayout myRefreshLayout;
    /**
     * Backing list that mAdapter reads directly. Only loadData's response handler adds to it or
     * clears it, on the main thread where Volley delivers responses.
     */
    private ArrayList<PhotoModel> datalist;
    /**
     * Page number to request next; 1 means a fresh load that replaces the list. getParams reads it
     * when Volley builds the request body, not when loadData is called.
     */
    private  int page=1;
    private ListView mlistView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_user_photo);
        // Must be set before loadData runs, since getParams sends this value as the uid parameter.
        userid=getIntent().getStringExtra("userid");
        mQueue = Volley.newRequestQueue(this);
        // initView must run before loadData, because the response handler uses datalist, mAdapter
        // and myRefreshLayout, which initView creates.
        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
    private  void initHeader(){
        LinearLayout btnBack=(LinearLayout) findViewById(R.id.nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPhotoActivity.this.finish();
            }
        });
        TextView title=(TextView)findViewById(R.id.nav_title);
        title.setText("用户相册");
    }

    private  void loadData(){
        // Snapshot of the page this call asks for, so the callbacks can tell a refresh (1) from a
        // load-more even if page changes meanwhile. Example: a load-more with page 3 that fails
        // sets page back to 2, so the next load-more asks for 3 again.
        final int sent = page;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,  "https://api.app.example/index/user/userphoto",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Page 1 replaces the list: the list is cleared before appending and the
                        // pull-to-refresh spinner stops. Later pages only end the load-more
                        // indicator.
                        if (sent == 1) {
                            datalist.clear();
                            mAdapter.notifyDataSetChanged();
                            myRefreshLayout.setRefreshing(false);
                        }else {
                            myRefreshLayout.setLoading(false);
                        }
                        try {
                            JSONObject result=new JSONObject(response);
                            // Any status other than 1 leaves the list as it was. A missing key or
                            // malformed body throws JSONException, which is logged and stops
                            // parsing; items parsed before the bad one stay in datalist.
                            if(result.getInt("status")==1) {
                                JSONArray rs=result.getJSONArray("result");
                                for(int i=0;i<rs.length();i++){
                                    JSONObject item=rs.getJSONObject(i);
                                    PhotoModel photo=new PhotoModel();
                                    photo.setId(item.getString("id"));
                                    photo.setInfo(item.getString("info"));
                                    photo.setShijian(item.getString("shijian"));
                                    JSONArray imgs=item.getJSONArray("photo");
                                    ArrayList<String> srcList=new ArrayList<String>();
                                    ArrayList<String> thumbList=new ArrayList<String>();
                                    // Each entry of the "photo" array yields a full-size URL in
                                    // srcList and a thumbnail URL in thumbList at the same index,
                                    // the thumbnail built by appending a fixed query suffix. The
                                    // grid shows the thumbnails while the browser gets the full
                                    // list, so a tapped index points to the same photo in both.
                                    for(int j=0;j<imgs.length();j++){
                                        srcList.add(imgs.get(j).toString());
                                        thumbList.add(imgs.get(j).toString()+"?x-oss-process=style/200w");
                                    }
                                    photo.setPhoto(srcList);
                                    photo.setThumb(thumbList);
                                    datalist.add(photo);
                                }
                                mAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // Undoes the increment made by onLoad so a retry requests the same page. A
                    // failed refresh needs no rollback, since page is already 1.
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("uid", UserPhotoActivity.this.userid);
                // Sends the current page field, which onRefresh and onLoad set before they call
                // loadData.
                map.put("page",UserPhotoActivity.this.page+"");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    private void initView() {
        datalist=new ArrayList<PhotoModel> ();
        myRefreshLayout=(MyRefreshLayout)findViewById(R.id.refresh);
        myRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before loadData so the request asks for page 1 and its response clears the
                // list.
                UserPhotoActivity.this.page=1;
                loadData();
            }
        });
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // The increment and the request run 1500 ms later on the UI thread, not at once.
                myRefreshLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        page++;
                        loadData();
                    }
                }, 1500);
            }
        });
        mAdapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than the PhotoModel; code here reads datalist
                // directly instead.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when one is given, so every field and the grid adapter
                // below are rebound on each call.
                if(convertView==null){
                    convertView= LayoutInflater.from(UserPhotoActivity.this).inflate(R.layout.item_photo, parent, false);
                }
                TextView idInfo=(TextView) convertView.findViewById(R.id.id_info);
                idInfo.setText(datalist.get(position).getInfo());
                TextView idShijian=(TextView) convertView.findViewById(R.id.id_shijian);
                idShijian.setText(datalist.get(position).getShijian());
                GridView photo=(GridView) convertView.findViewById(R.id.photolist);
                // position is the post's row and position1 is the tapped photo within it. The
                // index travels as a String extra and the full-size URLs as the "photos" list.
                photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                        Intent intent = new Intent(UserPhotoActivity.this, BrowsPhotoActivity.class);
                        intent.putExtra("index",position1+"");
                        Log.i("TAG",datalist.get(position).getPhoto().toString());
                        intent.putStringArrayListExtra("photos", datalist.get(position).getPhoto());
                        startActivity(intent);
                    }
                });
                // A new PhotoListAdapter over the thumbnail list is set on each bind, so a
                // recycled row shows the current post's images.
                PhotoListAdapter mPhotoList=new PhotoListAdapter(UserPhotoActivity.this,datalist.get(position).getThumb());
                photo.setAdapter(mPhotoList);
                return convertView;
            }
        };
        mlistView=(ListView) findViewById(R.id.photolist);
        // The adapter is attached after datalist is created, so getCount never sees a null list.
        mlistView.setAdapter(mAdapter);


    }
}
