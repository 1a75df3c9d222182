/*
 * Shows the signed-in user's profile and lets each field be edited in place. onCreate sets up the
 * header and the rows, then loadData fetches the profile with the stored uid and auth and fills
 * the text views. Tapping a row opens a text dialog, a one-column picker or a date picker; on
 * confirm, onClick writes the new value into the row's label right away and hands a key and value
 * to setUserInfo, which posts them and toasts the server's reply. The label is not rolled back if
 * the save fails.
 */
package com.hh85.liyiquan.activity.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bigkoo.pickerview.OptionsPickerView;
import com.hh85.liyiquan.App;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.impl.IGetUrlData;
import com.hh85.liyiquan.utils.AppTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared by every instance of this screen; setUserInfo queues each save here, while loadData
     * goes through App.getUrlData instead.
     */
    private static RequestQueue mQueue;
    /**
     * Labels for each profile field; loadData fills them from the server and the edit handlers
     * overwrite them after a confirmed change.
     */
    private TextView remarkText, cityText, nickname, jifen, username, genderText, marriageText, shengaoText, xueliText, fangText, cheText, shouruText, nianlingText, tizhongText;
    /**
     * Source of the stored uid and auth values that every request sends to identify the user.
     */
    private AppTools tools;
    /**
     * Clickable rows; initView registers this activity as their listener, so each tap lands in
     * onClick and is routed by view id.
     */
    private LinearLayout setnickname, setmarriage, setShouru, setXueli, setShengao, setTizhong, setFang, setChe, setNianling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_edit_user);
        // Created before loadData runs, because loadData reads uid and auth through it.
        tools = new AppTools(this);
        // The queue is static: the first onCreate makes it on the application, and every instance
        // posts through it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // initView must run before loadData: the load callback writes straight into the text views
        // that initView looks up.
        initHeader();
        initView();
        loadData();
    }

    private void initHeader() {
        // The back arrow simply closes the screen, with no result set.
        ImageView back = findViewById(R.id.nav_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.nav_title);
        title.setText("我的资料");

    }

    private void initView() {
        // The remark label is itself the click target, unlike the other fields, which are edited
        // through their surrounding rows.
        remarkText = findViewById(R.id.id_remark);
        remarkText.setOnClickListener(this);
        cityText = findViewById(R.id.city);
        nickname = findViewById(R.id.nickname);
        jifen = findViewById(R.id.jifen);
        username = findViewById(R.id.username);
        setnickname = findViewById(R.id.set_nickname);
        setnickname.setOnClickListener(this);
        genderText = findViewById(R.id.gender);
        marriageText = findViewById(R.id.marriage);
        setmarriage = findViewById(R.id.set_marriage);
        setmarriage.setOnClickListener(this);
        setShouru = findViewById(R.id.set_shouru);
        setShouru.setOnClickListener(this);
        shouruText = findViewById(R.id.shouru);
        setXueli = findViewById(R.id.set_xueli);
        setXueli.setOnClickListener(this);
        xueliText = findViewById(R.id.xueli);
        setShengao = findViewById(R.id.set_shengao);
        setShengao.setOnClickListener(this);
        shengaoText = findViewById(R.id.shengao);
        setTizhong = findViewById(R.id.set_tizhong);
        setTizhong.setOnClickListener(this);
        tizhongText = findViewById(R.id.tizhong);
        setFang = findViewById(R.id.set_fang);
        setFang.setOnClickListener(this);
        fangText = findViewById(R.id.fang);
        setChe = findViewById(R.id.set_che);
        setChe.setOnClickListener(this);
        cheText = findViewById(R.id.che);
        nianlingText = findViewById(R.id.nianling);
        setNianling = findViewById(R.id.set_nianling);
        setNianling.setOnClickListener(this);
    }

    protected void loadData() {
        // The profile request carries only the uid and auth pair read from shared values.
        Map<String, String> mapinput = new HashMap<>();
        mapinput.put("uid", tools.getSharedVal("uid"));
        mapinput.put("auth", tools.getSharedVal("auth"));
        App.getUrlData("https://app.profile-service.example/user/view", new IGetUrlData() {
            @Override
            public void getData(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    // A status of 1 means success; any other status closes the screen at once, so
                    // no half-filled profile is shown.
                    if (json.getInt("status") == 1) {
                        JSONObject result = json.getJSONObject("result");
                        // Each getString throws JSONException if its key is missing, which skips
                        // every later field and leaves those labels as the layout set them.
                        jifen.setText(result.getString("golds"));
                        nickname.setText(result.getString("nickname"));
                        username.setText(result.getString("username"));
                        // Gender arrives as a string; "1" shows the male label and every other
                        // value, including an empty one, shows the female label.
                        if (result.getString("gender").equals("1")) {
                            genderText.setText("男");
                        } else {
                            genderText.setText("女");
                        }
                        shouruText.setText(result.getString("shouru"));
                        xueliText.setText(result.getString("xueli"));
                        shengaoText.setText(result.getString("height"));
                        tizhongText.setText(result.getString("weight"));
                        cheText.setText(result.getString("gouche"));
                        fangText.setText(result.getString("goufang"));
                        // The birthday string is shown as received, in the same label that the
                        // date picker later writes in year-month-day form.
                        nianlingText.setText(result.getString("birthday"));
                        marriageText.setText(result.getString("marriage"));
                        cityText.setText(result.getString("city"));
                        remarkText.setText(result.getString("remark"));
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void errorInfo(String errorinfo) {

            }
        }, mapinput);
    }

    @Override
    public void onClick(View v) {
        // Each case builds its own dialog or picker, updates the matching label when the user
        // confirms, then posts a single key through setUserInfo.
        switch (v.getId()) {
            case R.id.id_remark:
                // The input is final because the button listener below reads it once the dialog is
                // confirmed.
                final EditText remarkInput = new EditText(this);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请输入个人介绍");
                builder.setView(remarkInput);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remarkText.setText(remarkInput.getText().toString());
                        // The remark has no length check, so an empty text is shown and sent as
                        // well.
                        setUserInfo("extend", "remark", remarkInput.getText().toString());
                    }
                });
                builder.show();
                break;
            case R.id.set_che:
                // The user picks from these fixed choices; the chosen text itself, not its index,
                // is what gets saved under gouche.
                String[] cheData = {"已经购车", "无车有购车打算", "无车"};
                final OptionsPickerView opvChe = new OptionsPickerView<>(EditUserActivity.this);
                final ArrayList<String> cheList = new ArrayList<>();
                for (int i = 0; i < cheData.length; i++) {
                    cheList.add(cheData[i]);
                }
                // A single list is given, so only the first of the three reported positions is
                // meaningful.
                opvChe.setPicker(cheList);//条目
                opvChe.setTitle("选择购车情况");
                opvChe.setCyclic(false, false, false);
                opvChe.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int option3) {
                        //返回的分别是三个级别的选中位置
                        String tx = cheList.get(options1);
                        cheText.setText(tx);
                        // options1 indexes cheData and cheList alike, since the list was copied
                        // from the array in the same order; choosing position 1 shows and sends
                        // the second entry.
                        setUserInfo("extend", "gouche", cheData[options1]);
                    }
                });
                opvChe.show();//展示条目
                break;
            case R.id.set_fang:
                // Same one-column pattern as the car choice, saved under the goufang key.
                String[] fangData = {"已购住房无贷款", "已购住房有贷款", "没有房子可以购买", "没有房子不打算买"};
                final OptionsPickerView opvFang = new OptionsPickerView<>(EditUserActivity.this);
                final ArrayList<String> fangList = new ArrayList<>();
                for (int i = 0; i < fangData.length; i++) {
                    fangList.add(fangData[i]);
                }
                opvFang.setPicker(fangList);//条目
                opvFang.setTitle("选择购房情况");
                opvFang.setCyclic(false, false, false);
                opvFang.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int option3) {
                        //返回的分别是三个级别的选中位置
                        String tx = fangList.get(options1);
                        fangText.setText(tx);
                        // The chosen text goes out as the value, e.g. position 0 sends the first
                        // entry of fangData.
                        setUserInfo("extend", "goufang", fangData[options1]);
                    }
                });
                opvFang.show();//展示条目
                break;
            case R.id.set_marriage:
                /**
                 * 选择婚烟信息
                 */
                String[] marriageData = {"未婚", "离异无孩", "离异有孩跟对方", "离异有孩跟自己"};
                final OptionsPickerView opvMarriage = new OptionsPickerView<>(EditUserActivity.this);
                final ArrayList<String> marriageList = new ArrayList<>();
                for (int i = 0; i < marriageData.length; i++) {
                    marriageList.add(marriageData[i]);//添加条目
                }
                opvMarriage.setPicker(marriageList);//条目
                opvMarriage.setTitle("选择您婚姻状况");
                opvMarriage.setCyclic(false, false, false);
                opvMarriage.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int option3) {
                        //返回的分别是三个级别的选中位置
                        String tx = marriageList.get(options1);
                        marriageText.setText(tx);
                        // Marriage goes to the extended endpoint like every field except the
                        // nickname.
                        setUserInfo("extend", "marriage", tx);
                    }
                });
                opvMarriage.show();//展示条目
                break;
            case R.id.set_nickname:
                /**
                 * 修改昵称信息
                 */
                final EditText nicknameInput = new EditText(this);
                nicknameInput.setHint("请输入新的昵称");
                AlertDialog.Builder nicknameBuilder = new AlertDialog.Builder(this);
                nicknameBuilder.setTitle("修改昵称");
                nicknameBuilder.setView(nicknameInput);
                nicknameBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nicknameContent = nicknameInput.getText().toString();
                        // A nickname needs at least two characters. A single character is rejected
                        // with a toast and nothing is sent or shown.
                        if(nicknameContent.length()>1){
                            nickname.setText(nicknameContent);
                            // The nickname is the only field saved with the base target, which
                            // setUserInfo sends to the save endpoint instead of saveExtend.
                            setUserInfo("base", "nickname", nicknameContent);
                        }else{
                            // The toast uses the base context because this code is inside the
                            // dialog's listener.
                            Toast.makeText(getBaseContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                nicknameBuilder.setNegativeButton("取消", null);
                nicknameBuilder.show();
                break;
            case R.id.set_shouru:
                /**
                 * 修改收入信息
                 */
                final EditText shouruInput = new EditText(this);
                // Restricts the keyboard to digits, so the income is typed as a whole number.
                shouruInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder shouruBuilder = new AlertDialog.Builder(this);
                shouruBuilder.setTitle("输入月收入").setIcon(android.R.drawable.ic_dialog_info).setView(
                        shouruInput).setNegativeButton("取消", null);
                shouruBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // At least two characters are required; a one-digit entry such as "5" is
                        // dropped with no toast and no request, and the label keeps its old value.
                        if(shouruInput.getText().length()>1){
                            shouruText.setText(shouruInput.getText().toString());
                            setUserInfo("extend", "shouru", shouruInput.getText().toString());
                        }
                    }
                });
                shouruBuilder.show();
                break;
            case R.id.set_xueli:
                /**
                 * 选个人学历信息
                 */
                String[] xueliData = {"初中", "中专", "高中", "大专", "本科", "硕士", "博士"};
                final OptionsPickerView opvXueli = new OptionsPickerView<>(EditUserActivity.this);
                final ArrayList<String> xueliList = new ArrayList<>();
                for (int i = 0; i < xueliData.length; i++) {
                    xueliList.add(xueliData[i]);
                }
                opvXueli.setPicker(xueliList);//条目
                opvXueli.setTitle("选择您的学历");
                opvXueli.setCyclic(false, false, false);
                opvXueli.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int option3) {
                        //返回的分别是三个级别的选中位置
                        String tx = xueliList.get(options1);
                        xueliText.setText(tx);
                        // xueliData and xueliList share indexes, so position 4 shows and sends the
                        // fifth entry.
                        setUserInfo("extend", "xueli", xueliData[options1]);
                    }
                });
                opvXueli.show();//展示条目
                break;
            case R.id.set_shengao:
                /**
                 * 选个人身高信息
                 */
                final EditText shengaoInput = new EditText(this);
                // Height is typed in centimetres as digits only and saved under the height key.
                shengaoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder shengaoBuilder = new AlertDialog.Builder(this);
                shengaoBuilder.setTitle("输入您的身高(厘米)").setIcon(android.R.drawable.ic_dialog_info).setView(shengaoInput).setNegativeButton("取消", null);
                shengaoBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same two-character minimum as income: "9" is ignored, while "170" is
                        // shown and sent.
                        if(shengaoInput.getText().length()>1){
                            shengaoText.setText(shengaoInput.getText().toString());
                            setUserInfo("extend", "height", shengaoInput.getText().toString());
                        }
                    }
                });
                shengaoBuilder.show();
                break;
            case R.id.set_tizhong:
                /**
                 * 选个人体重信息
                 */
                final EditText tizhongInput = new EditText(this);
                // Weight is typed in kilograms as digits only and saved under the weight key.
                tizhongInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder tizhongBuilder = new AlertDialog.Builder(this);
                tizhongBuilder.setTitle("输入您的体重(公斤)").setIcon(android.R.drawable.ic_dialog_info).setView(tizhongInput).setNegativeButton("取消", null);
                tizhongBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A one-digit weight is dropped without notice; two or more digits are
                        // shown and sent.
                        if(tizhongInput.getText().length()>1){
                            tizhongText.setText(tizhongInput.getText().toString());
                            setUserInfo("extend", "weight", tizhongInput.getText().toString());
                        }
                    }
                });
                tizhongBuilder.show();
                break;
            case R.id.set_nianling:
                // Holds the current time, used below as the latest date the picker allows.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog d = new DatePickerDialog(EditUserActivity.this, AlertDialog.THEME_TRADITIONAL, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from zero, hence the +1; choosing March 5, 2000
                        // gives monthOfYear 2 and the string "2000-3-5", with no zero padding.
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        nianlingText.setText(date);
                        setUserInfo("extend", "birthday", date);
                    }
                }, 1989, 1, 1);
                DatePicker datePicker = d.getDatePicker();
                // Capping the picker at the current time keeps a birthday from being set in the
                // future.
                datePicker.setMaxDate(calendar.getTimeInMillis());
                d.show();
                break;
            case R.id.back:
                // Closes the screen and reports RESULT_OK to whichever activity started it for a
                // result.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Posts one field change. A target of "base" goes to the save endpoint and any other target
     * goes to saveExtend; key and val are final so the getParams override below can read them when
     * the request is sent.
     */
    private void setUserInfo(String target, final String key, final String val) {
        String url = target=="base"?"https://app.profile-service.example/user/save":"https://app.profile-service.example/user/saveExtend";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Both branches toast the server's msg, so success and refusal look the same
                    // except for the text the server returns.
                    if (json.getInt("status") == 1) {
                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports network failures and error HTTP statuses here; the label already
                // shows the new value and stays that way.
                Toast.makeText(getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("uid", tools.getSharedVal("uid"));
                map.put("auth", tools.getSharedVal("auth"));
                map.put("key", key);
                map.put("val", val);
                return map;
            }
        };
        // Requests run on the shared queue in the background; the listeners above are called on
        // the main thread, so their toasts can be shown from there.
        mQueue.add(stringRequest);
    }
}
