package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.Log;

import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.JsonFormatUtil;
import com.lordetec.splicing.utils.TcpClient;
import com.valletor.videolist.utils.LogUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class HelpersTest extends AppTest {

    @Test
    public void tcpClientPassesEachLineToItsListenerUntilStopped() throws Exception {
        // Lines arrive on the client's own thread, so they are collected in a thread-safe list.
        List<String> lines = new CopyOnWriteArrayList<>();
        TcpClient client = new TcpClient(app, lines::add);
        Thread running = new Thread(client::run);
        running.start();
        // The client may not be connected when the first command goes out, so {Qver} is sent again
        // on every pass until the device has recorded something. Two lines are then expected: the
        // version reply, and a success reply carrying the command back.
        until("a connection", () -> {
            if (device.received().isEmpty()) client.sendMessage("{Qver}");
            return lines.size() >= 2;
        });
        assertTrue(lines.get(0).startsWith("{\"VersionInfo\":{\"ctrlcard\""));
        assertEquals("{\"success\":1,\"data\":\"{Qver}\\n\"}", lines.get(1));
        // stopClient must make run() return; the join waits up to 5 s before the check.
        client.stopClient();
        running.join(5000);
        assertFalse(running.isAlive());
    }

    @Test
    public void tcpClientEndsWhenTheServerCloses() throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Only the port changes; the address is still the loopback one written by use().
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit().putString(Config.CONNECT_PORT, String.valueOf(server.getLocalPort())).commit();
        List<String> lines = new CopyOnWriteArrayList<>();
        Thread running = new Thread(new TcpClient(app, lines::add)::run);
        running.start();
        // The server sends one CRLF-terminated line and closes. The client passes the line on
        // without its line end, and its run() returns at the end of the stream.
        try (Socket socket = server.accept()) {
            socket.getOutputStream().write("bye\r\n".getBytes());
        }
        running.join(5000);
        assertFalse(running.isAlive());
        assertEquals(List.of("bye"), lines);
        server.close();
    }

    @Test
    public void formattingInputNumGivesBoardAndChannel() {
        // The expected values follow board = (n - 1) / 4 + 1 and channel = (n - 1) % 4 + 1 for n
        // from 1 to 12; for example, 5 gives 2-1. Any n outside that range gives an empty string.
        assertEquals("1-1", Config.FormattingInputNum(1));
        assertEquals("1-4", Config.FormattingInputNum(4));
        assertEquals("2-1", Config.FormattingInputNum(5));
        assertEquals("2-2", Config.FormattingInputNum(6));
        assertEquals("3-4", Config.FormattingInputNum(12));
        assertEquals("", Config.FormattingInputNum(0));
        assertEquals("", Config.FormattingInputNum(-3));
        assertEquals("", Config.FormattingInputNum(13));
    }

    @Test
    public void returnRowAndColFindTheBandOrZero() {
        // A height of 1080 split into 3 rows gives bands of 360, so y = 400 falls in row 2 and y =
        // 0 in row 1. y = 1080 lies past the last band and gives 0.
        assertEquals(2, Config.ReturnRow(1080, 3, 400, 1));
        assertEquals(1, Config.ReturnRow(1080, 3, 0, 1));
        assertEquals(0, Config.ReturnRow(1080, 3, 1080, 1));
        assertEquals(2, Config.ReturnRow(270, 2, 300, 2));
        assertEquals(3, Config.ReturnCol(1920, 4, 1000, 1));
        assertEquals(0, Config.ReturnCol(1920, 4, 5000, 1));
        // Zero rows or columns reach an integer division by zero.
        assertThrows(ArithmeticException.class, () -> Config.ReturnRow(1080, 0, 10, 1));
        assertThrows(ArithmeticException.class, () -> Config.ReturnCol(1920, 0, 10, 1));
    }

    @Test
    public void roundIsHalfUpOnTheDecimalText() {
        // The double 2.345 lies just under 2.345, so rounding the binary value would give 2.34.
        // The result 2.35 shows the rounding works on the decimal text.
        assertEquals(2.35, Config.round(2.345, 2), 0);
        assertEquals(4.0, Config.round(3.95, 1), 0);
        assertEquals(0.0, Config.round(null, 1), 0);
        assertThrows(IllegalArgumentException.class, () -> Config.round(1.0, -1));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void dip2pxRoundsToTheNearestPixel() {
        // xhdpi has density 2, so 10 dp is 20 px, and 10.3 dp is 20.6 px, which rounds to 21.
        assertEquals(20, Config.dip2px(app, 10));
        assertEquals(21, Config.dip2px(app, 10.3f));
    }

    @Test
    public void statusBarHeightIsTheSystemDimension() {
        int id = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(app.getResources().getDimensionPixelSize(id), Config.getStatusBarHeight(app));
    }

    @Test
    public void jsonFormatIndentsObjectsAndArraysAndKeepsTheRest() {
        // Each nesting level is indented by four spaces. Text that is not valid JSON comes back
        // unchanged, and null gives null.
        assertEquals("{\n    \"a\": 1\n}", JsonFormatUtil.formatDataFromJson("{\"a\":1}"));
        assertEquals("[\n    1,\n    2\n]", JsonFormatUtil.formatDataFromJson("[1,2]"));
        assertEquals("plain text", JsonFormatUtil.formatDataFromJson("plain text"));
        assertEquals("{broken", JsonFormatUtil.formatDataFromJson("{broken"));
        assertNull(JsonFormatUtil.formatDataFromJson(null));
    }

    @Test
    public void logUtilsWritesInfoLinesWithTheGivenOrDefaultTag() {
        LogUtils.i("Main", "opened");
        LogUtils.i("closed");
        ShadowLog.LogItem given = ShadowLog.getLogsForTag("Main").get(0);
        assertEquals(Log.INFO, given.type);
        assertEquals("opened", given.msg);
        // Without a tag, the line is logged under gm.
        assertEquals("closed", ShadowLog.getLogsForTag("gm").get(0).msg);
    }
}
