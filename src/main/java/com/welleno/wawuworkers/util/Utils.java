/*
 * Static helpers shared across the app: screen-side measurement, string splitting and blank
 * checks, pull-list toggling, login checks with toast or redirect, URL-decoded text, soft-keyboard
 * control, clickable liker names, and downscaling of oversized images. The methods are independent
 * of one another, except that compressImage names its output file with getTimeStamp. The only
 * shared state is the static formatter and a cached thread pool that is created on first request
 * and then reused.
 */
package com.welleno.wawuworkers.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welleno.view.XListView;
import com.welleno.wawuworkers.R;
import com.welleno.wawuworkers.app.MyApp;
import com.welleno.wawuworkers.bean.PraiserBean;
import com.welleno.wawuworkers.ui.neighborhood.UserAllPostActivity;
import com.welleno.wawuworkers.ui.user.LoginActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工具类
 */
public class Utils {

    /**
     * Hyphen-separated down to milliseconds, so the formatted text can be used directly as a file
     * name.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    /**
     * Null until the first getThreadPool call, then the same pool is kept for the life of the
     * process.
     */
    private static ExecutorService threadPool;

    /**
     * Returns the smaller pixel dimension of the default display whatever the current rotation,
     * e.g. 1080 for both 1080x1920 and 1920x1080.
     */
    public static int getShortSide(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        boolean isPortrait = screenWidth < screenHeight;
        return isPortrait ? screenWidth : screenHeight;
    }

