/*
 * Walks the settings hub's sub-screens (input and output channels, network and versions) against a
 * simulated device, checking what each shows and which commands it sends. fromHub opens the hub,
 * clicks a button and builds the activity from the intent that click produced. text and rowText
 * read labels, and rowText reads them from a freshly built row. Later tests put a scripted
 * loopback server between the app and the device by pointing the saved connection port at it, so
 * replies can be cut, joined or dropped. A silent device checks that screens left before any
 * answer stop sending queries.
 */
package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordetec.splicing.utils.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ch.ielse.view.SwitchView;

import videowall.VideoWallDevice;

public class SettingScreensTest extends AppTest {

    /** Opens a screen from the settings hub, as a user does. */
    private <T extends Activity> T fromHub(int button, Class<T> type) {
        SettingActivity hub = start(SettingActivity.class, null).get();
        click(hub, button);
        T screen = Robolectric.buildActivity(type, next(hub)).setup().get();
        return screen;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String rowText(ListView list, int position, int id) {
        // A null convert view makes the adapter build a new row from its current data, so the text
        // reflects a rename without waiting for the list to redraw.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void inputChannelShowsItsDetailsAndSendsChanges() {
        // Sets input 1's second gain, shown below as input_again, to 30 so that it differs from
        // the 50 of input_dgain.
        device.answer("{Iaudiogain:1,2,30}\r\n");
        ChannelSetting channels = fromHub(R.id.input_setting_btn, ChannelSetting.class);
        ListView list = channels.findViewById(R.id.channel_list);
        // The list fills from the device reply, so the test waits until all ten inputs appear.
        until("the input list", () -> list.getAdapter().getCount() == 10);
        assertEquals(string(R.string.input_setting), text(channels, R.id.channel_title));
        assertEquals("HDMI 1-1", rowText(list, 0, R.id.channel_name));

        list.performItemClick(null, 0, 0);
        untilSent("{Qinres:1}");
        until("the resolution", () -> text(channels, R.id.input_resolution).equals("1920 x 1080"));
        assertEquals("HDMI", text(channels, R.id.input_type));
        assertEquals("HDMI 1-1", text(channels, R.id.input_name_edit));
        assertEquals("50", text(channels, R.id.input_dgain));
        assertEquals("30", text(channels, R.id.input_again));
        assertEquals("V 1.0", text(channels, R.id.input_hw_version));
        assertEquals("V 1.2", text(channels, R.id.input_fpga_version));

        ((EditText) channels.findViewById(R.id.input_name_edit)).setText("Camera");
        channels.RenameInputChannel(null);
        // Input renames carry kind 3 and the 1-based input number; screens use kind 1 and outputs
        // kind 4 in the same command.
        untilSent("{Rename:3,1,Camera}");
        until("the new name", () -> rowText(list, 0, R.id.channel_name).equals("Camera"));

        SeekBar gain = channels.findViewById(R.id.input_dgain_seekbar);
        long now = SystemClock.uptimeMillis();
        // A touch at 70% of the bar's width moves progress past 50. The level is read back rather
        // than computed and must be sent as input 1's first gain.
        float x = gain.getWidth() * 0.7f, y = gain.getHeight() / 2f;
        gain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        gain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        int level = gain.getProgress();
        assertTrue(level > 50);
        untilSent("{Iaudiogain:1,1," + level + "}");
        // muting drops the bar to 0 and the switch stays on; unmuting brings the gain back
        SwitchView amute = channels.findViewById(R.id.input_amute);
        SeekBar again = channels.findViewById(R.id.input_again_seekbar);
        // Muting the second gain sends 1 and shows the bar at 0, and unmuting brings back 30. The
        // gain is muted again so the final property check sees both gains muted.
        amute.performClick();
        untilSent("{Iaudiomute:1,2,1}");
        assertTrue(amute.isOpened());
        assertEquals(0, again.getProgress());
        amute.performClick();
        untilSent("{Iaudiomute:1,2,0}");
        assertFalse(amute.isOpened());
        assertEquals(30, again.getProgress());
        amute.performClick();
        untilSent("{Iaudiomute:1,2,1}");
        SwitchView dmute = channels.findViewById(R.id.input_dmute);
        dmute.performClick();
        untilSent("{Iaudiomute:1,1,1}");
        assertTrue(dmute.isOpened());
        assertEquals(0, gain.getProgress());
        // While both mutes are set, the device's stored properties still hold the real gains,
        // level and 30, so muting is kept apart from the gain values.
        assertTrue(device.answer("{Qinprop}").contains("\"Name\":\"Camera\",\"Audio\":{\"Mode\":0,\"Dmute\":1,\"Dgain\":" + level + ",\"Amute\":1,\"Again\":30}"));

        // The first back press leaves the details and shows the list again; only the second one
        // finishes the activity.
        channels.ChannelBackBtn(null);
        assertEquals(View.VISIBLE, list.getVisibility());
        channels.ChannelBackBtn(null);
        assertTrue(channels.isFinishing());
    }

    @Test
    public void emptyNameSendsNothingAndTheScreenKeepsWorking() {
        ChannelSetting channels = fromHub(R.id.input_setting_btn, ChannelSetting.class);
        ListView list = channels.findViewById(R.id.channel_list);
        until("the input list", () -> list.getAdapter().getCount() == 10);
        list.performItemClick(null, 1, 0);
        ((EditText) channels.findViewById(R.id.input_name_edit)).setText("");
        // An empty name must send nothing. The 500 ms idle lets any such send happen, and the
        // later check that no command contains null catches it.
        channels.RenameInputChannel(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) channels.findViewById(R.id.input_name_edit)).setText("Deck");
        channels.RenameInputChannel(null);
        // Row 1 is input 2, so the rename carries number 2.
        untilSent("{Rename:3,2,Deck}");
        until("the new name", () -> rowText(list, 1, R.id.channel_name).equals("Deck"));
        assertFalse(device.received().stream().anyMatch(c -> c.contains("null")));
    }

