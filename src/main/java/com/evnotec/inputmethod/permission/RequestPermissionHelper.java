/*
 * Static helpers that obtain storage, contacts and phone permissions, first showing an explanation
 * dialog built with DialogBuilder. Each entry method checks current grants through
 * RequestPermissionUtil and calls the OnPermissionGranted listener at once if they are held.
 * Otherwise, while the caller's deniedTimes is below TIMES_ALLOW_USER_DENIED, the dialog button
 * starts a system request, either directly on an Activity or through a launched permission
 * activity. At or above that limit, the button opens this app's system settings page and shows a
 * guiding toast. The caller counts denials and passes the count in, and on the request paths the
 * listener is not called here.
 */
package com.evnotec.inputmethod.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.evnotec.inputmethod.base.R;
import com.evnotec.util.DialogBuilder;
import com.evnotec.util.RequestPermissionUtil;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionHelper {

    /** 拒绝了允许再请求时，显示Toast的类型枚举值  **/
    /** 仅录音权限 **/
    public final static int SHOW_RECORD_PERMISSION_TOAST = 0;
    /** 联系人和手机权限同时拒绝 **/
    public final static int SHOW_CONTACTS_AND_PHONE_PERMISSION_TOAST = 1;
    /** 仅联系人权限拒绝 **/
    public final static int SHOW_CONTACTS_PERMISSION_TOAST = 2;
    /** 仅手机权限拒绝 **/
    public final static int SHOW_PHONE_PERMISSION_TOAST = 3;
    /** 外部存储权限拒绝 **/
    public final static int SHOW_EXTERNAL_STORAGE_PERMISSION_TOAST = 4;

    /** 允许用户再次拒绝的次数 **/
    public final static int TIMES_ALLOW_USER_DENIED = 2;

    /**
     * 显示Toast
     * @param activity
     * @param showRequestPermissionToastType
     */
    private static void showPermissionToast(final Context activity, int showRequestPermissionToastType) {
        // The toast is created with empty text and filled in by the switch. A type not listed
        // below leaves the text empty.
        final Toast toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        switch (showRequestPermissionToastType) {
            case SHOW_RECORD_PERMISSION_TOAST:
                toast.setText(R.string.request_record_permission_toast_tip);
                break;
            case SHOW_CONTACTS_AND_PHONE_PERMISSION_TOAST:
                toast.setText(R.string.request_contacts_and_phone_permission_toast_tip);
                break;
            case SHOW_CONTACTS_PERMISSION_TOAST:
                toast.setText(R.string.request_contacts_permission_toast_tip);
                break;
            case SHOW_PHONE_PERMISSION_TOAST:
                toast.setText(R.string.request_phone_permission_toast_tip);
                break;
            case SHOW_EXTERNAL_STORAGE_PERMISSION_TOAST:
                toast.setText(R.string.request_external_storage_permission_toast_tip);
                break;
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The same toast is shown once more 3000 ms later, so the guidance stays up longer while
        // settings is open. Handler() binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                toast.show();
            }

        }, 3000);
    }


    /**
     * 联系人、手机权限请求
     * @param context
     * @param deniedTimes 被拒绝的次数
     * @param listener 可执行事件接口
     */
    public static void requestContactsAndPhonePermissions(final Context context, int deniedTimes, final OnPermissionGranted listener) {
        // The single-permission branches below read only index 0 of the list returned for these
        // two entries.
        List<String> requestPermissions = new ArrayList<String>();
        requestPermissions.add(Manifest.permission.READ_CONTACTS);
        requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        List<String> notGrantedPermissions = RequestPermissionUtil.checkPermissions(context, requestPermissions);
        // A null or empty list means both permissions are held, so the listener runs synchronously
        // on the calling thread.
        if (notGrantedPermissions == null || notGrantedPermissions.size() == 0) {
            if (Logging.isDebugLogging()) {
                Logging.i("RequestPermissionHelper", "1, contact and phone permission has been granted, do work..");
            }
            if (listener != null) {
                listener.doWork();
            }
        } else if (notGrantedPermissions.size() == 2) {
            // Example: with deniedTimes 1 (1 < 2) the request dialog is shown. With deniedTimes 2
            // the settings dialog is shown instead.
            if (deniedTimes < TIMES_ALLOW_USER_DENIED) {
                if (Logging.isDebugLogging()) {
                    Logging.i("RequestPermissionHelper", "2.1, both contact and phone permission has not been granted, request permissions");
                }
                // The dialog's button starts RequestPermissionActivity with both permissions. The
                // listener is not called on this path, so the caller has to call this method again
                // after the user acts.
                RequestPermissionHelper.requestPermissions(context, context.getString(R.string.request_contacts_and_phone_permission_title),
                        context.getString(R.string.request_contacts_and_phone_permission_content),
                        context.getString(R.string.request_permission_button_text),
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}).show();
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.i("RequestPermissionHelper", "2.2, both contact and phone permission has not been granted, go to app info");
                }
                RequestPermissionHelper.requestPermissionsToAppInfo(context, context.getString(R.string.request_contacts_and_phone_permission_title),
                        context.getString(R.string.request_contacts_and_phone_permission_again_content),
                        context.getString(R.string.request_permission_button_text), RequestPermissionHelper.SHOW_CONTACTS_AND_PHONE_PERMISSION_TOAST).show();
            }
        } else if (notGrantedPermissions.get(0).equals(Manifest.permission.READ_CONTACTS)) {
            if (deniedTimes < TIMES_ALLOW_USER_DENIED) {
                if (Logging.isDebugLogging()) {
                    Logging.i("RequestPermissionHelper", "3.1, only contact permission has not been granted, request permission");
                }
                RequestPermissionHelper.requestPermissions(context, context.getString(R.string.request_contacts_permission_title),
                        context.getString(R.string.request_contacts_permission_content),
                        context.getString(R.string.request_permission_button_text),
                        new String[]{Manifest.permission.READ_CONTACTS}).show();
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.i("RequestPermissionHelper", "3.2, only contact permission has not been granted, go to app info");
                }
                RequestPermissionHelper.requestPermissionsToAppInfo(context, context.getString(R.string.request_contacts_permission_title),
                        context.getString(R.string.request_contacts_permission_again_content),
                        context.getString(R.string.request_permission_button_text), RequestPermissionHelper.SHOW_CONTACTS_PERMISSION_TOAST).show();
            }
        } else if (notGrantedPermissions.get(0).equals(Manifest.permission.READ_PHONE_STATE)) {
            if (deniedTimes < TIMES_ALLOW_USER_DENIED) {
                if (Logging.isDebugLogging()) {
                    Logging.i("RequestPermissionHelper", "3.3, only phone permission has not been granted, request permission");
                }
                RequestPermissionHelper.requestPermissions(context, context.getString(R.string.request_phone_permission_title),
                        context.getString(R.string.request_phone_permission_content),
                        context.getString(R.string.request_permission_button_text),
                        new String[]{Manifest.permission.READ_PHONE_STATE}).show();
            } else {
                if (Logging.isDebugLogging()) {
                    Logging.i("RequestPermissionHelper", "3.4, only phone permission has not been granted, go to app info");
                }
                RequestPermissionHelper.requestPermissionsToAppInfo(context, context.getString(R.string.request_phone_permission_title),
                        context.getString(R.string.request_phone_permission_again_content),
                        context.getString(R.string.request_permission_button_text), RequestPermissionHelper.SHOW_PHONE_PERMISSION_TOAST).show();
            }
        }
    }

    /**
     * 请求外部存储权限，传入activity
     * @param activity
     * @param title
     * @param content
     * @param confirmBtnText
     * @param externalStorageDeniedAgainContent
     * @param requestPermissionCode
     * @param deniedTimes
     * @param listener
     */
    public static void requestExternalStoragePermission(final Activity activity, String title, String content,
             String confirmBtnText, String externalStorageDeniedAgainContent, int requestPermissionCode, int deniedTimes, final OnPermissionGranted listener) {
        // If the permission is already held, the listener runs. Otherwise this overload shows its
        // dialog itself and returns nothing, unlike the Context overloads that return the dialog.
        if (RequestPermissionUtil.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (listener != null) {
                listener.doWork();
            }
        } else {
            if (deniedTimes < TIMES_ALLOW_USER_DENIED) {
                // The button calls Activity.requestPermissions with the caller's code, so the
                // result is delivered to the caller activity's onRequestPermissionsResult and not
                // to RequestPermissionActivity.
                RequestPermissionHelper.requestPermissions(activity, title, content, confirmBtnText,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestPermissionCode);
            } else {
                // requestPermissionsToAppInfo returns its dialog without showing it, so show() is
                // called explicitly here.
                RequestPermissionHelper.requestPermissionsToAppInfo(activity,
                        title,
                        externalStorageDeniedAgainContent,
                        confirmBtnText, RequestPermissionHelper.SHOW_EXTERNAL_STORAGE_PERMISSION_TOAST).show();
            }
        }
    }

    /**
     *
     * @param context
     * @param title
     * @param content
     * @param confirmBtnText
     * @param externalStorageDeniedAgainContent
     * @param deniedTimes
     * @param listener
     * @return
     */
    public static Dialog requestExternalStoragePermissionWithStyle(final Context context, String title, String content,
                                                                   String confirmBtnText, String externalStorageDeniedAgainContent, int deniedTimes, final OnPermissionGranted listener) {
        // The method returns a dialog for the caller to show. A null return means the permission
        // was already held and the listener has already run.
        if (RequestPermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (listener != null) {
                listener.doWork();
            }
        } else {
            if (deniedTimes < TIMES_ALLOW_USER_DENIED) {
                // Below the limit, the dialog button starts the activity named by the fixed
                // class-name string in requestPermissionsWithStyle.
                return RequestPermissionHelper.requestPermissionsWithStyle(context, title, content, confirmBtnText,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                return RequestPermissionHelper.requestPermissionsToAppInfoWithStyle(context,
                        title,
                        externalStorageDeniedAgainContent,
                        confirmBtnText, RequestPermissionHelper.SHOW_EXTERNAL_STORAGE_PERMISSION_TOAST);
            }
        }
        return null;
    }
    /**
     * 调用系统弹框请求授权
     * @param activity
     * @param title
     * @param content
     * @param confirmBtnText
     * @param permissions
     * @param requestPermissionCode
     */
    public static void requestPermissions(final Activity activity, String title, String content, String confirmBtnText, final String[] permissions, final int requestPermissionCode) {
        // The explanation dialog is shown immediately. Only its confirm button triggers the system
        // request, after the dialog is dismissed.
        DialogBuilder.createAlertDialog(activity, title,
                content,
                new OnClickListener() {
                    // Activity.requestPermissions exists only from API 23, so this click path must
                    // not be reached on older versions.
                    @TargetApi(23)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.requestPermissions(permissions, requestPermissionCode);
                    }
                }, confirmBtnText).show();
    }

    /**
     * 跳转至APP详情页引导用户开启权限
     * @param context
     * @param title
     * @param content
     * @param confirmBtnText
     * @param showRequestPermissionToastByType
     * @return
     */
    public static Dialog requestPermissionsToAppInfo(final Context context, String title, String content, String confirmBtnText, final int showRequestPermissionToastByType) {
        // The dialog is returned without being shown, so the caller must call show() on it.
        return DialogBuilder.createAlertDialog(context,
                title,
                content,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens this app's details page in system settings, using a package URI
                        // built from the context's package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // NEW_TASK is required because the context may not be an Activity.
                        // SINGLE_TOP and CLEAR_TOP let an existing instance of the settings page
                        // be reused instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        // The toast is raised right after settings starts, so it appears over that
                        // page and tells the user which permission to turn on.
                        RequestPermissionHelper.showPermissionToast(context, showRequestPermissionToastByType);
                    }
                }, confirmBtnText);
    }

    /**
     * 跳转至APP详情页引导用户开启权限
     * @param context
     * @param title
     * @param content
     * @param confirmBtnText
     * @param showRequestPermissionToastByType
     * @return
     */
    public static Dialog requestPermissionsToAppInfoWithStyle(final Context context, String title, String content, String confirmBtnText, final int showRequestPermissionToastByType) {
        // Builds the same settings-redirect dialog as requestPermissionsToAppInfo and also returns
        // it without showing it.
        return DialogBuilder.createAlertDialog(context,
                title,
                content,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        RequestPermissionHelper.showPermissionToast(context, showRequestPermissionToastByType);
                    }
                }, confirmBtnText);
    }

    /**
     * 跳转Dangerous Activity请求授权
     * @param context
     * @param title
     * @param content
     * @param confirmBtnText
     * @param permissions
     */
    public static Dialog requestPermissionsWithStyle(final Context context, String title, String content, String confirmBtnText, final String[] permissions) {
        // Returns an unshown dialog whose button passes the permission array to an activity chosen
        // by a fully qualified class-name string, not by class reference. That name must resolve
        // to a declared activity in the running package, or startActivity throws.
        return DialogBuilder.createAlertDialog(context,
                title,
                content,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        // The key must match the one the target activity reads, or it receives no
                        // permissions.
                        bundle.putStringArray(RequestPermissionKey.KEY_PERMISSIONS, permissions);
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.iflytek.inputmethod.permission.RequestPermissionActivity");
                        // NEW_TASK lets a non-Activity context, such as an input method service,
                        // start the activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }, confirmBtnText);
    }

    /**
     * 跳转Dangerous Activity请求授权
     * @param context
     * @param title
     * @param content
     * @param confirmBtnText
     * @param permissions
     */
    public static Dialog requestPermissions(final Context context, String title, String content, String confirmBtnText, final String[] permissions) {
        // Returns an unshown dialog whose button launches RequestPermissionActivity. That activity
        // requests the permissions and finishes, so no result flows back to this caller.
        return DialogBuilder.createAlertDialog(context,
                title,
                content,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        // RequestPermissionActivity reads this key in onCreate. With any other key
                        // it finds no permissions and finishes on its first resume.
                        bundle.putStringArray(RequestPermissionKey.KEY_PERMISSIONS, permissions);
                        Intent intent = new Intent();
                        intent.setClass(context, RequestPermissionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }, confirmBtnText);
    }
    /**
     * 请求外部存储权限
     * @param context
     * @param title
     * @param content
     * @param confirmBtnText
     * @param externalStorageDeniedAgainContent
     * @param deniedTimes
     * @param listener
     */
    public static Dialog requestExternalStoragePermission(final Context context, String title, String content,
                                                          String confirmBtnText, String externalStorageDeniedAgainContent, int deniedTimes, final OnPermissionGranted listener) {
        // Makes the same decision as the Activity overload but returns the dialog unshown, and
        // returns null when the permission is already held.
        if (RequestPermissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (listener != null) {
                listener.doWork();
            }
        } else {
            if (deniedTimes < TIMES_ALLOW_USER_DENIED) {
                // The request goes through RequestPermissionActivity, so a non-Activity context
                // can start it.
                return RequestPermissionHelper.requestPermissions(context, title, content, confirmBtnText,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                return RequestPermissionHelper.requestPermissionsToAppInfo(context,
                        title,
                        externalStorageDeniedAgainContent,
                        confirmBtnText, RequestPermissionHelper.SHOW_EXTERNAL_STORAGE_PERMISSION_TOAST);
            }
        }
        return null;
    }
}
