package com.norrera.storysaver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

import storyservice.StoryService;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Serves the sample accounts on a free localhost port and points the app's API setting at it. */
public class StoryServiceRule extends ExternalResource {
    /**
     * Resolves against the working directory, so tests must run where stubs/ is a subfolder.
     */
    public static final File ACCOUNTS = new File("stubs/story-service/accounts");
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = StoryService.start(0, ACCOUNTS);
        // The trailing slash lets callers append paths such as media/alice/clip.mp4.
        System.setProperty("storysaver.api", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @Override
    protected void after() {
        server.stop(0);
        // Cleared so a later test cannot reach this stopped server's port.
        System.clearProperty("storysaver.api");
    }

    /** Runs the main thread's tasks until done holds, while the app's background tasks finish. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 10 s; each pass first runs posted main-thread tasks.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
