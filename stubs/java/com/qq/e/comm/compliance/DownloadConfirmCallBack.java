/*
 * Stand-in for the GDT (Tencent) ads SDK (an ad service, not rebuilt here): banner and native ads
 * report that there is no ad.
 */
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
