/*
 * Checks that CrashHandler, once initialised, becomes the default uncaught-exception handler. It
 * must write a crash log for an exception thrown on another thread and then hand the exception to
 * the handler that was default before it. setUp installs a recording handler as that previous
 * default, and tearDown restores whatever handler was there before the test.
 */
package com.aldatro.bus.sns.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The default handler before the test, put back in tearDown so later tests keep it.
     */
    private Thread.UncaughtExceptionHandler before;
    /**
     * Throwables handed on by the CrashHandler; exactly one is expected.
     */
    private final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void setUp() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        // the platform's handler, which would end the process
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** As GameApplication does in a debuggable build: a crash on any thread leaves a log, then goes on. */
    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLogAndPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Init runs after setUp's recording handler is installed, so that is the handler the crash
        // must be passed on to.
        CrashHandler.getInstance().init(app.getApplicationContext());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("feed parse failed");
        }, "feed-loader");
        worker.start();
        // join returns once the thread has ended, which is after the uncaught handler has run on
        // it, so the log exists before it is read.
        worker.join();

        File[] logs = new File(app.getExternalFilesDir(null), "crash").listFiles();
        assertNotNull(logs);
        // Exactly one file: a single crash must leave a single log.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("thread=feed-loader"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: feed parse failed"));
        // The test class name appears through the stack frame of the lambda that threw.
        assertTrue(log, log.contains("CrashHandlerTest"));
        assertEquals(1, passedOn.size());
        assertEquals("feed parse failed", passedOn.get(0).getMessage());
    }
}