    @Test
    public void outputChannelSwitchesVideoModeAndMutes() {
        ChannelSetting channels = fromHub(R.id.output_setting_btn, ChannelSetting.class);
        ListView list = channels.findViewById(R.id.channel_list);
        until("the output list", () -> list.getAdapter().getCount() == 4);
        assertEquals(string(R.string.output_setting), text(channels, R.id.channel_title));
        list.performItemClick(null, 1, 0);
        Spinner mode = channels.findViewById(R.id.output_type_choose);
        // Output 2 starts in video mode 1, in which the audio section is shown.
        assertEquals(1, mode.getSelectedItemPosition());
        assertEquals(View.VISIBLE, channels.findViewById(R.id.output_audio).getVisibility());
        assertEquals("V 1.1", text(channels, R.id.output_mcu_version));

        // One pass lets the spinner's first selection callback run before the change to 0, so the
        // two are not handled together.
        until("the spinner's own first selection", () -> true);
        mode.setSelection(0);
        untilSent("{Ovideomode:2,0}");
        // Video mode 0 hides the audio section.
        until("the audio section to hide", () -> channels.findViewById(R.id.output_audio).getVisibility() == View.GONE);
        ((SwitchView) channels.findViewById(R.id.output_dmute)).performClick();
        untilSent("{Oaudiomute:2,1,1}");

        ((EditText) channels.findViewById(R.id.output_name_edit)).setText("Left");
        // Output renames go through the same RenameInputChannel handler but send kind 4.
        channels.RenameInputChannel(null);
        untilSent("{Rename:4,2,Left}");
        until("the new name", () -> rowText(list, 1, R.id.channel_name).equals("Left"));
        assertTrue(device.answer("{Qoutprop}").contains("\"Index\":2,\"Sid\":1,\"Type\":1,\"Signal\":1,\"VideoMode\":0,\"Name\":\"Left\""));
    }

