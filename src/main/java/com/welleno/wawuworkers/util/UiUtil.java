/*
 * Collects small UI helpers: colouring or clearing the status bar, list null checks, screen side
 * lengths, the app version name, soft keyboard control and dp-to-pixel conversion. Both status bar
 * methods follow one sequence. They make the status bar translucent, add a view the height of the
 * status bar to the window's decor view, and set the content root to fit system windows so its
 * content sits below that bar.
 */
package com.welleno.wawuworkers.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

public class UiUtil {

    public static void setStatusBarColor(Activity activity) {
        // API 19 is the first level with FLAG_TRANSLUCENT_STATUS. On older devices the method
        // leaves the window unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            //设置Window为全透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //为statusBar着色
            View statusView = createStatusBarView(activity, Color.parseColor("#F7CD45"));
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Each call adds another view to the decor view, so this belongs once per activity.
            decorView.addView(statusView);

            //设置根布局的参数
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    /**
     * Same steps as setStatusBarColor, but the added bar is transparent, so whatever is behind it
     * shows through.
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            //设置Window为全透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //为statusBar着色
            View statusView = createStatusBarView(activity, Color.TRANSPARENT);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.addView(statusView);

            //设置根布局的参数
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    private static View createStatusBarView(Activity activity, int color) {
        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    private static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. If it is absent,
        // getIdentifier returns 0 and getDimensionPixelSize then throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * A null list counts as empty.
     */
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Takes a raw List and treats null as size 0.
     */
    public static int sizeOf(List list) {
        return list == null ? 0 : list.size();
    }

    /**
     * For a 1080 by 1920 display this returns 1080 in either orientation. A square screen falls
     * into the else branch, but both sides are equal anyway.
     */
    public static int getScreenMinSide(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        return isPortrait ? metrics.widthPixels : metrics.heightPixels;
    }
    
    /**
     * Mirror of getScreenMinSide: 1920 for the same display.
     */
    public static int getScreenMaxSide(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
        return isPortrait ? metrics.heightPixels : metrics.widthPixels;
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo;
        // Kept as the result when the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static void hideKeyboard(View view) {
        Context context = view.getContext();
        // Uses the view's window token, so the view must be attached to a window for the hide to
        // take effect.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard twice: first for the given field, then by toggling the input method
     * window.
     */
    public static void showKeyboard(EditText edittext, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by display density: 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }
}
