package com.solvetia.ai.iplay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stub server as the app's network, and waiting for the app's threads. */
public final class TestSupport {

    /** The programmes of the stub's "sport" EPG (stubs/data/live.json), which the sports channels show. */
    public static final java.util.List<String> SPORT_PROGRAMMES = java.util.Arrays.asList("Classic Matches", "Sports Desk",
            "Football Live", "Tennis", "Basketball", "Match of the Day", "Sports Night");

    private TestSupport() {
    }

    /** Starts the stub server on stubs/data and points this JVM's plain HTTP at it. */
    public static StubServer startServer() throws IOException {
        return startServer(new File("stubs/data"));
    }

    public static StubServer startServer(File data) throws IOException {
        StubServer server = new StubServer(data);
        server.start();
        server.useAsProxy();
        return server;
    }

    /** The app's data as its start leaves it: the first server host, the settings and the tables. */
    public static void initApp() {
        com.lanvelor.jni.AIConfig.INIT_HOST = com.lanvelor.jni.AIConfig.DOMAIN[0];
        MyApplication.getInstance().initData();
    }

    /**
     * The state a login leaves behind the subscription check (the account, of svctype), with the
     * live tables filled as LiveIndexActivity fills them from the stub server.
     */
    public static void loadChannels(int svctype) {
        initApp();
        MyApplication.getInstance().setUserInfo(new com.google.gson.Gson().fromJson("{\"username\":\"viewer\",\"pwd\":\"secret\","
                + "\"vdays\":30,\"unbind_enable\":1,\"svctype\":" + svctype + "}", com.lanvelor.model.UserInfo.class));
        org.robolectric.Robolectric.buildActivity(com.solvetia.ai.iplay.activity.LiveIndexActivity.class).setup();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(app).getNextStartedActivity() != null);
    }

    /** Presses a control as a user can: only when it is shown with a size. */
    public static void click(android.view.View control) {
        org.junit.Assert.assertTrue("not shown", control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
    }

    /** Presses a key of the remote in the window of the given view, as the device sends it (focus moves, touch mode ends). */
    public static void key(android.view.View window, int keyCode) {
        if (!window.hasWindowFocus()) {
            window.getViewRootImpl().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            long now = android.os.SystemClock.uptimeMillis();
            window.getViewRootImpl().dispatchInputEvent(new android.view.KeyEvent(now, now, action, keyCode, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A private field of the app's object, where a screen keeps what it shows no other way. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            return (T) declared(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a private field of the app's object, for a state that a user's earlier step leaves. */
    public static void setField(Object target, String name, Object value) {
        try {
            declared(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field declared(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Lets the app's clock run for the given time (main looper and background threads). */
    public static void idleFor(Duration time) {
        for (long left = time.toMillis(); left > 0; left -= 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, left)));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper (and lets the background threads run) until done holds, at most 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 20);
    }

    /** As idleUntil, for at most the given seconds (the app's java.util.Timer runs on real time). */
    public static void idleUntil(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
