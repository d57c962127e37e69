/*
 * Drives the image loader end to end under Robolectric with native graphics, so bitmaps really
 * decode, compress and draw. Each test starts a load through the loader singleton with a
 * RecordingCallback, then calls waitFor, which pumps the main looper until the callback reports
 * done. One test decodes a local PNG with rounded options and checks pixels of both the delivered
 * bitmap and the circle view drawn onto a canvas. The other points at a port nothing listens on
 * and expects the failure callback.
 */
package com.evvenix.glide.wrapper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.AppConstants;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.glide.wrapper.core.assist.ImageLoadException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /** Records what the loader reports for one load. */
    static class RecordingCallback implements ImageLoadCallback {
        boolean started;
        Bitmap loaded;
        View loadedView;
        ImageLoadException failure;
        /**
         * Set by both the success and the failure callback, so waitFor can stop on either outcome.
         */
        boolean done;

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            started = true;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            loaded = loadedImage;
            loadedView = view;
            done = true;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, ImageLoadException failReason) {
            failure = failReason;
            done = true;
        }
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about five seconds in all. It idles the main
     * looper on each pass because the loader's callbacks are delivered there and run only when
     * that looper is idled.
     */
    private static void waitFor(RecordingCallback callback) throws InterruptedException {
        for (int i = 0; i < 200 && !callback.done; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs anything posted after the final check; a load that is still not done
        // then fails the test instead of returning quietly.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the load finished", callback.done);
    }

    /**
     * Measures and lays the view out at exactly 100 by 100, so it has a non-zero size before the
     * load starts and later fills the whole 100 by 100 test bitmap when drawn.
     */
    private static CircleImageView sizedView(Application app) {
        CircleImageView view = new CircleImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        return view;
    }

    @Test
    public void loadsLocalFileRoundedIntoCircleView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // The 40 by 40 red bitmap is written as lossless PNG, so the loader reads back exact red
        // pixels and the colour checks below can compare for equality.
        File file = new File(app.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CircleImageView view = sizedView(app);
        RecordingCallback callback = new RecordingCallback();

        ImageLoader.getInstance().loadImageWithCallback(app, file.getAbsolutePath(), view,
                AppConstants.getRoundedMediumOptions(app), callback);
        // Checked as soon as the call returns, so the started callback must fire before
        // loadImageWithCallback returns, not on a later looper pass.
        assertTrue(callback.started);
        waitFor(callback);

        assertNull(callback.failure);
        assertSame(view, callback.loadedView);
        Bitmap loaded = callback.loaded;
        assertNotNull(loaded);
        // The rounded corners effect: the corner is cut away, the middle of an edge is not.
        assertEquals(0, Color.alpha(loaded.getPixel(0, 0)));
        assertEquals(Color.RED, loaded.getPixel(loaded.getWidth() / 2, 0));

        // The circle view draws the loaded image as a circle: the view's corner stays empty.
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // In the 100 by 100 drawing the circle is centred at (50,50) with radius 50. (50,3) lies
        // 47 from the centre and stays red, while (5,5) lies about 64 away, outside the circle,
        // and stays transparent.
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertEquals(Color.RED, drawn.getPixel(50, 3));
        assertEquals(0, Color.alpha(drawn.getPixel(5, 5)));
    }

    @Test
    public void badUrlReachesFailureCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding port 0 gets a free port from the system; closing the socket at once leaves that
        // port with no listener, so the request below cannot connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        CircleImageView view = sizedView(app);
        RecordingCallback callback = new RecordingCallback();

        ImageLoader.getInstance().loadImageWithCallback(app, "http://127.0.0.1:" + closedPort + "/none.png", view,
                AppConstants.getDefaultOptions(app), callback);
        waitFor(callback);

        // Only the failure path may have run: no bitmap was delivered and a reason was given.
        assertNull(callback.loaded);
        assertNotNull(callback.failure);
    }
}
