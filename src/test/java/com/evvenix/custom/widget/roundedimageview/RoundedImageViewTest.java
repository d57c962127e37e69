/*
 * Draws a RoundedImageView with a 20 px corner radius into a 100 by 80 bitmap under native
 * graphics. It reads pixels to check that the corners are cut to transparent while the edge
 * midpoints and the centre keep the image.
 */
package com.evvenix.custom.widget.roundedimageview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

    @Test
    public void cutsTheImageToRoundedCorners() {
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.riv_corner_radius, "20px").build());
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // FIT_XY stretches the 10 by 10 image over the whole 100 by 80 view, so any transparent
        // pixel comes from the rounding alone.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageBitmap(image);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 80);

        Bitmap drawn = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));

        // (1, 1) is about 27 px from its corner arc's centre (20, 20), and (98, 78) is about 25 px
        // from (80, 60), so both lie outside the 20 px arcs.
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
        assertEquals(0, Color.alpha(drawn.getPixel(98, 78)));
        // Edge midpoints such as (50, 0) and (0, 40) lie between the corners and stay green.
        assertEquals(Color.GREEN, drawn.getPixel(50, 0));
        assertEquals(Color.GREEN, drawn.getPixel(0, 40));
        assertEquals(Color.GREEN, drawn.getPixel(50, 40));
    }
}
