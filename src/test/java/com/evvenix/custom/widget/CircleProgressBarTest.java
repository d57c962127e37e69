/*
 * Draws a CircleProgressBar into a 100 by 100 bitmap under native graphics. It reads pixels on the
 * ring to check how much of the circle the progress arc covers, including when progress is above
 * the maximum.
 */
package com.evvenix.custom.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleProgressBarTest {

    /**
     * A fresh bitmap for each call, so the second draw cannot show pixels left by the first.
     */
    private static Bitmap draw(CircleProgressBar bar) {
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void arcCoversTheProgressShareClockwiseFromTheTop() {
        CircleProgressBar bar = new CircleProgressBar(RuntimeEnvironment.getApplication());
        bar.setStrokeWidth(10);
        bar.setCircleColor(Color.GREEN);
        bar.setProgressColor(Color.RED);
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        bar.setMax(4);
        // A progress of 1 against a maximum of 4 is a quarter, 90 degrees of arc.
        bar.setProgress(1);

        Bitmap drawn = draw(bar);
        // The ring has radius 45 around (50, 50): a quarter is red, from 12 to 3 o'clock.
        assertEquals(Color.RED, drawn.getPixel(82, 18));
        assertEquals(Color.GREEN, drawn.getPixel(82, 82));
        assertEquals(Color.GREEN, drawn.getPixel(5, 50));

        // Progress past the maximum is held at the maximum: the whole ring is red.
        bar.setProgress(10);
        drawn = draw(bar);
        assertEquals(Color.RED, drawn.getPixel(82, 82));
        assertEquals(Color.RED, drawn.getPixel(5, 50));
    }
}
