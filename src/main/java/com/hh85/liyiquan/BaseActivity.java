/*
 * Wraps the support library's permission calls for one permission at a time: subclasses test with
 * checkPermissions, ask with getPermissions, and override the two empty hooks to act on the
 * outcome that onRequestPermissionsResult routes to them.
 */
package com.hh85.liyiquan;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A screen that asks for a permission: the answer reaches permissionSuccess or permissionError with
 * the request code.
 */
public class BaseActivity extends AppCompatActivity {

    public boolean checkPermissions(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void getPermissions(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, which fits getPermissions asking for a single
        // permission; an empty array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionSuccess(requestCode);
        } else {
            permissionError(requestCode);
        }
    }

    protected void permissionSuccess(int requestCode) {
    }

    protected void permissionError(int requestCode) {
    }
}
