/*
 * Builds an order string from the passed order id and a notify address, runs Alipay's payV2 on a
 * background thread, and posts the outcome back to the main thread, where it becomes a message,
 * the activity result and finish.
 */
package com.hh85.liyiquan.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.hh85.liyiquan.R;
import com.hh85.liyiquan.utils.AppTools;

import java.util.Map;

/**
 * Pays the order of the extra "orderID" through Alipay; the payment is confirmed to the app's
 * server through the order's notify_url. Returns RESULT_OK when paid, else RESULT_CANCELED.
 */
public class PayActivity extends AppCompatActivity {

    private AppTools mTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mTools = new AppTools(this);
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.nav_title)).setText("支付");
        final String orderInfo = "out_trade_no=" + getIntent().getStringExtra("orderID")
                + "&notify_url=https://api.app.example/index/order/notify";
        // payV2 blocks until the payment interface returns, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The true flag asks the SDK to show its loading indicator while it works.
                final Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                // setResult, the message and finish all touch the activity, so they are posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only resultStatus 9000 counts as paid; any other code, a cancel
                        // included, returns RESULT_CANCELED.
                        if ("9000".equals(result.get("resultStatus"))) {
                            mTools.showTost("支付成功");
                            setResult(RESULT_OK);
                        } else {
                            mTools.showTost("支付未完成");
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
