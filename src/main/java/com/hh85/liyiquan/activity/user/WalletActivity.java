/*
 * Shows the signed-in user's gold balance and lets them top it up. loadData posts the stored uid
 * and auth values to the same endpoint VipActivity uses and shows the golds field of the reply.
 * The top-up button opens an action sheet whose choice becomes a price for createOrder. A created
 * order opens PayActivity for a result, and a RESULT_OK return reloads the balance. The header's
 * right button opens GoldsActivity.
 */
package com.hh85.liyiquan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    private AppTools mTools;
    private RequestQueue mQueue;
    private Button chongzhi;
    private TextView goldsText;
    /**
     * Same value as VipActivity's request code. There is no clash, because each activity only
     * receives results for the requests it started.
     */
    private static final  int REQUEST_PAY_GOLDS=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_wallet);
        // Stopped in onDestroy; mTools on the next line supplies the uid and auth values sent with
        // both requests.
        mQueue = Volley.newRequestQueue(this);
        mTools=new AppTools(this);
        initHeader();
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
    private void initView() {
        goldsText =(TextView)findViewById(R.id.id_golds);
        chongzhi=(Button)findViewById(R.id.id_chongzhi);
        chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set just before the sheet is built from this activity, as VipActivity also does.
                setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(WalletActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("1元", "10元", "50元", "100元")
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // Index 0 to 3 maps to the price strings "1", "10", "50" and
                                // "100", matching the button titles in order. Any other index does
                                // nothing.
                                switch (index){
                                    case 0:
                                        createOrder("1");
                                        break;
                                    case 1:
                                        createOrder("10");
                                        break;
                                    case 2:
                                        createOrder("50");
                                        break;
                                    case 3:
                                        createOrder("100");
                                        break;
                                    default:
                                        break;
                                }
                            }

                        })
                        .show();
            }
        });
    }

    private  void initHeader(){
        LinearLayout btnBack=(LinearLayout) findViewById(R.id.nav_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.this.finish();
            }
        });
        TextView title=(TextView)findViewById(R.id.nav_title);
        title.setText("我的钱包");
        // The shared header's right slot gets a label and becomes a link to the gold record
        // screen.
        TextView rightBtn=(TextView)findViewById(R.id.nav_right);
        rightBtn.setText("记录");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WalletActivity.this.getBaseContext(),GoldsActivity.class);
                startActivity(intent);
            }
        });
    }
    private void loadData(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/viewuserauth",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result=new JSONObject(response);
                            // Only status 1 updates the balance, and it is shown as the server's
                            // string with no number parsing. Other statuses, parse errors and
                            // network failures leave the previous text.
                            if(result.getInt("status")==1) {
                                JSONObject rs=result.getJSONObject("result");
                                goldsText.setText(rs.getString("golds"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("uid",WalletActivity.this.mTools.getSharedVal("uid"));
                map.put("auth",WalletActivity.this.mTools.getSharedVal("auth"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    /**
     * Same order flow as VipActivity.createOrder but with types "2". A status 1 reply's orderID is
     * passed to PayActivity; any other status shows the reply's msg.
     */
    private void createOrder(final String number) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/order/creat",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result=new JSONObject(response);
                            if(result.getInt("status")==1) {
                                String orderId=result.getString("orderID");
                                Log.i("TAG",orderId);
                                Intent intent=new Intent(WalletActivity.this,PayActivity.class);
                                intent.putExtra("orderID",orderId);
                                // On return, onActivityResult reloads the balance only for this
                                // code with RESULT_OK.
                                startActivityForResult(intent,REQUEST_PAY_GOLDS);
                            }else{
                                Toast.makeText(WalletActivity.this.getBaseContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("uid",WalletActivity.this.mTools.getSharedVal("uid"));
                map.put("auth",WalletActivity.this.mTools.getSharedVal("auth"));
                map.put("price", number);
                map.put("types", "2");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_PAY_GOLDS:
                if(resultCode==RESULT_OK){
                    loadData();
                }
                break;
            default:
                break;
        }
    }
}
