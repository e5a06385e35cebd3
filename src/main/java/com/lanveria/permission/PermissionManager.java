/*
 * Asks the user for camera or microphone permission on the current activity and reports the
 * outcome once through a PermissionInterface. A check either fires onGranted at once or starts a
 * system request. The activity must route its result into onRequestPermissionResult, which picks
 * granted or denied. A single callback slot is shared, and a tips dialog can send the user to this
 * app's system settings page.
 */
package com.lanveria.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.Constants;
import com.lanveria.gameString.GameString;

public class PermissionManager {

    private static volatile PermissionManager sPermissionManager;
    private PermissionManager() {}
    /**
     * Double-checked locking on a volatile field, so a thread sees the instance only after it is
     * fully built.
     */
    public static PermissionManager getInstance(){
        if (sPermissionManager == null){
            synchronized (PermissionManager.class){
                if (sPermissionManager == null){
                    sPermissionManager = new PermissionManager();
                }
            }
        }
        return sPermissionManager;
    }

    /**
     * Holds one pending callback. A second check before the first result replaces it, so the
     * earlier caller is never notified.
     */
    private PermissionInterface mPermissionCallback;
    /**
     * Button and title strings are looked up once, when the singleton is constructed.
     */
    private final String mTitle = GameString.getString("str_help");
    private final String mQuit = GameString.getString("btn_ok");
    private final String mSetting = GameString.getString("str_setting");

    private final static int PERMISSIONS_REQUEST_RECORD_AUDIO;
    public final static int PERMISSIONS_REQUEST_CAMERA;

    static {
        // 先占用一个请求码
        Constants.getRequestCode();
        // The first code is discarded, and audio and camera take the next two codes in that order.
        PERMISSIONS_REQUEST_RECORD_AUDIO = Constants.getRequestCode();
        PERMISSIONS_REQUEST_CAMERA = Constants.getRequestCode();
    }

    public void checkCameraPermissions(PermissionInterface callback){
        mPermissionCallback = callback;
        Activity activity = ContextManager.getInstance().getActivity();
        // The check and request use the current activity, which must exist, because the request
        // dialog attaches to it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Already granted means onGranted runs synchronously inside this call, before it
            // returns.
            onPermissionGranted();
        }
    }

    public void checkAudioPermissions(PermissionInterface callback) {
        mPermissionCallback = callback;
        Activity activity = ContextManager.getInstance().getActivity();
        // Unlike the camera check, this one tests the application context through
        // isAudioPermissionGrant.
        if (!isAudioPermissionGrant()){
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else {
            onPermissionGranted();
        }
    }

    public boolean isAudioPermissionGrant(){
        return ContextCompat.checkSelfPermission(ContextManager.getInstance().getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }


    public void showTipsDialog(final String tips){
        final Activity activity = ContextManager.getInstance().getActivity();
        // The dialog is built and shown on the UI thread, so showTipsDialog may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once, on the activity of the first call; later calls only
                // change its message and show it again.
                if (tipsDialog==null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(mTitle);
                    builder.setCancelable(false);
                    // 关闭
                    builder.setNegativeButton(mQuit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // 打开设置
                    builder.setPositiveButton(mSetting,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    startAppSettings();
                                    dialog.dismiss();
                                }
                            });
                    tipsDialog = builder.create();
                }
                // Showing a dialog on a finishing activity is skipped; the message is then not
                // updated either.
                if (!activity.isFinishing()){
                    tipsDialog.setMessage(tips);
                    tipsDialog.show();
                }

            }
        });
    }

    private AlertDialog tipsDialog;

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen opens for Constants.PACKAGE_NAME, which must match this app's
        // package for the user to land on its permissions.
        intent.setData(Uri.parse("package:" + Constants.PACKAGE_NAME));
        ContextManager.getInstance().getContext().startActivity(intent);
    }



    public interface PermissionInterface {

        void onGranted();
        void onDeny();
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Decides from the first result only and ignores requestCode. An empty array, which
        // Android delivers when the request is cancelled, counts as denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            onPermissionDeny();
        }
    }

    /**
     * 权限被允许
     */
    public void onPermissionGranted() {
        // The callback is cleared after firing, so each registered callback is notified at most
        // once, and a result arriving with no pending callback is dropped.
        if (mPermissionCallback != null) {
            mPermissionCallback.onGranted();
            mPermissionCallback = null;
        }
    }

    /**
     * 权限被拒绝
     */
    public void onPermissionDeny() {
        if (mPermissionCallback != null) {
            mPermissionCallback.onDeny();
            mPermissionCallback = null;
        }
    }
}
