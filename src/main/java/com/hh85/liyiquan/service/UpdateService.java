/*
 * A started service that downloads a package on a worker thread and writes it to external storage.
 * Back on the main thread, it then opens the system installer and stops itself. A failed download
 * only writes to the log and stops.
 */
package com.hh85.liyiquan.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.model.UpdateInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the package of the extra "appurl" into UpdateInformation.downloadDir on external
 * storage, as app_name.apk (the file that UpdateReceiver deletes once installed), then opens the
 * package installer on it.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String appurl = intent.getStringExtra("appurl");
        // The network and file work run on a new thread because Android refuses network calls on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), UpdateInformation.downloadDir);
                final File apk = new File(dir, getString(R.string.app_name) + ".apk");
                try {
                    dir.mkdirs();
                    // try-with-resources closes both streams even on failure, so the file is fully
                    // written and closed before install reads it.
                    try (InputStream in = new URL(appurl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, from a bad URL to a full disk, ends here: the service stops and
                    // no installer opens.
                    Log.e("update", "下载失败", e);
                    stopSelf();
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk);
                        stopSelf();
                    }
                });
            }
        }).start();
        // With START_NOT_STICKY, the system does not restart the service to redo this download if
        // the process is killed.
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its paths cover the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
