/*
 * Stand-in for the GDT (Tencent) ads SDK's error (an ad service, not rebuilt here).
 */
package com.qq.e.comm.util;

public class AdError {
}
