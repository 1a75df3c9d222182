/*
 * Shows a non-cancelable update dialog with a progress bar, downloads an APK when the user
 * confirms, and passes the file to the installer. show checks the external-storage write
 * permission first and only shows a toast when it is missing. After the dialog is shown, show
 * replaces the positive button's listener so that a tap starts the download. downloadFile names
 * the file after the current time, and DownloadUtil reports back through callbacks that update the
 * shared progress bar and dialog. The success and failure paths run on the UI thread, dismiss the
 * dialog, and on success the file is looked up under external storage and installed. show must
 * have run before any callback fires, since they use the dialog field.
 */
package com.hh85.updateapk;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;

public class UpdateApk {
    private Activity context;
    private ProgressBar progressBar;
    private AlertDialog dialog;
    private String TAG = "UpdateApk";

    public UpdateApk(Activity ctx) {
        this.context = ctx;
        // The horizontal style gives a determinate bar, and with max 100 the progress values act
        // as percentages.
        progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    public void show(final String downUrl, String title, String message) {
        int checkSelfPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No permission request is made, so the method returns without showing a dialog.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.context, "权限不足", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle("有新版本" + title)
                .setMessage(message)
                .setPositiveButton("立即更新", (DialogInterface.OnClickListener) null)
                .setView(progressBar)
                .setCancelable(false)
                .show();

        // getButton returns the button only once the dialog is shown, and setting the listener on
        // the button itself stops AlertDialog from dismissing the dialog on the tap.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps repeated taps from starting a second download.
                v.setEnabled(false);
                downloadFile(downUrl);
            }
        });
    }

    private void downloadFile(String downUrl) {
        // The millisecond timestamp name is reused in the success handler to find the downloaded
        // file.
        final String fileName = System.currentTimeMillis() + ".apk";
        // The success handler looks for the file under download/app/ in external storage, so this
        // folder and that path must agree.
        String fixChat = "/app/";
        Log.w(TAG, "路径1：" + fixChat);
        DownloadUtil.get().download(context, downUrl, fixChat, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The toast and the dismiss are posted to the UI thread whichever thread calls
                // back.
                context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                            String status = Environment.getExternalStorageState();
                            // When storage is not mounted the dialog is already dismissed and no
                            // install is tried.
                            if (!status.equals(Environment.MEDIA_MOUNTED)) return;
                            File files =
                                    new File(Environment.getExternalStorageDirectory().getPath() + "/download/app/" + fileName);
                            Log.w(TAG, "路径2：" + files);
                            try {
                                Log.w(TAG, "打开");
                                // Any exception from install is only logged, so the user sees just
                                // the success toast.
                                OpenFileUtils.install(context, files);
                            } catch (Exception e) {
                                Log.w(TAG, "无打开方式");
                                e.printStackTrace();
                            }
                        }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // progress is expected in 0 to 100 to match the bar's max.
                progressBar.setProgress(progress);
            }

            @Override
            public void onDownloadFailed() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        // The positive button was disabled, so retrying needs a fresh call to
                        // show.
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
