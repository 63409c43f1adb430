/*
 * Dialog base that keeps its owning activity and lets show and dismiss run only while that
 * activity is non-null and not finishing; otherwise both calls do nothing.
 */
package com.welleno.view.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * <p>给Dialog进行一些封装</p>
 */
public class ActivityDialog extends Dialog {
    public Activity activity;

    public ActivityDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    @Override
    public void show() {
        if(activity != null && !activity.isFinishing())
        super.show();
    }

    @Override
    public void dismiss() {
        if(activity != null && !activity.isFinishing())
        super.dismiss();
    }
}
