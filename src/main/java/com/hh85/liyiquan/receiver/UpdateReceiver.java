/*
 * Decides on an app update when a broadcast arrives. It reads the installed version code into
 * UpdateInformation and compares it with the server values held there. It then either shows an
 * update dialog or deletes a previously downloaded package. Accepting a dialog hands the app name
 * and download URL to UpdateService. This class only reads the server fields, so they must be
 * filled in UpdateInformation before the broadcast.
 */
package com.hh85.liyiquan.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.model.UpdateInformation;
import com.hh85.liyiquan.service.UpdateService;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver {
    public static final String UPDATE_ACTION = "devname_appnews";
    private boolean isShowDialog;
    private AlertDialog.Builder mDialog;
    public UpdateReceiver() {
    }

    public  UpdateReceiver(boolean isShowDialog) {
        super();
        this.isShowDialog = isShowDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dialogs and package lookups need a context, so a null one ends handling after a log
        // line.
        if (context == null) {
            Log.i("tag", "空空");
            return;
        }
            int localVersion = getVersionCode(context);
            // Stored in the shared static so checkVersion and any later reader see the installed
            // value.
            UpdateInformation.localVersion = localVersion;
            checkVersion(context);
        }

    private int getVersionCode(Context context){
        // Stays 0 when the package lookup fails; since 0 is below the default serverVersion of 1,
        // checkVersion then goes into update.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  versionCode;
    }

    public void  checkVersion(Context context){

        // An equal or newer local version means any downloaded package is stale, so it is deleted
        // instead.
        if (UpdateInformation.localVersion<UpdateInformation.serverVersion){
            update(context);
        }else{
            clearUpateFile(context);
        }
    }



    private  void update(Context context){
        // Flag 1 forces only versions older than lastForce. With local 3 and lastForce 4 the
        // dialog is forced; with lastForce 3 it is optional. Flag 2 always forces, and any other
        // flag shows nothing.
        if (UpdateInformation.serverFlag == 1){
            if(UpdateInformation.localVersion<UpdateInformation.lastForce){
                forceUpdate(context);
            }else{
                normalUpdate(context);
            }

        }else if(UpdateInformation.serverFlag == 2){
            forceUpdate(context);
        }
    }

    private void noNewVersion(Context context){
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle("版本更新");
        mDialog.setMessage("当前为最新版本");
        mDialog.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }


    private void forceUpdate(final Context context){
        // Each dialog replaces the single mDialog builder, so the field only keeps the most recent
        // one.
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle("版本更新");
        mDialog.setMessage(UpdateInformation.upgradeinfo);
        mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent  = new Intent(context,UpdateService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appname", UpdateInformation.appname);
                intent.putExtra("appurl",UpdateInformation.updateurl);
                context.startService(intent);
            }
        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Together with setCancelable(false) below, back and outside taps cannot close
                // this dialog; declining ends the process.
                System.exit(0);
        }
    }).setCancelable(false).create().show();
    }

    private void normalUpdate(final Context context){
        // A null context skips the dialog silently.
        if (context != null){
            mDialog = new AlertDialog.Builder(context);
            mDialog.setTitle("版本更新");
            mDialog.setMessage(UpdateInformation.upgradeinfo);
            mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent  = new Intent(context,UpdateService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("appname", UpdateInformation.appname);
                    intent.putExtra("appurl",UpdateInformation.updateurl);
                    context.startService(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    private void clearUpateFile(Context context){

        File fileDir;
        // Uses the downloadDir folder on mounted external storage, and otherwise the app's
        // internal files directory.
        if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
            fileDir = new File(Environment.getExternalStorageDirectory(),UpdateInformation.downloadDir);
        }else{
            fileDir = context.getFilesDir();
        }
        // The file name is the app_name string resource followed by ".apk".
        File file = new File(fileDir.getPath(),context.getResources().getString(R.string.app_name)+".apk");
        if(file.exists()){
            //存在则删除(升级包)
            Log.d("update", "升级包存在，删除升级包");
            file.delete();
        }else{
            Log.d("update", "升级包不存在，不用删除升级包");
        }
    }

}
