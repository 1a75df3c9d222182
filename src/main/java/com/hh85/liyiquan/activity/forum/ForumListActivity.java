/*
 * Shows a paged list of forum posts for the list id passed in the intent, with pull-to-refresh and
 * load-more. loadData posts the id and page, plus the uid when logged in. It parses each result
 * into a ForumModel appended to datalist and notifies the inline adapter, which renders a row with
 * avatar, text, counts and thumbnails sized by photo count. The page field is shared by refresh
 * (reset to 1 with a cleared list), load-more (raised after a delay) and the error handler (rolled
 * back). Tapping a row opens ViewForumActivity with that post's id.
 */
package com.hh85.liyiquan.activity.forum;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.model.ForumModel;
import com.hh85.liyiquan.utils.AppTools;
import com.hh85.liyiquan.view.MyRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumListActivity extends AppCompatActivity {

    /**
     * Page number of the next request; starts at 1, raised by load-more and reset by refresh.
     */
    private int page = 1;
    private ListView listView;
    private BaseAdapter baseAdapter;
    private MyRefreshLayout myRefreshLayout;
    private ArrayList<ForumModel> datalist;
    private AppTools mTools;
    /**
     * List id from the launching intent, sent as the id parameter of every request.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_forum_list);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        datalist = new ArrayList<>();
        mTools = new AppTools(this);
        initHeader();
        initView();
        loadData();
    }

    private void loadData() {
        // Captures the page this request asks for, so the callbacks act on it even if page changes
        // before the reply.
        final int sent = page;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("page", "" + page);
        // uid is added only for a logged-in user; otherwise the request carries just id and page.
        if (mTools.checkLogin()) {
            params.put("uid", mTools.getSharedVal("uid"));
        }
        App.getUrlData("https://app.forum-service.example/forum/getlist", new IGetUrlData() {
            @Override
            public void getData(String s) {
                // Page 1 comes from the first load or a refresh, so the refresh spinner is
                // stopped; later pages clear the loading state instead.
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                }
                try {
                    JSONObject result = new JSONObject(s);
                    // Any status other than 1 leaves datalist and the list view unchanged.
                    if (result.getInt("status") == 1) {
                        JSONArray response = result.getJSONArray("result");
                        // Items are appended, so later pages extend the list; refresh clears it
                        // before asking for page 1.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject item = response.getJSONObject(i);
                            ForumModel forumModel = new ForumModel();
                            forumModel.setId(item.getString("id"));
                            forumModel.setNickname(item.getString("nickname"));
                            forumModel.setAvatar(item.getString("avatar"));
                            forumModel.setShijian(item.getString("shijian"));
                            forumModel.setZan(item.getString("zan"));
                            forumModel.setInfo(item.getString("info"));
                            forumModel.setJuli(item.getString("juli"));
                            forumModel.setCity(item.getString("city"));
                            forumModel.setDistrict(item.getString("district"));
                            forumModel.setComment(item.getString("comment"));
                            forumModel.setHits(item.getString("hits"));
                            forumModel.setCate(item.getString("cate"));
                            forumModel.setGender(item.getString("gender"));
                            forumModel.setNianling(item.getString("nianling"));
                            ArrayList<String> phot = new ArrayList<>();
                            // Each photo entry is an object, and only its thumb URL is kept.
                            JSONArray photo = item.getJSONArray("photo");
                            for (int j = 0; j < photo.length(); j++) {
                                JSONObject jsonObject = photo.getJSONObject(j);
                                phot.add(jsonObject.getString("thumb"));
                            }
                            forumModel.setPhoto(phot);
                            datalist.add(forumModel);
                        }
                        baseAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String s) {
                if (sent == 1) {
                    myRefreshLayout.setRefreshing(false);
                } else {
                    myRefreshLayout.setLoading(false);
                    // A failed load-more rolls page back: a failed page 3 sets page to 2, so the
                    // next load asks for page 3 again.
                    page = sent - 1;
                }
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    private void initView() {
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.refresh);
        myRefreshLayout.setOnLoadListener(new MyRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Waits 1.5 seconds, then advances the page and requests it.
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
                datalist.clear();
                // The adapter learns of the clear before the request, so old rows vanish at once.
                baseAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return datalist.size();
            }

            @Override
            public Object getItem(int i) {
                // getItem returns the position itself, not the model; the click handler reads
                // datalist directly.
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row view is reused as is; only a missing one is inflated.
                if (view == null) {
                    view = LayoutInflater.from(ForumListActivity.this).inflate(R.layout.item_forum, viewGroup, false);
                }
                ImageView avatar = (ImageView) view.findViewById(R.id.id_avatar);
                ImageLoader.getInstance().displayImage(datalist.get(i).getAvatar(), avatar);
                TextView nickname = (TextView) view.findViewById(R.id.id_nickname);
                nickname.setText(datalist.get(i).getNickname());
                TextView zan = (TextView) view.findViewById(R.id.id_zan);
                zan.setText(datalist.get(i).getZan());
                TextView info = (TextView) view.findViewById(R.id.id_info);
                info.setText(datalist.get(i).getInfo());
                LinearLayout photolist = view.findViewById(R.id.photolist);
                // Rows are recycled, so thumbnails from the previous post are removed before this
                // post's are added.
                photolist.removeAllViews();
                ArrayList<String> photo = datalist.get(i).getPhoto();
                int windowsWidth = getWindowManager().getDefaultDisplay().getWidth();
                for (int j = 0; j < photo.size(); j++) {
                    String s = photo.get(j);
                    ImageView imageView = new ImageView(ForumListActivity.this);
                    LinearLayout.LayoutParams mLayoutParams = null;
                    // Thumbnail size depends on how many photos the post has
                    switch (photo.size()) {
                        case 0:
                            break;
                        case 1:
                            // One photo: fixed 400 by 400 pixels.
                            mLayoutParams = new LinearLayout.LayoutParams(400, 400);
                            break;
                        case 2:
                            // Two photos: each is half the window width less 50, so a 1080-pixel
                            // window gives 490 by 300, with a 10-pixel right margin.
                            int width2 = windowsWidth / 2 - 50;
                            mLayoutParams = new LinearLayout.LayoutParams(width2, 300);
                            mLayoutParams.setMargins(0, 0, 10, 0);
                            break;
                        default:
                            // Three or more: a third of the width less 10, so 1080 gives 350 by
                            // 200, with a 10-pixel right margin.
                            int width = windowsWidth / 3 - 10;
                            mLayoutParams = new LinearLayout.LayoutParams(width, 200);
                            mLayoutParams.setMargins(0, 0, 10, 0);
                            break;
                    }
                    imageView.setLayoutParams(mLayoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    ImageLoader.getInstance().displayImage(s, imageView);
                    photolist.addView(imageView);
                }

                TextView juli = (TextView) view.findViewById(R.id.id_juli);
                TextView address = (TextView) view.findViewById(R.id.id_address);
                juli.setText(datalist.get(i).getJuli());
                address.setText(datalist.get(i).getCity() + " " + datalist.get(i).getDistrict());
                TextView comment = (TextView) view.findViewById(R.id.id_comment);
                comment.setText(" " + datalist.get(i).getComment());
                TextView hits = (TextView) view.findViewById(R.id.id_hits);
                hits.setText(" " + datalist.get(i).getHits());
                TextView cate = (TextView) view.findViewById(R.id.id_cate);
                cate.setText(datalist.get(i).getCate());
                TextView nianling = (TextView) view.findViewById(R.id.id_nianling);
                ImageView gender = (ImageView) view.findViewById(R.id.id_gender);
                // Gender "1" shows the male icon; any other value shows the female icon.
                if (datalist.get(i).getGender().equals("1")) {
                    gender.setImageResource(R.mipmap.male);
                } else {
                    gender.setImageResource(R.mipmap.female);
                }
                nianling.setText(datalist.get(i).getNianling());
                return view;
            }
        };
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ForumListActivity.this,ViewForumActivity.class);
                // The post id is the only extra ViewForumActivity receives.
                intent.putExtra("id",datalist.get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void initHeader() {
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_title);
        // The title comes from the launching intent's "name" extra.
        title.setText(getIntent().getStringExtra("name"));
        TextView save = (TextView) findViewById(R.id.nav_right);
        // The right header slot shows no text on this screen.
        save.setText("");
    }
}
