/*
 * Renders text as a square QR code bitmap, size pixels on each side, using ZXing.
 */
package com.welleno.wawuworkers.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;
import java.util.Map;

public final class QrCodeUtil {
    public static Bitmap encodeQrCode(String contentsToEncode, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new Hashtable<>();
        // The UTF-8 hint lets text beyond ASCII be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix result = new MultiFormatWriter().encode(contentsToEncode, BarcodeFormat.QR_CODE, size, size, hints);
        int width = result.getWidth();
        int height = result.getHeight();
        // The array starts all zero, so modules that are off stay fully transparent rather than
        // white. Only the dark modules are set to opaque black.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (result.get(x, y)) {
                    // Row-major index: with width 200, the module at (3, 2) lands at 2 * 200 + 3 =
                    // 403.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmp;
    }
}
