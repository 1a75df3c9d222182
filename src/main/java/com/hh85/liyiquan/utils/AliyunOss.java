/*
 * Wraps one OSS client for a fixed bucket: it uploads bytes or files under a key and deletes by
 * key, all asynchronously. Callers get no result back; a failure only writes the key to the log,
 * and a success does nothing.
 */
package com.hh85.liyiquan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;

/**
 * Uploads the app's photos to its OSS bucket, where the posts' photo keys point, and deletes them.
 */
public class AliyunOss {

    /**
     * Every upload and delete goes to this one bucket; only the key varies.
     */
    public static final String BUCKET = "app-photos";

    private OSS oss;

    public AliyunOss(Context context) {
        // The one-argument constructor uses the Hangzhou endpoint; the other lets a caller pick a
        // different one.
        this(context, "oss-cn-hangzhou.aliyuncs.com");
    }

    public AliyunOss(Context context, String endpoint) {
        oss = new OSSClient(context, endpoint,
                new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET"));
    }

    /** Uploads the bitmap as a JPEG under key. */
    public void upFileForumBitMap(String key, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole JPEG, at quality 80, is built in memory before the upload starts, so a large
        // bitmap needs a matching byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        put(new PutObjectRequest(BUCKET, key, out.toByteArray()));
    }

    /** Uploads the file at path under key. */
    public void upfile(String key, String path) {
        // Uploading under a key that already exists replaces that object.
        put(new PutObjectRequest(BUCKET, key, path));
    }

    /**
     * asyncPutObject returns at once and the upload finishes later on an SDK thread, so this
     * method cannot tell the caller whether it worked.
     */
    private void put(PutObjectRequest request) {
        oss.asyncPutObject(request,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        Log.e("TAG", "上传失败 " + request.getObjectKey());
                    }
                });
    }

    /**
     * Deletes the object under key in the same fire-and-forget way; the caller learns nothing of
     * the result.
     */
    public void deleteFile(String key) {
        oss.asyncDeleteObject(new DeleteObjectRequest(BUCKET, key),
                new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        Log.e("TAG", "删除失败 " + request.getObjectKey());
                    }
                });
    }
}
