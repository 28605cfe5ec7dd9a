package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.DevicesInfo;
import com.lordetec.splicing.utils.LogcatHelper;
import com.lordetec.splicing.utils.UDPClient;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ch.ielse.view.SwitchView;

import videowall.VideoWallDevice;

public class LoginTest extends AppTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;
    private SharedPreferences prefs;

    @Before
    public void open() {
        prefs = app.getSharedPreferences(Config.LOGIN_PREF, 0);
        prefs.edit().putString(Config.SEARCH_IP, "127.255.255.255").commit();
        controller = start(LoginActivity.class, null);
        login = controller.get();
    }

    /** The app never stops its search receiver; stop it so the next test's search is alone. */
    @After
    public void stopSearchReceiver() throws Exception {
        // The receiver sits in a private field and is reached through reflection.
        // setUdpLife(false) is called on it and its mRcvSocket is closed; closing the socket also
        // ends a receive that is still blocked.
        Field field = LoginActivity.class.getDeclaredField("client");
        field.setAccessible(true);
        UDPClient client = (UDPClient) field.get(login);
        if (client != null) {
            client.setUdpLife(false);
            Field socket = UDPClient.class.getDeclaredField("mRcvSocket");
            socket.setAccessible(true);
            ((DatagramSocket) socket.get(client)).close();
        }
    }

    /**
     * Destroys and rebuilds the screen so it reads the saved preferences afresh, as on a new
     * launch.
     */
    private void reopen() {
        controller.pause().stop().destroy();
        controller = start(LoginActivity.class, null);
        login = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /**
     * Login is called with a null view, and success is judged only by MainActivity2 being started.
     */
    private void logIn(String user, String password) {
        type(R.id.login_username, user);
        type(R.id.login_password, password);
        login.Login(null);
        until("the main screen", () -> opened(login, MainActivity2.class));
    }

    @Test
    public void adminLogsInWhenTheDeviceAnswers() {
        // admin with 588 needs no database row. The app still asks the device {Qnet} and stores
        // the name as the logged-in user.
        logIn("admin", "588");
        assertTrue(device.received().contains("{Qnet}"));
        assertEquals("admin", prefs.getString(Config.LOGIN_USER_NAME, ""));
    }

    @Test
    public void aDatabaseUserLogsInWithItsOwnPassword() {
        // A database row lets bob log in with his own password instead of admin's.
        new UserInfoDao(app).add(new UserInfo(0, "bob", "pw", "pw", 1, 0, 0));
        logIn("bob", "pw");
    }

    @Test
    public void wrongUnknownAndEmptyFieldsAreRefused() {
        // A wrong admin password gives user_error and clears the password field.
        type(R.id.login_username, "admin");
        type(R.id.login_password, "1");
        login.Login(null);
        assertEquals(string(R.string.user_error), toast());
        assertEquals("", text(R.id.login_password));

        // A name that is neither admin nor in the database gives enter_user.
        type(R.id.login_username, "nobody");
        type(R.id.login_password, "1");
        login.Login(null);
        assertEquals(string(R.string.enter_user), toast());
        assertEquals("", text(R.id.login_password));

        // admin's password does not open a database user's account.
        new UserInfoDao(app).add(new UserInfo(0, "bob", "pw", "pw", 1, 0, 0));
        type(R.id.login_username, "bob");
        type(R.id.login_password, "588");
        login.Login(null);
        assertEquals(string(R.string.user_error), toast());

        type(R.id.login_username, "");
        type(R.id.login_password, "588");
        login.Login(null);
        assertEquals(string(R.string.enter_user), toast());
        // Six seconds of looper time pass and nothing has reached the device, so none of the
        // refused attempts opened a connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(opened(login, MainActivity2.class));
        assertTrue(device.received().isEmpty());
    }

    @Test
    public void noAnswerGivesTheCheckNetworkToast() {
        // Only the password is typed, and the name field's starting text passes the local check.
        // The failure therefore comes from the stopped device refusing the connection.
        device.stop();
        type(R.id.login_password, "588");
        login.Login(null);
        until("the check-network toast", () -> string(R.string.check_network).equals(toast()));
        assertFalse(opened(login, MainActivity2.class));
    }

    @Test
    public void withoutSharedStorageTheLoginScreenOpensAndLogsIn() {
        // Shared storage is unmounted and LogcatHelper's static path and instance are cleared, so
        // the reopened screen has to set up logging without shared storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ReflectionHelpers.setStaticField(LogcatHelper.class, "PATH_LOGCAT", null);
        ReflectionHelpers.setStaticField(LogcatHelper.class, "INSTANCE", null);
        reopen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        logIn("admin", "588");
    }

    @Test
    public void rememberPasswordKeepsOrBlanksThePassword() {
        SwitchView remember = login.findViewById(R.id.password_button);
        type(R.id.login_password, "588");
        // Turning the switch on saves the flag and the typed password at once, before any login.
        remember.performClick();
        assertTrue(prefs.getBoolean(Config.REB_PWD, false));
        assertEquals("588", prefs.getString(Config.LOGIN_PWD, ""));
        reopen();
        assertEquals("588", text(R.id.login_password));

        ((SwitchView) login.findViewById(R.id.password_button)).performClick();
        // Turning it off writes an empty password rather than removing the key; the default x
        // would show if the key were missing.
        assertEquals("", prefs.getString(Config.LOGIN_PWD, "x"));
        reopen();
        assertEquals("", text(R.id.login_password));
    }

    @Test
    public void networkPanelSavesAValidAddressOnly() {
        login.checkSetting(null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.net_setting).getVisibility());
        type(R.id.connect_ip, "300.1.1.1");
        type(R.id.connect_port, "6000");
        // An impossible address with a port gives enter_ip. With the port empty as well, the
        // message becomes enter_ip_port.
        login.setConnectDevice(null);
        assertEquals(string(R.string.enter_ip), toast());
        type(R.id.connect_port, "");
        login.setConnectDevice(null);
        assertEquals(string(R.string.enter_ip_port), toast());

        type(R.id.connect_ip, "127.0.0.5");
        type(R.id.connect_port, "6000");
        // A valid pair is saved, and the panel gives way to the login view.
        login.setConnectDevice(null);
        assertEquals("127.0.0.5", prefs.getString(Config.CONNECT_IP, ""));
        assertEquals("6000", prefs.getString(Config.CONNECT_PORT, ""));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_view).getVisibility());

        login.checkSetting(null);
        type(R.id.connect_ip, "127.0.0.6");
        // Cancelling hides the panel and keeps the saved address, dropping the one typed.
        login.cancelSetting(null);
        assertEquals(View.GONE, login.findViewById(R.id.net_setting).getVisibility());
        assertEquals("127.0.0.5", prefs.getString(Config.CONNECT_IP, ""));
    }

    private ListView searchList() {
        return login.findViewById(R.id.devices_list);
    }

    private void search() {
        // Counts the earlier searches, so the wait below needs a new {Qnet} as well as exactly one
        // listed device.
        int before = (int) device.received().stream().filter("{Qnet}"::equals).count();
        login.searchDevices(null);
        until("a search reply", () -> device.received().stream().filter("{Qnet}"::equals).count() > before
                && searchList().getCount() == 1);
    }

    /** The first search starts the receiver, which may bind after the answer came: search again. */
    private void firstSearch() {
        // until with an always-true condition runs exactly one 20 ms pass. This loop therefore
        // polls for about two seconds of real time and repeats the search every 20 passes until a
        // device is listed.
        for (int i = 0; i < 100 && searchList().getCount() == 0; i++) {
            if (i % 20 == 0) {
                login.searchDevices(null);
            }
            until("a moment", () -> true);
        }
    }

    @Test
    public void searchListsTheDeviceAndTapFillsTheFields() throws Exception {
        device.startUdp(5000, "127.255.255.255");
        // The search controls sit in the network panel's advanced part, so both are opened first.
        login.checkSetting(null);
        login.showSeniorView(null);
        firstSearch();
        search();
        ListView list = searchList();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.num_Text)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.ip_Text)).getText().toString());
        assertEquals("255.0.0.0", ((TextView) row.findViewById(R.id.mask_Text)).getText().toString());
        // Tapping the row copies its address and the saved port into the connection fields, and
        // its address and MAC into the device-edit fields.
        list.performItemClick(row, 0, 0);
        assertEquals("127.0.0.1", text(R.id.connect_ip));
        assertEquals(String.valueOf(prefs.getString(Config.CONNECT_PORT, "")), text(R.id.connect_port));
        assertEquals("127.0.0.1", text(R.id.sel_ip));
        assertEquals("02:00:00:00:00:01", text(R.id.sel_mac));
    }

    @Test
    public void aStrayPacketBeforeTheFirstSearchLeavesTheSearchWorking() throws Exception {
        device.startUdp(5000, "127.255.255.255");
        // A receiver is built and started by hand with the activity's handler, then placed in the
        // activity's client field before any search has run.
        UDPClient client = new UDPClient();
        client.uiHandler = login.new MyHandler(login);
        ReflectionHelpers.setField(login, "client", client);
        client.start();
        // Ten datagrams that are not search replies reach port 5000 first. The receiver thread
        // must survive them and still list the device afterwards.
        try (DatagramSocket stray = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            stray.setBroadcast(true);
            for (int i = 0; i < 10; i++) {
                stray.send(new DatagramPacket("hello".getBytes(), 5, InetAddress.getByName("127.255.255.255"), 5000));
                Thread.sleep(50);
            }
        }
        assertTrue(client.isAlive());
        login.checkSetting(null);
        firstSearch();
        assertEquals(1, searchList().getCount());
    }

    @Test
    public void everyDeviceThatAnswersIsListed() throws Exception {
        device.startUdp(5000, "127.255.255.255");
        VideoWallDevice other = makeDevice();
        other.answer("{Setnet:127.0.0.2,02:00:00:00:00:02,255.0.0.0,127.0.0.1,5000}\r\n");
        other.startUdp(5000, "127.255.255.255");
        try {
            firstSearch();
            login.searchDevices(null);
            until("both replies", () -> searchList().getCount() == 2);
            // Replies can arrive in either order, so the addresses are compared as a set, while
            // numbering follows the list position.
            assertEquals(Set.of("127.0.0.1", "127.0.0.2"), Set.of(((DevicesInfo) searchList().getItemAtPosition(0)).getIp(),
                    ((DevicesInfo) searchList().getItemAtPosition(1)).getIp()));
            assertEquals("2", ((DevicesInfo) searchList().getItemAtPosition(1)).getNum());
        } finally {
            other.stop();
        }
    }

    @Test
    public void setnetChangesTheDeviceAndSearchesAgain() throws Exception {
        device.startUdp(5000, "127.255.255.255");
        login.checkSetting(null);
        login.showSeniorView(null);
        // An address with only three parts is refused before anything is sent.
        type(R.id.sel_ip, "1.2.3");
        login.modifyDevicesInfo(null);
        assertEquals(string(R.string.enter_ip), toast());

        type(R.id.sel_ip, "127.0.0.9");
        type(R.id.sel_mask, "255.0.0.0");
        type(R.id.sel_gateway, "127.0.0.1");
        type(R.id.sel_mac, "02:00:00:00:00:09");
        login.modifyDevicesInfo(null);
        until("the modified toast", () -> string(R.string.modify_sus).equals(toast()));
        // The command carries the address, MAC, mask, gateway and port 5000, in that order.
        assertTrue(device.received().contains("{Setnet:127.0.0.9,02:00:00:00:00:09,255.0.0.0,127.0.0.1,5000}"));
        // After the change succeeds, the app searches again and now finds the device at its new
        // address.
        until("the new search", () -> searchList().getCount() == 1
                && "127.0.0.9".equals(((DevicesInfo) searchList().getItemAtPosition(0)).getIp()));
    }

    @Test
    public void fiveQuickTapsTurnOnTheLog() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A file appears in mtLog on shared storage once logging has started.
        File dir = new File(Environment.getExternalStorageDirectory(), "mtLog");
        until("the log file", () -> dir.list() != null && dir.list().length > 0);
        // The switch needs five taps. Config.mLog_STA was reset to false before this screen
        // started.
        for (int i = 0; i < 4; i++) {
            login.openLog(null);
        }
        assertEquals(false, Config.mLog_STA);
        login.openLog(null);
        assertTrue(Config.mLog_STA);
    }
}
