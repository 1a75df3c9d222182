/*
 * Stand-in for the GDT (Tencent) ads SDK (an ad service, not rebuilt here): banner and native ads
 * report that there is no ad.
 */
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
