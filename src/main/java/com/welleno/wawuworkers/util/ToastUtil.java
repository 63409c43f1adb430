/*
 * Reuses one application-wide Toast, created on first use, so a new message replaces the text of
 * the current toast instead of queuing another. Empty or null strings are ignored.
 */
package com.welleno.wawuworkers.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.welleno.wawuworkers.app.MyApp;

public class ToastUtil {
    private static Toast toast;

    static void initToast() {
        if (toast == null) {
            toast = Toast.makeText(MyApp.getInstance(), "", Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(String toastStr) {
        if (!TextUtils.isEmpty(toastStr)) {
            initToast();
            toast.setText(toastStr);
            toast.show();
        }
    }
}
