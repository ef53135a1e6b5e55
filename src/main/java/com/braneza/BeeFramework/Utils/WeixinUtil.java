/*
 * Converts a bitmap to JPEG bytes in memory and can recycle the bitmap once it is compressed.
 */
package com.braneza.BeeFramework.Utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeixinUtil {
    // JPEG bytes of the bitmap at the given quality
    public static byte[] bmpToByteArray(Bitmap bmp, int quality, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Recycling happens after compress has read the pixels; when needRecycle is true, the
        // caller must not draw bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
