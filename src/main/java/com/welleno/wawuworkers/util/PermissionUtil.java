/*
 * Checks and requests four runtime permissions: camera, read external storage, record audio and
 * call phone. Camera and storage requests can come from an Activity or a support Fragment; the
 * others only from an Activity. Each check compares ContextCompat.checkSelfPermission with
 * PERMISSION_GRANTED. Each request passes the matching code from PermissionRequestCodes, so the
 * caller's permission-result callback can tell which request is answering. A request only starts
 * the system prompt; the outcome arrives later in that callback.
 */
package com.welleno.wawuworkers.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    public static boolean hasCameraPermission(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasReadStoragePermission(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallPhonePermission(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{ Manifest.permission.CAMERA },
                PermissionRequestCodes.requestCodeCamera);
    }

    /**
     * Goes through the fragment's own requestPermissions, so the result is delivered to the
     * fragment's callback rather than the activity's.
     */
    public static void requestCameraPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, PermissionRequestCodes.requestCodeCamera);
    }

    public static void requestReadStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                PermissionRequestCodes.requestCodeReadStorage);
    }

    public static void requestReadStoragePermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionRequestCodes.requestCodeReadStorage);
    }

    /**
     * Only an Activity overload exists for call phone, so a fragment must pass its host activity.
     */
    public static void requestCallPhonePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{ Manifest.permission.CALL_PHONE },
                PermissionRequestCodes.requestCodeCallPhone);
    }

    public static void requestRecordAudioPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{ Manifest.permission.RECORD_AUDIO },
                PermissionRequestCodes.requestCodeRecordAudio);
    }

    /**
     * Asks for the same camera permission as requestCameraPermission, but under
     * requestCodeCameraActivity (152 rather than 150). A result handler can therefore tell this
     * request from the plain camera one.
     */
    public static void requestCameraAccess(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA},
                PermissionRequestCodes.requestCodeCameraActivity);
    }

}
