/*
 * Lets the user write a short text, attach up to six pictures from the gallery or camera, and post
 * them. Each chosen picture is loaded through tools.getimage, written to external storage, shown
 * in the grid and uploaded with aliyunOss under a day folder. imglist and ossImageItem are kept in
 * step, with imglist holding the add button at index 0, so grid position i matches ossImageItem
 * entry i-1. Tapping a picture asks aliyunOss to delete its path and removes both entries. Save
 * checks the text and that at least one path exists, then sends the joined paths with uid and
 * auth.
 */
package com.hh85.liyiquan.activity.user;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.actionsheet.ActionSheet;
import com.hh85.liyiquan.BaseActivity;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.adapter.PhotoAdapter;
import com.hh85.liyiquan.utils.AliyunOss;
import com.hh85.liyiquan.utils.AppTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPhotoActivity extends BaseActivity {
    private GridView photolist;
    private PhotoAdapter photoAdapter;
    /**
     * Grid contents: index 0 is the add-button bitmap, and later entries are the chosen pictures
     * in the order they were added.
     */
    private ArrayList<Object> imglist;

    private AliyunOss aliyunOss; // 阿里云上传
    private ArrayList<String> sdImageItem; // 本地图片地址集合
    /**
     * OSS object paths in the same order as imglist entries 1 onward; only the paths listed here
     * are published.
     */
    private ArrayList<String> ossImageItem; // 阿里云图片地址集合
    /**
     * Fixed once per activity instance, so every camera shot taken in this screen is written to
     * the same file on external storage.
     */
    private String photoName = System.currentTimeMillis() + ".png"; // 图片名
    /**
     * Day folder built from the yyyy/MM/dd pattern when the activity is created; every upload from
     * this screen goes under it.
     */
    private String filePath = "Data/photo/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/"; // OSS路径

    private AppTools tools; // 工具包
    private RequestQueue mQueue;

    private TextView infoText;

    /**
     * These codes serve both as activity request codes and as permission request codes, so
     * permissionSuccess and onActivityResult can tell camera from gallery.
     */
    private static final int REQUESTCODE_TAKE = 1; // 相机
    private static final int REQUESTCODE_PICK = 0; // 选择图库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_photo);

        tools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        aliyunOss = new AliyunOss(this, "oss-cn-hangzhou.aliyuncs.com");
        imglist = new ArrayList<>();
        sdImageItem = new ArrayList<>();
        ossImageItem = new ArrayList<>();

        initHeader();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }


    private void initHeader() {
        // Kept in a field because the save listener and publish read it later.
        infoText = (EditText) findViewById(R.id.id_info);
        LinearLayout back = (LinearLayout) this.findViewById(R.id.nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.nav_title);
        title.setText("发照片");
        TextView saveBtn = (TextView) findViewById(R.id.nav_right);
        saveBtn.setText("保存");
        saveBtn.setTextColor(Color.parseColor("#ffffff"));

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the characters of the typed text; fewer than 2 stops before the picture
                // check.
                if (infoText.getText().length() < 2) {
                    Toast.makeText(getBaseContext(),"动态内容不少于2个字符",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ossImageItem.size() > 0) {
                    // Each path is put in front of the string built so far. For paths a then b the
                    // result is "b,a,", newest first with a trailing comma.
                    String photoString = "";
                    for (int i = 0; i< ossImageItem.size(); i++) {
                        photoString = ossImageItem.get(i) + "," + photoString;
                    }
                    publish(photoString);
                } else {
                    Toast.makeText(AddPhotoActivity.this,"请选择图片最少一张",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.add_img);//默认图片
        imglist.add(defaultBitmap);
        photoAdapter = new PhotoAdapter(getBaseContext(), imglist);

        photolist = (GridView) findViewById(R.id.photo_list);
        photolist.setAdapter(photoAdapter);
        photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TAG",position+"");
                // Position 0 is the add button, and any other position is a picture whose
                // ossImageItem index is position - 1. For example, tapping the second picture
                // (position 2) removes ossImageItem entry 1.
                if (position == 0) {
                    // imglist includes the add button, so a size below 7 allows at most six
                    // pictures.
                    if (imglist.size() < 7) {
                        selectPhoto();
                    } else {
                        Toast.makeText(AddPhotoActivity.this,"图片数6张已满",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    aliyunOss.deleteFile(ossImageItem.get(position - 1));
                    imglist.remove(position);
                    ossImageItem.remove(position - 1);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    public void selectPhoto() {
        setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(getBaseContext(), getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择", "拍照上传")
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the gallery button and 1 the camera button, in the order
                        // given to setOtherButtonTitles. Without the permission, a request is made
                        // instead, and the choice resumes in permissionSuccess.
                        if (index == 0) {
                            if (checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                selectAlbum();
                            } else {
                                getPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,REQUESTCODE_PICK);
                            }
                        }
                        if(index == 1){
                            if (checkPermissions(Manifest.permission.CAMERA)) {
                                selectCamera();
                            } else {
                                getPermissions(Manifest.permission.CAMERA,REQUESTCODE_TAKE);
                            }
                        }
                    }
                }).show();
    }

    private void selectAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.PICK");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    private void selectCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes its full image to photoName in the external storage root instead of
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName)));
        startActivityForResult(intent, REQUESTCODE_TAKE);
    }

    /**
     * The permission request codes are REQUESTCODE_TAKE and REQUESTCODE_PICK, so a grant resumes
     * the chosen source.
     */
    @Override
    protected void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        if (requestCode == REQUESTCODE_TAKE) {
            selectCamera();
        }
        if (requestCode == REQUESTCODE_PICK) {
            selectAlbum();
        }
    }

    @Override
    protected void permissionError(int requestCode) {
        super.permissionError(requestCode);
        // Shows a dialog naming the refused permission; nothing is retried.
        if (requestCode == REQUESTCODE_TAKE) {
            tools.tipDialog(getBaseContext(), "提示","摄像头权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
        if (requestCode == REQUESTCODE_PICK) {
            tools.tipDialog(getBaseContext(), "提示","读取相册权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or shot adds nothing.
        if (resultCode == RESULT_CANCELED) return;
        // Resolves the content URI to a file path through the DATA column and loads it with
        // tools.getimage. It then saves a copy as a new .png named after the current time, and
        // that copy is the file uploaded.
        if (requestCode == REQUESTCODE_PICK) {
            // 选择照片
            Uri originalUri = intent.getData();
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();
            //SD最终路径
            String imagePath = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".png";
            Bitmap selectBitmap = tools.getimage(cursor.getString(column_index));
            cursor.close();
            try {
                tools.saveFile(selectBitmap, imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //上传阿里云OSS
            String aliPath = filePath+System.currentTimeMillis()+ ".jpg";

            imglist.add(selectBitmap);
            photoAdapter.notifyDataSetChanged();

            aliyunOss.upfile(aliPath,imagePath);
            ossImageItem.add(aliPath);
        }
        if (requestCode == REQUESTCODE_TAKE) {
            // 拍照
            Bitmap selectBitmap = tools.getimage(Environment.getExternalStorageDirectory() + "/" + photoName);
            try {
                tools.saveFile(selectBitmap, Environment.getExternalStorageDirectory() + "/" + photoName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imglist.add(selectBitmap);

            //上传阿里云OSS
            String aliPath = filePath+System.currentTimeMillis()+ ".jpg";

            photoAdapter.notifyDataSetChanged();
            aliyunOss.upfile(aliPath,Environment.getExternalStorageDirectory() + "/" + photoName);
            ossImageItem.add(aliPath);
        }
    }
    /**
     * Sends the text, the joined OSS paths and the stored uid and auth. Status 1 closes the screen
     * with RESULT_OK, any other status shows the server's msg, and a body that does not parse
     * shows nothing.
     */
    private void publish(final String photoString){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/addphoto",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonReponse= new JSONObject(response);
                            if (jsonReponse.getInt("status") == 1) {
                                AddPhotoActivity.this.setResult(RESULT_OK);
                                AddPhotoActivity.this.finish();
                            } else {
                                Toast.makeText(getBaseContext(),jsonReponse.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // uid and auth are read from AppTools' shared values when the request is sent.
                map.put("uid", tools.getSharedVal("uid"));
                map.put("auth", tools.getSharedVal("auth"));
                map.put("info", infoText.getText().toString());
                map.put("photo", photoString);
                return map;
            }
        };
        mQueue.add(postRequest);
    }

}
