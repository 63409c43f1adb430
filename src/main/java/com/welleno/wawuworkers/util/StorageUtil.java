/*
 * Resolves the app's folder on external storage. It also loads the paths of all images in the
 * media store on a background thread, newest first, and hands them back through a Handler. The
 * static lists hold checked, picked and recent image paths shared between callers; nothing in this
 * class fills them.
 */
package com.welleno.wawuworkers.util;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.welleno.wawuworkers.app.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
    /**
     * Built once when the class loads. The folders themselves are only created by
     * getCacheDirectory.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory() + "/wawu/";
    public static final String cachePath = rootPath + "cache/";
    public static List<String> checkedPaths = new ArrayList<>();
    public static List<String> pickedPaths = new ArrayList<>();
    public static List<String> recentPaths = new ArrayList<>();

    /**
     * Returns an empty string when Utils reports no SD card. Otherwise it creates the cache folder
     * if it is absent and returns the path with its trailing slash.
     */
    public static String getCacheDirectory() {
        if (!Utils.isSdCardAvailable())
            return "";
        File cacheDirectory = new File(cachePath);
        if (!cacheDirectory.isDirectory()) {
            cacheDirectory.mkdirs();
        }
        return cachePath;
    }

    /**
     * Does nothing when no SD card is available. No message is sent when the cursor is null or has
     * no rows, so callers must not block waiting for a reply.
     */
    public static void loadRecentImages(final Handler handler) {
        if (Utils.isSdCardAvailable()) {
            Utils.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final String[] STORE_IMAGES =
                            {
                                    MediaStore.Images.Media.DATA, // 图片的真实路径
                                    MediaStore.Images.Media.DATE_ADDED, //图片被添加到媒体提供者的日期
                                    MediaStore.Images.Media.SIZE//图片的大小，long型
                            };
                    Cursor cursor = MyApp.getInstance().getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            STORE_IMAGES,
                            null,
                            null,
                            MediaStore.Images.Media.DATE_ADDED);
                    // moveToNext only tests that at least one row exists. The loop then starts at
                    // the last row and walks backwards; because rows are sorted by DATE_ADDED
                    // ascending, paths come out newest first.
                    if (cursor != null && cursor.moveToNext()) {
                        List<String> paths = new ArrayList<>();
                        cursor.moveToLast();
                        do {
                            paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        } while (cursor.moveToPrevious());
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                        // arg1 is 1 and obj is the List of path strings. sendMessage delivers it
                        // on the handler's own thread, usually the UI thread.
                        Message message = new Message();
                        message.arg1 = 1;
                        message.obj = paths;
                        handler.sendMessage(message);
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
            });
        }
    }
}
