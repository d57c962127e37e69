/*
 * Renders a CircleImageView with a 6 px blue border into a 100 by 100 bitmap under native
 * graphics, so real pixels can be read. It checks that the ring, the cropped image inside the ring
 * and the transparent corners land where expected.
 */
package com.evvenix.custom.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evvenix.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleImageViewTest {

    @Test
    public void drawsBorderRingAroundTheCircle() {
        CircleImageView view = new CircleImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.civ_border_width, "6px")
                        .addAttribute(R.attr.civ_border_color, "#ff0000ff")
                        .build());
        // A 30 by 60 image is narrower than the square view, so cropping must scale it up to fill
        // the circle's width.
        Bitmap image = Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        view.setImageBitmap(image);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        // (50, 2) and (97, 50) lie within the 6 px ring at the top and right edges of the circle
        // of radius 50.
        assertEquals(Color.BLUE, drawn.getPixel(50, 2));
        assertEquals(Color.BLUE, drawn.getPixel(97, 50));
        // The narrow image is centre-cropped: it fills the circle's full width inside the ring.
        assertEquals(Color.GREEN, drawn.getPixel(10, 50));
        assertEquals(Color.GREEN, drawn.getPixel(50, 50));
        // (4, 4) is about 65 px from the centre (50, 50), outside the circle, so nothing is drawn
        // there.
        assertEquals(0, Color.alpha(drawn.getPixel(4, 4)));
    }
}