    @Test
    public void networkShowsChangesAndResetsTheDeviceSettings() {
        NetWorkSetting net = fromHub(R.id.network_setting_btn, NetWorkSetting.class);
        until("the network values", () -> text(net, R.id.network_ip).equals("127.0.0.1"));
        // The port shown matches the one saved for login.
        String port = app.getSharedPreferences(Config.LOGIN_PREF, 0).getString(Config.CONNECT_PORT, "");
        assertEquals(port, text(net, R.id.network_port));
        assertEquals("255.0.0.0", text(net, R.id.network_mask));

        ((EditText) net.findViewById(R.id.network_ip)).setText("127.0.0.7");
        // Reset drops the edited address and shows the device's address again.
        net.resetDevicesNetWork(null);
        assertEquals("127.0.0.1", text(net, R.id.network_ip));

        ((EditText) net.findViewById(R.id.network_ip)).setText("127.0.0.7");
        ((EditText) net.findViewById(R.id.network_port)).setText("");
        net.setDevicesNetWork(null);
        assertEquals(string(R.string.enter_ip_port), toast());
        ((EditText) net.findViewById(R.id.network_port)).setText(port);
        net.setDevicesNetWork(null);
        untilSent("{Setnet:127.0.0.7,02:00:00:00:00:01,255.0.0.0,127.0.0.1," + port + "}");
        until("the login screen", () -> opened(net, LoginActivity.class));
        assertTrue(net.isFinishing());
        assertTrue(device.answer("{Qnet}").contains("\"ip\":\"127.0.0.7\""));
    }

    @Test
    public void networkSendsAChangedMacAlone() {
        NetWorkSetting net = fromHub(R.id.network_setting_btn, NetWorkSetting.class);
        until("the network values", () -> text(net, R.id.network_ip).equals("127.0.0.1"));
        ((EditText) net.findViewById(R.id.network_mac)).setText("02:00:00:00:00:02");
        // Only the MAC is edited here, and the device still takes it, so a MAC change is sent even
        // with the address unchanged.
        net.setDevicesNetWork(null);
        until("the login screen", () -> opened(net, LoginActivity.class));
        assertTrue(device.answer("{Qnet}").contains("\"mac\":\"02:00:00:00:00:02\""));
    }

