/*
 * Screen for publishing a date post: the user writes a description, picks a place, a date, a
 * category and one to six photos, then saves. Each photo is compressed, written to a local file
 * and passed to the OSS helper under a date-based key, and that key is recorded in ossImageItem.
 * The grid's bitmaps in imglist stay one index ahead of ossImageItem because slot 0 holds the add
 * button. The save handler checks every field, joins the recorded keys and POSTs them with the
 * other fields through the Volley queue. On a server status of 1 the screen closes with RESULT_OK.
 */
package com.hh85.liyiquan.activity.user;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.DatePicker;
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
import com.hh85.liyiquan.activity.forum.SelectAddressActivity;
import com.hh85.liyiquan.adapter.PhotoAdapter;
import com.hh85.liyiquan.utils.AliyunOss;
import com.hh85.liyiquan.utils.AppTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddYuehuiActivity extends BaseActivity {

    /**
     * These codes serve twice: they tag the permission request and the activity launch for the
     * same source, so permissionSuccess and onActivityResult can tell album from camera.
     */
    private static final int REQUESTCODE_PICK = 0;
    private static final int REQUESTCODE_TAKE = 1;
    private static final int REQUESTCODE_ADD  = 3;

    /**
     * Fixed when the activity is built, so every camera shot in one instance writes to, and is
     * read back from, the same external-storage file.
     */
    private String photoName = System.currentTimeMillis() + ".png";
    
    private PhotoAdapter photoAdapter;
    private GridView photolist;
    /**
     * Holds the add-button bitmap at index 0 and then one bitmap per photo, so item i+1 here
     * matches key i in ossImageItem.
     */
    private ArrayList<Object> imglist;
    private ArrayList<String> sdImageItem;//SD卡路径
    private ArrayList<String> ossImageItem;//OSS远程路径
    /**
     * Date-stamped folder prefix for OSS keys, shaped like Data/photo/yyyy/MM/dd/. It is computed
     * once, so a screen left open past midnight keeps the earlier day's folder.
     */
    private String filePath = "Data/photo/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/";

    
    private RequestQueue mQueue;
    private AppTools tools;
    private AliyunOss aliyunOss;

    private TextView infoText;
    private LinearLayout selectAddress;
    private LinearLayout selectShijian;
    private LinearLayout selectCate;

    private TextView addressText;
    private TextView shijianText;
    private TextView cateText;

    String address;
    String lat;
    String lng;
    String city;
    String district;
    /**
     * Category id sent to the server; it stays 1 until the user picks another entry in the
     * category sheet.
     */
    String cid  = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_add_yuehui);
        tools = new AppTools(this);
        mQueue = Volley.newRequestQueue(this);
        aliyunOss = new AliyunOss(this, "oss-cn-hangzhou.aliyuncs.com");
        imglist = new ArrayList<Object>();
        sdImageItem = new ArrayList<String>();
        ossImageItem = new ArrayList<String>();
        
        // Starts empty so the save check can tell that no place has been picked yet; only the
        // address-picker result fills it.
        address = "";

        initHeader();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request queue so a pending publish response is not dispatched after the screen
        // is gone.
        mQueue.stop();
    }

    private void initHeader(){
        // The description field is read back at save time for the length check and again as the
        // info parameter.
        infoText = (EditText) findViewById(R.id.id_info);
        
        LinearLayout navBack = (LinearLayout) findViewById(R.id.nav_back);
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddYuehuiActivity.this.finish();
            }
        });
        TextView navTitle = (TextView) findViewById(R.id.nav_title);
        navTitle.setText("发布约会");

        TextView navSave = (TextView) findViewById(R.id.nav_right);
        navSave.setText("保存");
        navSave.setTextColor(Color.parseColor("#ffffff"));
        navSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: description of at least 5 characters, a picked place,
                // a chosen date, then at least one uploaded photo. Only the first failing check
                // shows a message.
                int len = infoText.getText().length();
                if (len < 5) {
                    Toast.makeText(getBaseContext(), "约会介绍不少于5个字符", Toast.LENGTH_SHORT).show();
                } else {
                    // 检查选择约会地址
                    if(address.isEmpty()){
                        Toast.makeText(getBaseContext(), "选择约会地址", Toast.LENGTH_SHORT).show();
                    } else if(shijianText.getText().equals("请选择")) {
                        Toast.makeText(getBaseContext(), "选择约会时间", Toast.LENGTH_SHORT).show();
                    } else if(ossImageItem.size() > 0) {
                        // Prepends each key with a comma. For keys [a, b] the loop gives "a," and
                        // then "b,a,", so the sent list is reversed and ends with a comma.
                        String photo = "";
                        for (int i = 0; i < ossImageItem.size(); i++) {
                            photo = ossImageItem.get(i) +  "," + photo;
                        }
                        publish(photo);
                    } else {
                        Toast.makeText(getApplicationContext(), "请选择图片最少一张", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initView() {
        Resources resources = getResources();
        // The add-button image is always the first grid item, so position 0 means add and any
        // other position is an existing photo.
        Bitmap b = BitmapFactory.decodeResource(resources, R.mipmap.add_img);
        imglist.add(b);

        photoAdapter = new PhotoAdapter(getBaseContext(), imglist);
        photolist = (GridView) findViewById(R.id.photo_list);
        photolist.setAdapter(photoAdapter);
        photolist.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // 加号
                if (position == 0) {
                    // The count includes the add button, so 7 items means 6 photos and further
                    // adding is refused.
                    if(imglist.size() < 7){
                        selectPhoto();
                    }else {
                        Toast.makeText(getApplicationContext(), "图片数6张已满", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Deletes the remote object and then removes both list entries, using position
                    // - 1 for the key list to keep the two lists aligned.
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
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), SelectAddressActivity.class);
                // The picker's reply comes back in onActivityResult under REQUESTCODE_ADD.
                startActivityForResult(intent, REQUESTCODE_ADD);
            }
        });

        selectShijian = (LinearLayout) findViewById(R.id.select_shijian);
        selectShijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today, and setMinDate below blocks any earlier day.
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(AddYuehuiActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months run from 0, hence the +1. For example, month 0 and day
                        // 5 give year-1-5, with no zero padding.
                        String shijian = year + "-" + (month+1) + "-" + dayOfMonth;
                        shijianText.setText(shijian);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

                //控制日期的范围
                dialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dialog.show();

            }
        });

        // These labels are looked up after the click listeners that use them are registered. That
        // works because the listeners only run on later clicks.
        addressText = (TextView) findViewById(R.id.id_address);
        shijianText = (TextView) findViewById(R.id.id_shijian);

        selectCate = (LinearLayout) findViewById(R.id.select_cate);
        selectCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the iOS7-style action sheet theme to the activity just before the sheet
                // is built.
                setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(AddYuehuiActivity.this, getSupportFragmentManager())
                        .setListener(new ActionSheet.ActionSheetListener() {

                            @Override public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // The button index is shifted by one, so the first option sends 1
                                // and the last of the seven sends 7. The switch only updates the
                                // label shown.
                                cid = String.valueOf(index + 1);
                                switch(index){
                                    case 0: cateText.setText("不限");break;
                                    case 1: cateText.setText("纯聊天");break;
                                    case 2: cateText.setText("见父母");break;
                                    case 3: cateText.setText("陪逛街");break;
                                    case 4: cateText.setText("赔唱歌");break;
                                    case 5: cateText.setText("赔吃饭");break;
                                    case 6: cateText.setText("其他");break;
                                }
                            }
                        })
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("不限", "纯聊天", "见父母", "赔逛街", "赔唱歌", "赔吃饭", "其他")
                        .show();
            }
        });
        cateText = (TextView) findViewById(R.id.id_cate);
    }

    // 选择或拍摄照片
    public void selectPhoto(){
        // Same sheet theme as the category picker. Index 0 opens the album and index 1 opens the
        // camera.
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
                        if(index == 0){
                            // If the permission is missing, the request is made with the matching
                            // code, and permissionSuccess opens the source once it is granted.
                            if(checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)){
                                selectAlbum();
                            }else {
                                getPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, REQUESTCODE_PICK);
                            }
                        }
                        if(index == 1){
                            if(checkPermissions(Manifest.permission.CAMERA)){
                                selectCamera();
                            }else {
                                getPermissions(Manifest.permission.CAMERA, REQUESTCODE_TAKE);
                            }
                        }
                    }
                })
                .show();
    }

    // 打开相册
    private void selectAlbum(){
        Intent intent = new Intent();
        intent.setType("image/*"); // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK); //使用Intent.ACTION_PICK这个Action
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUESTCODE_PICK);
    }

    // 打开相机
    private void selectCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Passes an output file to the camera, so the full-size picture lands at that path rather
        // than coming back in the result intent.
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUESTCODE_TAKE);
    }

    @Override
    protected void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Resumes the action that triggered the permission request, chosen by the code passed to
        // getPermissions.
        if(requestCode == REQUESTCODE_TAKE) {
            selectCamera();
        }
        if(requestCode == REQUESTCODE_PICK) {
            selectAlbum();
        }
    }

    @Override
    protected void permissionError(int requestCode) {
        super.permissionError(requestCode);
        if(requestCode == REQUESTCODE_TAKE) {
            // A denied permission only shows an explanatory dialog; nothing else is opened.
            tools.tipDialog(getBaseContext(), "提示", "摄像头权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
        if(requestCode == REQUESTCODE_PICK) {
            tools.tipDialog(getBaseContext(), "提示", "读取相册权限被禁止会导致软件无法正常工作 请在手机权限开启");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album pick, camera shot or address pick returns here, so no branch below
        // runs and the lists are unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == REQUESTCODE_PICK) {
            // Resolves the content URI to a file path through the media DATA column, then loads a
            // compressed bitmap from that path.
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(proj[0]);
            cursor.moveToFirst();
            // 临时保存图片
            String destFileName = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
            // 显示图片并压缩
            Bitmap bitmap = tools.getimage(cursor.getString(column_index));
            // The compressed bitmap is written to a new timestamped file, and that file, not the
            // original, is what gets uploaded.
            cursor.close();
            // 保存图片
            try {
                tools.saveFile(bitmap, destFileName);
            }catch (Exception e){
                e.printStackTrace();
            }
            // oss存储的图片
            String ossfilename = filePath + System.currentTimeMillis() + ".jpg";

            // Adding to the grid and recording the key together keeps imglist and ossImageItem
            // aligned for the delete handler.
            imglist.add(bitmap);
            photoAdapter.notifyDataSetChanged();
            // 上传图片到oss
            aliyunOss.upfile(ossfilename, destFileName);
            // 记录OSS远程路径
            ossImageItem.add(ossfilename);
        }

        if (requestCode == REQUESTCODE_TAKE) {
            // Reads the shot from the shared photoName file and then overwrites that same file
            // with the compressed version before uploading it.
            Bitmap bitmap = tools.getimage( Environment.getExternalStorageDirectory() + "/" + photoName);
            try {
                tools.saveFile(bitmap, Environment.getExternalStorageDirectory() + "/" + photoName);
            }catch (Exception e){
                e.printStackTrace();
            }

            imglist.add(bitmap);

            // Each photo gets its own timestamped key even though the camera always reuses one
            // local file.
            String ossfilename = filePath + System.currentTimeMillis() + ".jpg";
            photoAdapter.notifyDataSetChanged();
            // 上传图片到oss
            aliyunOss.upfile(ossfilename, Environment.getExternalStorageDirectory() + "/" + photoName);
            // 记录OSS远程路径
            ossImageItem.add(ossfilename);
        }
        
        if(requestCode == REQUESTCODE_ADD){
            Log.i("TAG", "选择地址回调");
            if(resultCode == RESULT_OK){
                // The returned address extra only goes into this local, which hides the field. The
                // field and the label get the place name, and that name is what publish sends as
                // address.
                String address = data.getStringExtra("address");
                String name = data.getStringExtra("name");
                lat = data.getStringExtra("lat");
                lng = data.getStringExtra("lng");
                city = data.getStringExtra("city");
                district = data.getStringExtra("district");
                addressText.setText(name);
                // The save check tests this field, so a successful pick is what lets saving go
                // ahead; lat, lng, city and district are set by the same result.
                this.address = name;
            }
        }
    }

    // 发布约会
    private void publish(final String photo) {
        // Sends the post as form fields. The listener reads the JSON status, and the error
        // listener only logs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.service.example/index/yuehui/add",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status 1 closes the screen with RESULT_OK. Any other status shows the
                        // server's msg. A body that is not valid JSON is only printed.
                        int status = jsonObject.getInt("status");
                        if ( status == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            // 提示信息
                            Toast.makeText(getBaseContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                // A network or HTTP error leaves the screen open with no message, so the user can
                // press save again.
                Log.i("TAG", volleyError.toString() );
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley when the request body is built, so it reads the description,
                // date and category as they are at that moment; photo is the joined key list.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", tools.getSharedVal("uid"));
                map.put("auth", tools.getSharedVal("auth"));
                map.put("info", infoText.getText().toString());
                map.put("photo", photo);
                map.put("cid", cid);
                map.put("address", address);
                map.put("lat", lat);
                map.put("lng", lng);
                map.put("city", city);
                map.put("district", district);
                map.put("shijian", shijianText.getText().toString());
                // The gold amount is always sent as 0.
                map.put("golds", "0");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
}
