/*
 * Shows a loading dialog built from the dlg_progress layout with the WawuDialog style, and hides
 * it again on request.
 */
package com.welleno.wawuworkers.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welleno.wawuworkers.R;

/**
 * Keeps the dialog and the context from the last showLoading in static fields until dismissLoading.
 */
public class LoadingDialog {
    private static Context loadingContext;
    private static Dialog loadingDialog;

    public static void showLoading(Context context, boolean canCancel, boolean isOutsideCancelable) {
        // Dismisses any dialog still on screen first, so a second call does not leave an earlier
        // dialog showing with no reference left to close it.
        dismissLoading();
        loadingContext = context;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dlg_progress, null);
        loadingDialog = new Dialog(context, R.style.WawuDialog);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(canCancel);
        loadingDialog.setCanceledOnTouchOutside(isOutsideCancelable);
        loadingDialog.show();
    }

    /**
     * By default the back key cancels the dialog but touches outside it do not.
     */
    public static void showLoading(Context context) {
        showLoading(context, true, false);
    }

    public static void dismissLoading() {
        // Dismisses only while the dialog is showing. The fields are cleared in every case, so a
        // repeated call does nothing.
        if (loadingDialog != null && loadingDialog.isShowing() && loadingContext != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        loadingContext = null;
    }
}
