/*
 * Blurs a bitmap with repeated box blurs run on a flat ARGB pixel array. Each pass reads rows and
 * writes its output transposed, so two passes in a row blur along both axes and restore the
 * original layout. blurBitmap alternates two int arrays between passes and copies the final pixels
 * into a new ARGB_8888 bitmap, leaving the input untouched. The radii and the iteration count are
 * shared statics.
 */
package com.evvenix.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FastBlur {

    private static float hRadius = 10;

    private static float vRadius = 10;

    private static int iterations = 7;

    /**
     * 图像处理
     */
    public static Drawable blurBitmap(Bitmap bmp) {
        // Both arrays hold width × height pixels; each pass reads one and writes the other.
        int[] pix_H = new int[bmp.getWidth() * bmp.getHeight()];
        int[] pix_W = new int[bmp.getWidth() * bmp.getHeight()];

        Bitmap tmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
                Bitmap.Config.ARGB_8888);

        bmp.getPixels(pix_H, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                bmp.getHeight());

        // Each iteration blurs rows with radius 10 and then, on the transposed data, columns;
        // seven iterations give 14 box passes.
        for (int i = 0; i < iterations; i++) {
            blurHorizontal(pix_H, pix_W, bmp.getWidth(), bmp.getHeight(),
                    hRadius);
            blurHorizontal(pix_W, pix_H, bmp.getHeight(), bmp.getWidth(),
                    vRadius);
        }

        // With a radius of 10.0 the fractional part is 0, so these two calls copy pixels unchanged
        // apart from transposing. The second transpose restores row order for setPixels.
        blurVertical(pix_H, pix_W, bmp.getWidth(), bmp.getHeight(), hRadius);

        blurVertical(pix_W, pix_H, bmp.getHeight(), bmp.getWidth(), vRadius);

        tmp.setPixels(pix_H, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                bmp.getHeight());

        return new BitmapDrawable(tmp);
    }

    public static void blurHorizontal(int[] pixIn, int[] pixOut, int width, int height,
                                      float hRadius) {
        // The float radius is truncated, so 10.7 gives a 21-pixel window.
        int radius = (int) hRadius;
        int widthMinus1 = width - 1;
        int sumA, sumR, sumG, sumB;
        int p1, p2;

        // Lookup table turning a channel sum into its window average. For radius 10 the window is
        // 21 pixels and the table has 5376 entries, so the largest sum, 255 × 21 = 5355, fits.
        int[] precalculatedA = new int[256 * (radius * 2 + 1)];

        for (int i = 0; i < precalculatedA.length; i++) {
            precalculatedA[i] = i / (radius * 2 + 1);
        }

        int position = 0;

        for (int y = 0; y < height; y++) {
            sumA = sumR = sumG = sumB = 0;
            // Seeds the window for x = 0. Indices off the left edge clamp to pixel 0, so the edge
            // pixel is counted radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = pixIn[position + clamp(i, 0, width - 1)];
                sumA += (p >> 24) & 0xff;
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }

            int dstPos = y;
            for (int x = 0; x < width; x++) {
                // Written at x * height + y, which transposes the image.
                pixOut[dstPos] = (precalculatedA[sumA] << 24)
                        | (precalculatedA[sumR] << 16) | (precalculatedA[sumG] << 8)
                        | precalculatedA[sumB];

                // Slides the window one step right by adding pixel x + radius + 1 and dropping x -
                // radius. Both indices are clamped to the row, so the edge pixels keep repeating.
                int i1 = x + radius + 1;
                if (i1 > widthMinus1) {
                    i1 = widthMinus1;
                }
                int i2 = x - radius;
                if (i2 < 0) {
                    i2 = 0;
                }
                p1 = pixIn[position + i1];
                p2 = pixIn[position + i2];

                // Alpha is shifted unsigned to avoid sign extension. For the other channels the
                // masked difference is an exact multiple of the shift, so an arithmetic shift
                // keeps its sign.
                sumA += ((p1 & 0xFF000000) >>> 24) - ((p2 & 0xFF000000) >>> 24);
                sumR += (((p1 & 0xFF0000) - (p2 & 0xFF0000)) >> 16);
                sumG += (((p1 & 0xFF00) - (p2 & 0xFF00)) >> 8);
                sumB += ((p1 & 0xFF) - (p2 & 0xFF));

                dstPos += height;
            }
            position += width;
        }
    }

    public static void blurVertical(int[] pixIn, int[] pixOut, int width, int height,
                                    float vRadius) {
        int j;
        int a, r, g, b;

        // Only the fractional part f of the radius is used: each interior pixel becomes (center +
        // f × (left + right)) / (1 + 2f). With f = 0.5 and values 50, 100 and 150, that is (100 +
        // 100) × 0.5 = 100.
        float divide = 1.0f / (1.0f + (vRadius - (int) vRadius) * 2);

        int yi = 0;
        int position = 0;
        for (int y = 0; y < height; y++) {
            // The first and last pixel of each row are copied unchanged, and the output is
            // transposed as in blurHorizontal.
            pixOut[y] = pixIn[position];
            yi = y + height;
            for (int x = 1; x < width - 1; x++) {
                j = position + x;
                int left = pixIn[j - 1];
                int center = pixIn[j];
                int right = pixIn[j + 1];

                a = (int) ((((left >> 24) & 0xff) + ((right >> 24) & 0xff)) * (vRadius - (int) vRadius))
                        + ((center >> 24) & 0xff);
                a = (int) (a * divide);

                r = (int) ((((left >> 16) & 0xff) + ((right >> 16) & 0xff)) * (vRadius - (int) vRadius))
                        + ((center >> 16) & 0xff);
                r = (int) (r * divide);

                g = (int) ((((left >> 8) & 0xff) + ((right >> 8) & 0xff)) * (vRadius - (int) vRadius))
                        + ((center >> 8) & 0xff);
                g = (int) (g * divide);

                b = (int) (((right & 0xff) + (left & 0xff)) * (vRadius - (int) vRadius))
                        + (center & 0xff);
                b = (int) (b * divide);
                pixOut[yi] = (a << 24) | (r << 16) | (g << 8) | b;
                yi += height;
            }
            pixOut[yi] = pixIn[position + width - 1];
            position += width;
        }
    }

    /**
     * Returns x bounded to the range a..b.
     */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
}
