package com.aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.activity.MainActivity;
import com.aldatro.activity.SplashActivity;
import com.aldatro.bus.sns.ui.fragment.HomeFragmentNew;
import com.evvenix.evvenix_find_center.ui.FindCenterFragment;
import com.evvenix.support.component.volley.ApiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

/**
 * The start, as the manifest gives it: GameApplication, then the launcher (SplashActivity), which
 * hands over to MainActivity, against the API stand-in at the test environment's address
 * (http://127.0.0.1:8765/, from assets/config/appConfig.json). The README's start command runs
 * {@link #theLauncherReachesTheHomeFeed}, which prints the screen reached and saves a PNG of it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(8765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Splash → (no splash ad cached: the remote-config delay) → main screen with the home feed. */
    private MainActivity start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash screen handed over", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue("home feed loaded", ApiTestSupport.await(() -> feedRows(main) > 0));
        return main;
    }

    private static int feedRows(MainActivity main) {
        List<RecyclerView> lists = new ArrayList<>();
        collect(main.getWindow().getDecorView(), RecyclerView.class, lists);
        int rows = 0;
        for (RecyclerView list : lists) {
            if (list.isShown() && list.getAdapter() != null) {
                rows = Math.max(rows, list.getAdapter().getItemCount());
            }
        }
        return rows;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /** The start command: prints the screen the launcher reaches and saves it as target/start-screen.png. */
    @Test
    public void theLauncherReachesTheHomeFeed() throws Exception {
        MainActivity main = start();
        assertTrue(shown(main) instanceof HomeFragmentNew);

        View root = main.getWindow().getDecorView();
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        StringBuilder screen = new StringBuilder("Screen reached: ").append(main.getClass().getName()).append('\n');
        for (TextView text : texts) {
            if (text.isShown() && text.getText().length() > 0) {
                screen.append("  ").append(text.getText()).append('\n');
            }
        }
        System.out.println(screen);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("../start-screen.png").getCanonicalFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    /** The tabs switch to the find centre and back home; back twice exits (the first only warns). */
    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = start();

        main.findViewById(R.id.select1).performClick();
        idle();
        assertTrue(shown(main) instanceof FindCenterFragment);
        main.findViewById(R.id.select0).performClick();
        idle();
        assertTrue(shown(main) instanceof HomeFragmentNew);

        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            main.onBackPressed();
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }
}