    /** Opens the screen on a device that never answers, leaves it, and waits 10 s. */
    private <T extends Activity> void stopsAskingOnceLeft(int button, Class<T> type, String query) {
        SettingActivity hub = start(SettingActivity.class, null).get();
        click(hub, button);
        ActivityController<T> screen = Robolectric.buildActivity(type, next(hub)).setup();
        untilSent(query);
        // The screen is destroyed before any answer arrives. Commands from mark onward must stay
        // empty through 40 steps of 250 ms, 10 s in all, and the class name labels a failure.
        screen.pause().stop().destroy();
        int mark = device.received().size();
        for (int i = 0; i < 40; i++) {
            until("a moment", () -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals(type.getSimpleName(), List.of(), sentSince(mark));
    }

    @Test
    public void screensLeftBeforeTheDeviceAnswersStopAsking() throws Exception {
        use(new VideoWallDevice(new int[]{1}, new int[]{1}, 1, 1) {
            @Override
            public synchronized String answer(String line) {
                // super.answer still records the line, so the test can wait for it, while the
                // empty reply leaves every query unanswered.
                super.answer(line);
                return "";
            }
        });
        stopsAskingOnceLeft(R.id.input_setting_btn, ChannelSetting.class, "{Qinprop}");
        stopsAskingOnceLeft(R.id.version_btn, QueryVersion.class, "{Qver}");
        stopsAskingOnceLeft(R.id.network_setting_btn, NetWorkSetting.class, "{Qnet}");
    }

    private interface Script {
        void run(ServerSocket server) throws Exception;
    }

    /** Points the app at a server in front of the device, whose connections the script handles. */
    private void scripted(Script script) throws Exception {
        // Port 0 picks a free port, binding to loopback keeps the server local, and 50 is the
        // accept backlog.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                script.run(server);
            } catch (Exception closed) {
                // the app or the test is done with it
            }
        });
        // As a daemon, the thread cannot keep the JVM alive while the script blocks in accept or
        // readLine.
        thread.setDaemon(true);
        thread.start();
        // commit stores the port before the screen under test opens, so its connection goes to
        // this server; scripted must therefore run before fromHub.
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit().putString(Config.CONNECT_PORT, String.valueOf(server.getLocalPort())).commit();
    }

    private String answer(BufferedReader in) throws Exception {
        // readLine strips the line ending, so CRLF is added back before the device parses the
        // command, and the device's reply is returned for the script to write.
        return device.answer(in.readLine() + "\r\n");
    }

    private BufferedReader lines(Socket socket) throws Exception {
        return new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    @Test
    public void aConnectionTheDeviceDropsIsMadeAgainAndRead() throws Exception {
        scripted(server -> {
            // The first connection is closed at once, so the version list can fill only if the app
            // connects again and reads replies from the second one.
            server.accept().close();
            Socket socket = server.accept();
            BufferedReader in = lines(socket);
            while (true) {
                socket.getOutputStream().write(answer(in).getBytes());
            }
        });
        QueryVersion versions = fromHub(R.id.version_btn, QueryVersion.class);
        ListView inputs = versions.findViewById(R.id.incard_list);
        until("the versions", () -> inputs.getAdapter().getCount() == 10);
    }

    @Test
    public void repliesCutOrJoinedOnTheWayAreEachReadOnce() throws Exception {
        // one input and one output keep two answers small enough for one read
        use(new VideoWallDevice(new int[]{1}, new int[]{1}, 1, 1));
        AtomicBoolean joined = new AtomicBoolean();
        scripted(server -> {
            Socket socket = server.accept();
            BufferedReader in = lines(socket);
            OutputStream out = socket.getOutputStream();
            String first = answer(in);
            // The first reply is split just after the word success and the rest follows 300 ms
            // later, so the app gets one reply in two reads.
            int cut = first.indexOf("success") + "success".length();
            out.write(first.substring(0, cut).getBytes());
            out.flush();
            Thread.sleep(300);
            out.write(first.substring(cut).getBytes());
            // The replies to both refresh clicks are read first and written together, so one read
            // can hold two replies.
            out.write((answer(in) + answer(in)).getBytes());
            joined.set(true);
            // Waiting for one more line keeps the socket open instead of ending the script.
            in.readLine();
        });
        QueryVersion versions = fromHub(R.id.version_btn, QueryVersion.class);
        ListView inputs = versions.findViewById(R.id.incard_list);
        ListView ctrl = versions.findViewById(R.id.ctrl_list);
        until("the versions", () -> inputs.getAdapter().getCount() > 0);
        // A single Qver shows that the split reply did not make the app ask again.
        assertEquals(List.of("{Qver}"), device.received());
        click(versions, R.id.renovate);
        click(versions, R.id.renovate);
        until("two answers in one go", joined::get);
        // The extra rounds give a reply parsed twice time to show; with one input and one output,
        // each list must still hold exactly one entry.
        for (int i = 0; i < 25; i++) {
            until("a moment", () -> true);
        }
        assertEquals(1, inputs.getAdapter().getCount());
        assertEquals(1, ctrl.getAdapter().getCount());
    }

    @Test
    public void versionsListTheAppAndEveryCardAndRefresh() {
        QueryVersion versions = fromHub(R.id.version_btn, QueryVersion.class);
        ListView inputs = versions.findViewById(R.id.incard_list);
        until("the versions", () -> inputs.getAdapter().getCount() == 10);
        ListView soft = versions.findViewById(R.id.soft_version);
        assertEquals("V1.0", rowText(soft, 0, R.id.hw_version_text));
        ListView ctrl = versions.findViewById(R.id.ctrl_list);
        assertEquals(string(R.string.control_card), rowText(ctrl, 0, R.id.components_name));
        assertEquals("FPGA V1.2", rowText(ctrl, 0, R.id.fpga_version_text));
        // Input cards are named by their 1-based number, so row 9 is card 10.
        assertEquals(string(R.string.input_card) + " 10", rowText(inputs, 9, R.id.components_name));
        ListView outputs = versions.findViewById(R.id.outcard_list);
        assertEquals(4, outputs.getAdapter().getCount());
        assertEquals("MCU V1.1", rowText(outputs, 3, R.id.mcu_version_text));

        int mark = device.received().size();
        click(versions, R.id.renovate);
        // Counting from mark keeps the first Qver from being taken as the refresh.
        until("a new query", () -> sentSince(mark).contains("{Qver}"));
        click(versions, R.id.back);
        assertTrue(versions.isFinishing());
    }
}
