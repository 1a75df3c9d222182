/*
 * Stand-in for the GDT (Tencent) ads SDK (an ad service, not rebuilt here): banner and native ads
 * report that there is no ad.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void loadAD() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(5004, "没有广告"));
            }
        });
    }

    public void destroy() {
    }
}
