/*
 * Decodes an image file in two passes so that neither side exceeds 1000 pixels: first it reads
 * only the bounds, then it decodes with a power-of-two sample size.
 */
package com.evvenix.support.lib.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SampledBitmapDecoder {

    /**
     * Options属性：
     * inSampleSize：缩放比例，在实际读取中根据计算值进行取整
     * inJustDecodeBounds:如果将这个值设为true，那么在解码的时候将不会返回bitmap,只会返回这个bitmap的尺寸。这个属性对于那些我们仅仅只是想要知道图片尺寸的程序来说是非常有用的，
     * 这样避免了分配内存去创建bitmap
     */

    public static Bitmap decodeSampled(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int scale = 0;
        // For example, a 4000 by 3000 image stops at scale 2 because 4000 >> 2 is 1000. That gives
        // inSampleSize 4 and about 1000 by 750.
        while ((options.outWidth >> scale > 1000 || options.outHeight >> scale > 1000)) {
            scale++;
        }
        in = new BufferedInputStream(new FileInputStream(new File(path)));
        options.inSampleSize = (int) Math.pow(2.0, scale);
        options.inJustDecodeBounds = false;
        Bitmap ret = BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (IOException ignored) {
        }
        return ret;
    }
}
