/*
 * Shows the signed-in user's membership state and lets them buy a membership period. onCreate
 * wires the header and buttons, then loadData posts the stored uid and auth values and writes the
 * result into userType. Choosing a period in the action sheet calls createOrder with a price. A
 * successful order opens PayActivity for a result, and when that result is RESULT_OK, loadData
 * runs again so the label shows the purchase. A second row hands a chat link to any installed app
 * that can open it.
 */
package com.hh85.liyiquan.activity.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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

public class VipActivity extends AppCompatActivity {
    private TextView buyVip;
    private TextView userType;
    private AppTools mTools;
    /**
     * Request code for PayActivity; onActivityResult reloads the membership state only for this
     * code with RESULT_OK.
     */
    private static final int REQUEST_PAY_VIP = 1;
    private RequestQueue mQueue;
    private LinearLayout kefu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_vip);
        // Shared by loadData and createOrder, and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
        // Supplies the stored uid and auth values that both requests on this screen send.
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
    private void loadData(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/user/viewuserauth",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TAG",response);
                        try {
                            JSONObject result=new JSONObject(response);
                            // Only status 1 changes the label. Other statuses, parse errors and
                            // network failures leave the text that the layout or an earlier load
                            // set.
                            if(result.getInt("status")==1) {
                                JSONObject rs=result.getJSONObject("result");
                                int isVip=rs.getInt("isvip");
                                // isvip 0 shows a plain member label, 1 an active VIP label with
                                // viptime, and 3 an expired label with viptime. Any other value, 2
                                // included, leaves the label unchanged.
                                switch(isVip){
                                    case 0:
                                        userType.setText("普通会员");
                                        break;
                                    case 1:
                                        // viptime is read only in cases 1 and 3, so a plain
                                        // member's response may omit it without throwing.
                                        userType.setText("VIP会员(有效期："+rs.getString("viptime")+")");
                                        break;
                                    case 3:
                                        userType.setText("VIP已过期(有效期："+rs.getString("viptime")+")");
                                        break;
                                    default:
                                        break;
                                }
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
                map.put("uid",VipActivity.this.mTools.getSharedVal("uid"));
                map.put("auth",VipActivity.this.mTools.getSharedVal("auth"));
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    private void initView() {
        userType=(TextView) findViewById(R.id.user_type);
        kefu=(LinearLayout) findViewById(R.id.kefu);
        kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the chat URI to whichever installed app handles its scheme, if any.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                } catch (ActivityNotFoundException e) {
                    // ACTION_VIEW throws ActivityNotFoundException when no app handles the URI
                    // scheme; this toast is shown instead of letting the click crash the screen.
                    Toast.makeText(getBaseContext(), "无法打开客服聊天", Toast.LENGTH_SHORT).show();
                }
            }
        });
        buyVip = (TextView) findViewById(R.id.id_vip);
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style is set on the activity just before the sheet is built, so the sheet
                // created from this context sees it.
                setTheme(R.style.ActionSheetStyleiOS7);
                ActionSheet.createBuilder(VipActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("Vip会员一个月", "Vip会员三个月", "Vip会员六个月", "Vip会员十二个月")
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                Log.i("TAG","index"+index);
                                // Button index maps to a price string in title order: 0 to "15", 1
                                // to "30", 2 to "60", 3 to "100". Any other index does nothing.
                                switch (index){
                                    case 0:
                                       createOrder("15");
                                        break;
                                    case 1:
                                        createOrder("30");
                                        break;
                                    case 2:
                                        createOrder("60");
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
                VipActivity.this.finish();
            }
        });
        TextView title=(TextView)findViewById(R.id.nav_title);
        title.setText("VIP会员");
    }
    /**
     * Asks the server to create an order for the given price with types "1", the same flow
     * WalletActivity uses with types "2". On status 1 the returned orderID goes to PayActivity; on
     * any other status the server's msg is shown. A network failure does nothing.
     */
    private void createOrder(final String number) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.app.example/index/order/creat1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result=new JSONObject(response);
                            if(result.getInt("status")==1) {
                                String orderId=result.getString("orderID");
                                Log.i("TAG",orderId);
                                Intent intent=new Intent(VipActivity.this,PayActivity.class);
                                intent.putExtra("orderID",orderId);
                                // Started for a result so onActivityResult can refresh the
                                // membership label after payment.
                                startActivityForResult(intent,REQUEST_PAY_VIP);
                            }else{
                                Toast.makeText(VipActivity.this.getBaseContext(),result.getString("msg"),Toast.LENGTH_SHORT).show();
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
                map.put("uid",VipActivity.this.mTools.getSharedVal("uid"));
                map.put("auth",VipActivity.this.mTools.getSharedVal("auth"));
                map.put("price", number);
                map.put("types", "1");
                return map;
            }
        };
        mQueue.add(stringRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves the screen as it is.
        switch (requestCode){
            case REQUEST_PAY_VIP:
                if(resultCode==RESULT_OK){
                    loadData();
                }
                break;
            default:
                break;
        }
    }
}