    /**
     * Mirror of getShortSide: gives the larger dimension, 1920 in the same example.
     */
    public static int getLongSide(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        boolean isPortrait = screenWidth < screenHeight;
        return isPortrait ? screenHeight : screenWidth;
    }
    /**
     * 按固定长度拆分字符串
     * @param str 待拆分的字符串
     * @param length 按固定长度拆分
     */
    public static List<String> splitByLength(String str, int length) {
        // A length below 1 returns null rather than a list.
        if (length < 1) {
            return null;
        }
        List<String> strList = new ArrayList<String>();
        int strLen = str.length();
        // size counts full chunks, e.g. "abcdefg" with length 3 gives size 2, chunks "abc" and
        // "def", then the remainder "g"; a string shorter than length, including an empty one,
        // comes back as a single element.
        int size = strLen / length;
        if (size < 1){
            strList.add(str);
        }else {

            int i = 0;
            for (i = 0; i < size; i++) {
                strList.add(str.substring(i * length, (i + 1) * length));
            }
            if (strLen % length > 0) {
                strList.add(str.substring(i * length));
            }
        }
        return strList;
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isBlank(String str) {
        // Only space, tab, CR and LF count as blank; any other character, including other Unicode
        // whitespace, makes the string non-blank.
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) != ' ')
                    && (str.charAt(i) != '\t') && (str.charAt(i) != '\r')
                    && (str.charAt(i) != '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pull-to-refresh is always switched on; only load-more follows the flag.
     */
    public static void setLoadMoreEnable(XListView lv, boolean enable) {
        setPullEnable(lv, true, enable);
    }

    /**
     * A null list is ignored.
     */
    public static void setPullEnable(XListView lv, boolean refresh, boolean loadMore) {
        if (lv != null) {
            lv.setPullRefreshEnable(refresh);
            lv.setPullLoadEnable(loadMore);
        }
    }

    /**
     * Ends both the refresh and the load-more state, so callers need not know which gesture
     * started the request.
     */
    public static void stopListLoading(XListView mListView) {
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    public static ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }

    /**
     * 判断sd卡是否可用
     */
    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts, so read-only or absent storage returns false and shows a
        // toast.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast("sd卡不可用请检查");
            return false;
        }
        return true;
    }

    /**
     * Same test as isLoggedIn, plus a toast when no user is stored.
     */
    public static boolean checkLoggedIn() {
        if (MyApp.getInstance().readUser() == null) {
            ToastUtil.showToast("您还未登录...");
            return false;
        }
        return true;
    }

    public static boolean isLoggedIn() {
        if (MyApp.getInstance().readUser() == null) {
            return false;
        }
        return true;

    }

    /**
     * Strictest variant: besides the toast it starts LoginActivity from the given context, and
     * returns false so the caller can stop.
     */
    public static boolean requireLogin(Context context) {
        if (MyApp.getInstance().readUser() == null) {
            ToastUtil.showToast("您还未登录...");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;

    }

    /**
     * Decodes %xx escapes and '+' as UTF-8, e.g. "a+b%21" is shown as "a b!".
     */
    public static void setDecodedText(TextView tv, String str) {
        try {
            tv.setText(URLDecoder.decode(str, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            tv.setText("转码错误，无法显示");
        }
    }

    public static void showSoftInput(View anchor) {
        InputMethodManager inputMethodManager = (InputMethodManager) anchor.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(anchor, 0);

    }

    /**
     * Uses the anchor's window token, so any view attached to the window that holds the keyboard
     * focus can be passed.
     */
    public static void hideSoftInput(View anchor) {
        InputMethodManager imm = (InputMethodManager) anchor.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
    }


    /**
     * Builds text such as "Li、Wang 等2个人赞过": names joined by "、", each one clickable to open
     * UserAllPostActivity with that user's "UserId". An empty list yields just " 等0个人赞过".
     */
    public static SpannableStringBuilder buildPraiserNames(List<PraiserBean> mPraiseList, Context context) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mPraiseList.size(); i++) {
            String name = mPraiseList.get(i).getUserName();
            sb.append(name);
            // The separator is skipped after the last name.
            if(i != mPraiseList.size()-1){
                sb.append("、");
            }
        }
        String praiseName = sb.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(praiseName);
        if (mPraiseList.size() > 0) {
            int from = 0;
            for (int i = 0; i < mPraiseList.size(); i++) {
                final String name = mPraiseList.get(i).getUserName();
                // Captured as final so each anonymous span keeps the id of its own entry.
                final int userId = mPraiseList.get(i).getUserId();
                // Searched from the end of the previous name, so a duplicate name, or one that also
                // appears inside an earlier name, gets its span on its own position.
                int start = praiseName.indexOf(name, from);
                // Moves the search start past this name, so the next name is matched after it.
                from = start + name.length();
                builder.setSpan(new ClickableSpan() {

                                    @Override
                                    public void onClick(View widget) {
                                        Intent intent = new Intent();
                                        intent.putExtra("UserId", userId);
                                        intent.setClass(context, UserAllPostActivity.class);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        // Draws names in the purple_fr color without the default
                                        // underline.
                                        ds.setColor(context.getResources().getColor(R.color.purple_fr));
                                        ds.setUnderlineText(false);
                                    }
                                }, start,
                        start + name.length(), 0);
            }

        }


        // The suffix is appended after the spans are set, so it stays plain text.
        return builder.append(" 等" + mPraiseList.size() + "个人赞过");
    }

    /**
     * Files no larger than ImageUtils.maxFileSize are returned unchanged. Larger ones are decoded
     * with subsampling and saved to a new timestamp-named file in AppConfig.imageDir. Returns null
     * when the image cannot be decoded; on IOException the error is logged and the current target
     * is returned.
     */
    public static File compressImage(Context context, String srcPath, int defaultLongSide, int defaultShortSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        File src = new File(srcPath);
        File target = new File(src.getAbsolutePath());
        boolean oversize = target.length() > ImageUtils.maxFileSize;
        if (!oversize) {
            return target;
        }
        try {
            String fileName = getTimeStamp();

            target = ImageUtils.createImageFile(
                    com.welleno.wawuworkers.app.AppConfig.imageDir, fileName);
            // This decode returns no bitmap; it only fills outWidth and outHeight.
            opts.inJustDecodeBounds = true;
            // 获取这个图片的宽和高
            BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
            Bitmap bitmap = null;

            int width = opts.outWidth;
            int height = opts.outHeight;

            // Cross-multiplication compares aspect ratios without division. For 4000x2000 with a
            // 1280x720 box, 4000*720 > 2000*1280, so the width drives the factor: 4000/1280 = 3,
            // which the decoder rounds down to a power of two, giving 2000x1000.
            if ((width * defaultShortSide > height * defaultLongSide) && (width > defaultLongSide)) {
                opts.inSampleSize = width / defaultLongSide;
            }
            // This is the complement of the ratio test above, so at most one branch runs. If the
            // limiting side already fits, inSampleSize keeps its default and the image is decoded
            // at full size.
            if(((width * defaultShortSide) <= (height * defaultLongSide)) && (height > defaultShortSide)) {
                opts.inSampleSize = height / defaultShortSide;
            }
            // 根据options参数，减少所需要的内存
            opts.inJustDecodeBounds = false;

            FileInputStream in = new FileInputStream(src);
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in), null, opts);
            in.close();
            if (bitmap == null) {
                ToastUtil.showToast("无法获取该图片的路径");
                target = null;
            } else {
                ImageUtils.compressAndSave(bitmap, target);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("");
        }
        return target;

    }

    public static String getTimeStamp() {
        return timeFormat.format(new Date());
    }


}
