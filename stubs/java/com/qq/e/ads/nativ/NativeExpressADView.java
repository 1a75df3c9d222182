/*
 * Stand-in for the GDT (Tencent) ads SDK (an ad service, not rebuilt here): banner and native ads
 * report that there is no ad.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
    }

    public AdData getBoundData() {
        return null;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
    }

    public void render() {
    }

    public void destroy() {
    }
}
