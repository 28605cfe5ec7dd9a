package com.lordetec.splicing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lordetec.splicing.utils.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import videowall.VideoWallDevice;

/** Starts the device stand-in on a free loopback port and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected VideoWallDevice device;

    /** Ten inputs (more than the eight previews) and four outputs on a 2x2 wall. */
    protected VideoWallDevice makeDevice() {
        return new VideoWallDevice(new int[]{1, 1, 2, 3, 4, 5, 6, 1, 1, 1}, new int[]{1, 1, 1, 1}, 2, 2);
    }

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Config.mLog_STA = false;
        device = makeDevice();
        int port = device.startTcp(0);
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit()
                .putString(Config.CONNECT_IP, "127.0.0.1")
                .putString(Config.CONNECT_PORT, String.valueOf(port))
                .commit();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    /** Runs the main looper and real time together until the condition holds (10 s at most). */
    protected void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the device has received a command that starts with the given text. */
    protected void untilDeviceGot(String prefix) {
        until(prefix, () -> device.received().stream().anyMatch(c -> c.startsWith(prefix)));
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    protected Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
