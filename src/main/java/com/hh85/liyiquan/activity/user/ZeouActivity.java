/*
 * Shows and edits eight selectable criteria for the signed-in user, each held as a clickable row
 * plus a label. onCreate builds one Volley queue and an AppTools helper, wires the header and
 * rows, then calls loadData, which POSTs the stored "uid" and "auth" and copies the eight string
 * fields of the reply's "result" object into the labels. Clicking a row opens a single-column
 * OptionsPickerView. The pick updates that row's label and hands a key and an encoded value to
 * setZeouInfo, which POSTs them and toasts the server's message. The queue, helper and labels are
 * shared by all of these, so initView must run before any response or pick can touch a label.
 */
package com.hh85.liyiquan.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeouActivity extends AppCompatActivity {
    /**
     * Single request queue shared by loadData and every setZeouInfo call; created in onCreate
     * before any request is added and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    /**
     * Source of the "uid" and "auth" shared values that every request sends as form parameters.
     */
    private AppTools mTools;

    /**
     * Each row/label pair works the same way: the LinearLayout opens a picker when clicked, and
     * the TextView shows the current value, set first by loadData and later by the picker's
     * choice.
     */
    LinearLayout selectNianling;
    private TextView nianlingText;

    LinearLayout selectHunshi;
    private TextView hunyinText;

    LinearLayout selectShengao;
    private TextView shengaoText;

    LinearLayout selectTizhong;
    private TextView tizhongText;

    LinearLayout selectXueli;
    private TextView xueliText;

    LinearLayout selectShouru;
    private TextView shouruText;

    LinearLayout selectFang;
    private TextView fangText;

    LinearLayout selectChe;
    private TextView cheText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status-bar flag is added before setContentView so the window already
        // carries it when the layout is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setContentView(R.layout.activity_zeou);

        // The queue and helper are created before initHeader, initView and loadData because
        // loadData and the click handlers use them; initView runs before loadData so the label
        // fields that the load response writes to are already assigned.
        mQueue = Volley.newRequestQueue(this);
        mTools = new AppTools(this);

        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends dispatch of queued requests once the screen is gone.
        mQueue.stop();
    }

    private void loadData () {
        // The POST body carries only "uid" and "auth"; the reply must be JSON with a "result"
        // object whose values are shown as the server sent them, not as the picker item text.
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/user/mate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each getString throws JSONException when its key is absent, so filling stops
                    // at the first missing key: if "shouru" is missing, the "che" and "fang"
                    // labels are set and the remaining five keep their previous text.
                    JSONObject result = new JSONObject(response).getJSONObject("result");
                    cheText.setText(result.getString("che"));
                    fangText.setText(result.getString("fang"));
                    shouruText.setText(result.getString("shouru"));
                    xueliText.setText(result.getString("xueli"));
                    shengaoText.setText(result.getString("shengao"));
                    tizhongText.setText(result.getString("tizhong"));
                    hunyinText.setText(result.getString("marriage"));
                    nianlingText.setText(result.getString("nianling"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network failures are ignored here, so the labels keep whatever text the layout gave
            // them.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                return map;
            }
        };

        mQueue.add(request);
    }

    private void initView() {
        // 设置年龄
        nianlingText = (TextView)findViewById(R.id.id_nianling);
        selectNianling = (LinearLayout)findViewById(R.id.select_nianling);
        selectNianling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item list is rebuilt on every click and captured by the listener, so the
                // picked index selects both the label text and the value sent.
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("20-25岁");
                items.add("25-30岁");
                items.add("30-35岁");
                items.add("35-40岁");
                items.add("40-45岁");
                items.add("45-50岁");
                items.add("50岁以上");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择年龄范围");
                pickerView.setPicker(items);
                // All three wheels are non-cyclic, so the list stops at its first and last items
                // instead of wrapping around.
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        // options1 is the index into items; option2 and option3 are ignored
                        // because the picker was given a single list.
                        nianlingText.setText(items.get(options1));
                        String age = "";
                        // The index is turned into a range string for the "age" key. For example,
                        // index 3 sends "30-35", the first item sends "0", and the last item sends
                        // the closed range "50-90" while its label stays open-ended.
                        switch (options1) {
                            case 0:
                                age = "0";
                                break;
                            case 1:
                                age = "20-25";
                                break;
                            case 2:
                                age = "25-30";
                                break;
                            case 3:
                                age = "30-35";
                                break;
                            case 4:
                                age = "35-40";
                                break;
                            case 5:
                                age = "40-45";
                                break;
                            case 6:
                                age = "45-50";
                                break;
                            case 7:
                                age = "50-90";
                                break;
                        }
                        // The label has already changed before this request goes out, so the
                        // screen shows the new choice whether or not the server accepts it.
                        setZeouInfo("age", age);
                    }
                });
                pickerView.show();
            }
        });

        // 设置婚姻状况
        hunyinText = (TextView)findViewById(R.id.id_hunshi);
        selectHunshi = (LinearLayout)findViewById(R.id.select_hunshi);
        selectHunshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("未婚");
                items.add("离异");
                items.add("丧偶");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方婚姻状况");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        // Marital status sends the raw picker index under "marriage", which is the
                        // same key loadData reads back. For example, the third item sends "2".
                        hunyinText.setText(items.get(options1));
                        setZeouInfo("marriage", options1 + "");
                    }
                });
                pickerView.show();
            }
        });

        // 设置身高
        shengaoText = (TextView)findViewById(R.id.id_shengao);
        selectShengao = (LinearLayout)findViewById(R.id.select_shengao);
        selectShengao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("140-150厘米");
                items.add("150-160厘米");
                items.add("160-170厘米");
                items.add("170-180厘米");
                items.add("180以上");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方身高");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        shengaoText.setText(items.get(options1));
                        String shengao = "";
                        // Height uses a fixed string per index. Index 0 sends "0", and index 5
                        // sends "180-200" although its label has no upper bound.
                        switch (options1) {
                            case 0:
                                shengao = "0";
                                break;
                            case 1:
                                shengao = "140-150";
                                break;
                            case 2:
                                shengao = "150-160";
                                break;
                            case 3:
                                shengao = "160-170";
                                break;
                            case 4:
                                shengao = "170-180";
                                break;
                            case 5:
                                shengao = "180-200";
                                break;
                        }
                        setZeouInfo("shengao", shengao);
                    }
                });
                pickerView.show();
            }
        });

        // 设置体重
        tizhongText = (TextView)findViewById(R.id.id_tizhong);
        selectTizhong = (LinearLayout)findViewById(R.id.select_tizhong);
        selectTizhong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("40-50公斤");
                items.add("50-60公斤");
                items.add("60-70公斤");
                items.add("70-80公斤");
                items.add("80-90公斤");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方体重");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        tizhongText.setText(items.get(options1));
                        String tizhong = "";
                        // Weight strings copy the label bounds one-to-one. For example, index 2,
                        // shown with 50 and 60, sends "50-60"; index 0 sends "0".
                        switch (options1) {
                            case 0:
                                tizhong = "0";
                                break;
                            case 1:
                                tizhong = "40-50";
                                break;
                            case 2:
                                tizhong = "50-60";
                                break;
                            case 3:
                                tizhong = "60-70";
                                break;
                            case 4:
                                tizhong = "70-80";
                                break;
                            case 5:
                                tizhong = "80-90";
                                break;
                        }
                        setZeouInfo("tizhong", tizhong);
                    }
                });
                pickerView.show();
            }
        });

        // 设置学历
        xueliText = (TextView)findViewById(R.id.id_xueli);
        selectXueli = (LinearLayout)findViewById(R.id.select_xueli);
        selectXueli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("初中以上");
                items.add("高中以上");
                items.add("大专以上");
                items.add("本科以上");
                items.add("研究生以上");
                items.add("博士以上");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方学历");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        // Education sends the plain index, so the server sees 0 to 6 in the same
                        // order as the seven items above.
                        xueliText.setText(items.get(options1));
                         setZeouInfo("xueli", options1 + "");
                    }
                });
                pickerView.show();
            }
        });

        // 设置收入
        shouruText = (TextView)findViewById(R.id.id_shouru);
        selectShouru = (LinearLayout)findViewById(R.id.select_shouru);
        selectShouru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("2000以上");
                items.add("5000以上");
                items.add("一万以上");
                items.add("二万以上");
                items.add("五万以上");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方收入");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        shouruText.setText(items.get(options1));
                        String shouru = "";
                        // Income sends only the lower bound of the chosen item. For example, index
                        // 3 sends "10000", and index 0 sends "0".
                        switch (options1) {
                            case 0:
                                shouru = "0";
                                break;
                            case 1:
                                shouru = "2000";
                                break;
                            case 2:
                                shouru = "5000";
                                break;
                            case 3:
                                shouru = "10000";
                                break;
                            case 4:
                                shouru = "20000";
                                break;
                            case 5:
                                shouru = "50000";
                                break;
                        }
                        setZeouInfo("shouru", shouru);
                    }
                });
                pickerView.show();
            }
        });

        // 设置住房
        fangText = (TextView)findViewById(R.id.id_fang);
        selectFang = (LinearLayout)findViewById(R.id.select_fang);
        selectFang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("已购住房 无贷款");
                items.add("已购住房 有贷款");
                items.add("没有房子 可以购买");
                items.add("没有房子 不打算买");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方房产");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        // Housing sends the index 0 to 4 under the key "goufang".
                        fangText.setText(items.get(options1));
                        setZeouInfo("goufang", options1 + "");
                    }
                });
                pickerView.show();
            }
        });

        // 设置车子
        cheText = (TextView)findViewById(R.id.id_che);
        selectChe = (LinearLayout)findViewById(R.id.select_che);
        selectChe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> items = new ArrayList<>();
                items.add("不限");
                items.add("已经购车");
                items.add("目前无车（有购车打算）");
                items.add("无车");

                OptionsPickerView pickerView = new OptionsPickerView(ZeouActivity.this);
                pickerView.setTitle("选择对方车子");
                pickerView.setPicker(items);
                pickerView.setCyclic(false, false, false);
                pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int option3) {
                        // Car ownership sends the index 0 to 3 under the key "gouche".
                        cheText.setText(items.get(options1));
                        setZeouInfo("gouche", options1 + "");
                    }
                });
                pickerView.show();
            }
        });
    }

    private void initHeader() {
        // 设置返回按钮功能
        LinearLayout back = (LinearLayout)findViewById(R.id.nav_back);
        // The back row finishes the activity; onDestroy then stops the shared queue.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header title is set in code rather than taken from the layout.
        TextView title = (TextView)findViewById(R.id.nav_title);
        title.setText("择偶要求");

    }

    /**
     * Sends one criterion as a key/val pair with the user's credentials. Each picker listener
     * calls it after updating its label, and the key and val are captured as final parameters for
     * getParams to read when the body is built.
     */
    private void setZeouInfo (final String key, final String val) {
        // Logs the uid, key and value of each outgoing change under the tag "TAG".
        Log.i("TAG", "uid" + mTools.getSharedVal("uid") + "key:" + key + "val:" + val);
        StringRequest request = new StringRequest(Request.Method.POST, "https://service.example/user/setmate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The status value is read but not used; a missing or non-integer "status"
                    // throws here, and the catch then skips the toast.
                    obj.getInt("status");
                    // The server's "msg" is shown whatever the status was, so success and refusal
                    // both surface only as this text.
                    Toast.makeText(ZeouActivity.this.getBaseContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request is told, while the label already shows the new choice.
            @Override
            public void onErrorResponse(VolleyError error) {
                // getBaseContext supplies the context for the toast instead of the activity
                // itself.
                Toast.makeText(ZeouActivity.this.getBaseContext(), "请求网络出错", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body combines the two shared credential values with the key and val given to
                // this call, so each request changes exactly one criterion.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("uid", mTools.getSharedVal("uid"));
                map.put("auth", mTools.getSharedVal("auth"));
                map.put("key", key);
                map.put("val", val);
                return map;
            }
        };
        mQueue.add(request);
    }
}
