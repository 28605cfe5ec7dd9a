/*
 * Base of the app's Robolectric tests. Before each test it resets the app's logging state, starts
 * a VideoWallDevice listening on TCP, and writes its loopback address and port into the login
 * preferences the app connects with. Activities are started through start(), which records them so
 * the teardown can destroy them before the device stops. The app talks to the device on background
 * threads, so until() alternates running the paused main looper with real sleeps while it polls a
 * condition.
 */
package com.lordetec.splicing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;

import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.LogcatHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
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
        // a device's shared storage is mounted; LogcatHelper keeps its log there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test is a fresh start of the app: no log switch, no log helper of an earlier run
        Config.mLog_STA = false;
        // LogcatHelper keeps its instance in a static field that outlives a test. Clearing it
        // through reflection makes the next screen build a new one against this test's storage
        // state.
        Field helper = LogcatHelper.class.getDeclaredField("INSTANCE");
        helper.setAccessible(true);
        helper.set(null, null);
        use(makeDevice());
    }

    /** Stops the device in use, starts this one and points the app's connection settings at it. */
    protected void use(VideoWallDevice d) throws Exception {
        if (device != null) {
            device.stop();
        }
        device = d;
        // Port 0 lets the device pick a free port, and the port it actually bound is the one
        // saved.
        int port = device.startTcp(0);
        // commit() writes at once, so an activity started right after this reads the new address.
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit()
                .putString(Config.CONNECT_IP, "127.0.0.1")
                .putString(Config.CONNECT_PORT, String.valueOf(port))
                .commit();
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void stopDevice() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the app itself
            }
        }
        // The device stops only after every recorded activity has been torn down.
        device.stop();
    }

    /** Runs the main looper and real time together until the condition holds (10 s at most). */
    protected void until(String what, BooleanSupplier condition) {
        // The deadline is checked before each pass, so even a condition that holds at once costs
        // one 20 ms pass. A timeout reports every command the device received.
        long end = System.currentTimeMillis() + 10000;
        do {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the device received " + device.received());
            }
            // Robolectric's main looper does not run by itself. Idling it for 20 ms of fake time
            // runs posted UI work and delayed messages, and the real sleep gives socket threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    /** Waits until the device has received exactly this command. */
    protected void untilSent(String command) {
        until(command, () -> device.received().contains(command));
    }

    /** The commands the device has received since it had received {@code mark} of them. */
    protected List<String> sentSince(int mark) {
        List<String> all = device.received();
        // mark is a count taken earlier from received().size(), so the result holds only the
        // commands that arrived after it.
        return all.subList(mark, all.size());
    }

    /** A drag that the app itself started, ending on the target at (x, y). */
    protected void drop(View target, float x, float y) {
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // The target sees the start, the drop at (x, y) and the end, in that order, as in a
            // real drag.
            target.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, true));
        }
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and idling then runs
        // whatever those posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Whether the activity has started the given screen since this was last asked. */
    protected boolean opened(Activity activity, Class<?> type) {
        Intent intent;
        // Each started intent is taken off the queue as it is checked, so a later call sees only
        // screens started after this one.
        while ((intent = next(activity)) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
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
