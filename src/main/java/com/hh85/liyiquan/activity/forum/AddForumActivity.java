/*
 * Lets a user write a forum post with text, up to six photos, a category, a location and a topic,
 * then POSTs it to the add endpoint. onCreate seeds the location from shared values, builds the
 * header and views, and fetches category names for the picker sheet. Each chosen photo is handed
 * to the aliyunOss uploader right away. Its object key goes into ossImageItem, and its bitmap goes
 * into imglist behind an add tile; tapping a photo deletes the remote file and both entries.
 * Address and topic picks return through onActivityResult. Save checks the text length, joins the
 * keys and calls publish, which finishes with RESULT_OK on status 1.
 */
package com.hh85.liyiquan.activity.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.baoyz.actionsheet.ActionSheet;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.PhotoAdapter;
import com.hh85.liyiquan.utils.AliyunOss;
import com.hh85.liyiquan.utils.AppTools;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddForumActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell a returned topic pick from a returned address
     * pick.
     */
    private static final int REQUESTCODE_TALK = 0;
    private static final int REQUESTCODE_ADDRESS = 2;
    /**
     * Category id sent with the post; it is the 1-based position of the chosen name in cateData,
     * so the default "1" matches the first category.
     */
    private String cid = "1";
    /**
     * Category names filled by loadData and shown as the sheet's buttons; null until that response
     * is parsed.
     */
    private String[] cateData = null;
    /**
     * Topic id from SelectTalkActivity; sent as an empty string when no topic was picked.
     */
    private String talk_id = "";
    private TextView talkText;
    private LinearLayout selectAddress;
    private GridView photolist;
    private LinearLayout selectCate;
    /**
     * Grid contents: index 0 is the add-tile bitmap and index k holds the bitmap for ossImageItem
     * entry k-1, so this list is one longer than ossImageItem.
     */
    private ArrayList<Object> imglist;
    private ArrayList<String> sdImageItem;
    /**
     * Remote object keys of the chosen photos, in selection order; joined into the photo parameter
     * on save.
     */
    private ArrayList<String> ossImageItem;
    private PhotoAdapter photoAdapter;
    private AppTools tools;
    private TextView cateText;
    private TextView addressText;
    private EditText infoText;
    private AliyunOss aliyunOss;
    private RequestQueue mQueue;
    /**
     * Location fields sent with the post; seeded from shared values in onCreate and replaced when
     * an address is picked.
     */
    String lat;
    String lng;
    String address;
    String city;
    String district;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_forum);
        tools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        aliyunOss = new AliyunOss(this);
        // The lists must exist before initView, which seeds imglist with the add tile and hands it
        // to the adapter.
        imglist = new ArrayList<>();
        sdImageItem = new ArrayList<>();
        ossImageItem = new ArrayList<>();
        lat = tools.getSharedVal("lat");
        lng = tools.getSharedVal("lng");
        city = tools.getSharedVal("city");
        district = tools.getSharedVal("district");
        address = tools.getSharedVal("address");
        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still waiting in it are not processed after
        // the screen closes.
        mQueue.stop();
    }

    /**
     * Fetches category names. The response must be a JSON array of objects with a "name" field. A
     * parse failure part way through leaves the later entries null, and a network error leaves
     * cateData unchanged and is shown.
     */
    protected void loadData() {
        String url = "https://app.forum-service.example/forum/getCate";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray result = new JSONArray(response);
                    cateData = new String[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        cateData[i] = item.getString("name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // No form fields are sent; the category list needs none.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    private void initHeader() {
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText("发布帖子");
        TextView save = (TextView) findViewById(R.id.nav_right);
        save.setText("保存");
        save.setTextColor(Color.parseColor("#ffffff"));
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Length counts characters of the editable text, so four characters are rejected
                // and five pass.
                int textlen = infoText.getText().length();
                if (textlen < 5) {
                    Toast.makeText(getBaseContext(), "帖子内容不少于5个字符", Toast.LENGTH_SHORT).show();
                } else {
                    String resultimg = "";
                    if (ossImageItem.size() > 0) {
                        // Each key is put in front with a comma after it: keys a, b, c give "a,"
                        // then "b,a," then "c,b,a,". The sent string therefore lists keys newest
                        // first and ends with a comma.
                        for (int i = 0; i < ossImageItem.size(); i++) {
                            resultimg = ossImageItem.get(i) + "," + resultimg;
                        }
                        publish(resultimg);
                    } else {
                        // With no photos, the photo parameter is sent as an empty string.
                        publish("");
                    }
                }
            }
        });
    }

    private void initView() {
        cateText = (TextView) findViewById(R.id.cate);
        selectCate = (LinearLayout) findViewById(R.id.select_cate);
        selectCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the activity theme to the sheet style before the sheet is built.
                setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(AddForumActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles(cateData)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean b) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // The index is 0-based, so the first name becomes cid "1".
                                cid = String.valueOf(index + 1);
                                cateText.setText(cateData[index]);
                            }
                        }).show();
            }
        });
        // This bitmap is the add tile at grid position 0; it is never removed.
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.add_img);
        imglist.add(bm);
        photoAdapter = new PhotoAdapter(getBaseContext(), imglist);
        photolist = (GridView) findViewById(R.id.photo_list);
        photolist.setAdapter(photoAdapter);
        photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "add photo" tile; uploaded photos start at 1
                if (position == 0) {
                    // imglist includes the add tile, so fewer than 7 entries means fewer than 6
                    // photos. At 6 photos a tap only shows the full toast.
                    if (imglist.size() < 7) {
                        selectPhoto();
                    } else {
                        Toast.makeText(AddForumActivity.this, "图片数6张已满", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Grid position p maps to key p-1. The remote file is deleted, then both lists
                    // drop their entries at matching positions so they stay aligned.
                    aliyunOss.deleteFile(ossImageItem.get(position - 1));
                    imglist.remove(position);
                    ossImageItem.remove(position - 1);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });
        selectAddress = (LinearLayout) findViewById(R.id.select_address);
        selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SelectAddressActivity.class);
                // The pick comes back in onActivityResult under REQUESTCODE_ADDRESS.
                startActivityForResult(intent, REQUESTCODE_ADDRESS);
            }
        });
        addressText = (TextView) findViewById(R.id.address);
        infoText = (EditText) findViewById(R.id.forum_info);

        talkText = (TextView) findViewById(R.id.id_talk);
        talkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddForumActivity.this, SelectTalkActivity.class);
                // The chosen topic returns in onActivityResult under REQUESTCODE_TALK.
                startActivityForResult(intent, REQUESTCODE_TALK);
            }
        });
    }

    private void selectPhoto() {
        // The selection limit is what remains of six: with 2 photos already chosen, the picker
        // allows 4.
        int count = 6 - ossImageItem.size();
        Album.image(AddForumActivity.this)
                .multipleChoice()
                .camera(false)
                .columnCount(2)
                .selectCount(count)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        for (int i = 0; i < result.size(); i++) {
                            String path = result.get(i).getPath();
                            // The extension is the text after the last dot; a path with no dot
                            // gives index -1, so the whole path becomes the extension.
                            String ext = path.substring(path.lastIndexOf(".") + 1);
                            String uid = tools.getSharedVal("uid");
                            // The key is "Data/photo/", then today's yyyy/MM/dd folder, the
                            // current millisecond time, and the user id with the file extension.
                            String filename = "Data/photo/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/" + System.currentTimeMillis() + "/" + uid + "." + ext;
                            // The upload starts as soon as the photo is chosen, before the post is
                            // saved; the key is recorded below without waiting for it.
                            aliyunOss.upFileForumBitMap(filename, tools.getimage(path));
                            // Key and bitmap are added together, so ossImageItem entry k stays
                            // paired with grid position k+1.
                            ossImageItem.add(filename);
                            imglist.add(tools.getimage(path));
                        }
                        // One refresh after the whole batch redraws the grid with all new photos.
                        photoAdapter.notifyDataSetChanged();
                    }
                })
                .start();
    }

    private void publish(String photo) {
        // The progress dialog stays up until either callback hides it.
        tools.showProgress("提示","发布中...");
        String url = "https://app.forum-service.example/forum/add";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("TAG", response);
                tools.hideProgress();
                try {
                    JSONObject result = new JSONObject(response);
                    // Status 1 returns RESULT_OK to the starting activity and closes the screen;
                    // any other status shows the server's msg text.
                    if (result.getInt("status") == 1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the progress dialog was already hidden above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the progress, so the screen stays open and save can
                // be tapped again.
                tools.hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when building the body, so the text and location are read at
                // send time.
                Map<String, String> params = new HashMap<>();
                params.put("uid", tools.getSharedVal("uid"));
                params.put("auth", tools.getSharedVal("auth"));
                params.put("info", infoText.getText().toString());
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("city", city);
                params.put("district", district);
                params.put("photo", photo);
                params.put("address", address);
                params.put("cid", cid);
                params.put("talk_id", talk_id);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_ADDRESS && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            // The address is stored as the name and address joined by a pipe: "Park" and "Main St"
            // give "Park|Main St". The label shows only the name.
            address = name + "|" + data.getStringExtra("address");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            addressText.setText(name);
        }
        if (requestCode == REQUESTCODE_TALK && resultCode == RESULT_OK) {
            // The topic id is sent as talk_id, and the label shows the topic title.
            talk_id = data.getStringExtra("id");
            talkText.setText(data.getStringExtra("title"));
        }
    }

}
