/*
 * Writes a 100 x 400 PNG, red on top and blue below, points a 200 x 200 ScaleImageView at it and
 * checks the drawn pixels. setUp measures and lays out the view before any image is set, and the
 * load listener stores the bitmap in a field. showAndDraw waits for that field by idling the main
 * looper, then draws the view into a fresh bitmap.
 */
package com.evvenix.custom.widget.zoomimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleImageViewTest {
    private ScaleImageView view;
    private File tallImage;
    private Bitmap loaded;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 100 x 400: the top half red, the bottom half blue.
        Bitmap image = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.RED);
        for (int y = 200; y < 400; y++) {
            for (int x = 0; x < 100; x++) {
                image.setPixel(x, y, Color.BLUE);
            }
        }
        // The PNG goes to the app cache directory, so setImagePath gets a real file path.
        tallImage = new File(app.getCacheDir(), "tall.png");
        try (FileOutputStream out = new FileOutputStream(tallImage)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        view = new ScaleImageView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        view.setOnBitmapLoadedListener(new ScaleImageView.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap b) {
                loaded = b;
            }
        });
    }

    private Bitmap showAndDraw() throws InterruptedException {
        // The loop idles the looper and sleeps 10 ms up to 200 times, about two seconds in all,
        // until the listener has set loaded.
        for (int i = 0; i < 200 && loaded == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the bitmap was loaded", loaded);
        // The canvas matches the laid-out view size, so pixel (x, y) here is view pixel (x, y).
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    @Test
    public void scaleAskedBeforeLoadIsAppliedWithinBounds() throws Exception {
        view.setImagePath(tallImage.getAbsolutePath());
        // Width-fitting scale centred on the top-left corner: kept inside the bounds, so the
        // image's top fills the whole view.
        view.setScaleAndCenter(2f, new PointF(0, 0));

        Bitmap drawn = showAndDraw();
        // Both corners are red because at scale 2 the 100-pixel width spans all 200 view pixels,
        // and the 200 red rows become 400 pixels, more than the view's height.
        assertEquals(Color.RED, drawn.getPixel(1, 1));
        assertEquals(Color.RED, drawn.getPixel(198, 198));
    }

    @Test
    public void imageIsShownWholeAndCentredByDefault() throws Exception {
        view.setImagePath(tallImage.getAbsolutePath());

        Bitmap drawn = showAndDraw();
        // Scaled to 50 x 200 in the middle of the 200 x 200 view.
        assertEquals(0, Color.alpha(drawn.getPixel(20, 100)));
        // At the fitting scale of 0.5, image row 100 (red) lands at view y 50 and row 300 (blue)
        // at view y 150.
        assertEquals(Color.RED, drawn.getPixel(100, 50));
        assertEquals(Color.BLUE, drawn.getPixel(100, 150));
    }
}
