/*
 * Drives the screen-configuration activity against a simulated video wall device, checking both
 * what it shows and the commands it sends. The device starts with outputs 1 to 3 on the cells of a
 * 2x2 screen 1 and output 4 left out. open() reaches the activity through MainActivity2 and waits
 * until the screen list and all four cell labels are filled in. screens() reads the screen grid's
 * adapter and labels() reads the cell views, so each test can poll either one while the activity
 * updates from device replies. The tests then create, rename, clear, delete and select screens and
 * drag outputs onto cells.
 */
package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.lordetec.splicing.json.ScreenInfoJson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import videowall.VideoWallDevice;

public class ScreenConfigTest extends AppTest {
    private ScreenConfigActivity config;

    /** Four outputs on a 2x2 screen 1, with output 4 not mapped yet. */
    @Override
    protected VideoWallDevice makeDevice() {
        VideoWallDevice d = super.makeDevice();
        // As the clean test below shows, Sclear empties screen 1's cells, so only the three Srect
        // rows that follow stay mapped.
        d.answer("{Sclear:1}\r\n");
        d.answer("{Srect:1,1,1,0,0,1920,1080,100}\r\n");
        d.answer("{Srect:1,2,2,1920,0,1920,1080,100}\r\n");
        d.answer("{Srect:1,3,3,0,1080,1920,1080,100}\r\n");
        return d;
    }

    private void open() {
        MainActivity2 main = start(MainActivity2.class, null).get();
        main.ScreenConfig(null);
        // The activity is built from the intent MainActivity2 produced, so it starts as if opened
        // from the main screen.
        config = Robolectric.buildActivity(ScreenConfigActivity.class, next(main)).setup().get();
        // Waiting for four labels means the whole 2x2 grid of screen 1 is drawn; an earlier check
        // could see a partly built layout.
        until("the screens", () -> screens().size() > 0 && labels().size() == 4);
    }

    private List<String> screens() {
        GridView grid = config.findViewById(R.id.screen_config_grid);
        List<String> names = new ArrayList<>();
        // The grid has no adapter until the device's screen list arrives, and the empty list lets
        // callers poll without a null check.
        if (grid.getAdapter() == null) return names;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ScreenInfoJson.ScreenInfoBean) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private List<String> labels() {
        ViewGroup wall = config.findViewById(R.id.screen_config_gridlayout);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < wall.getChildCount(); i++) {
            // Children without an out_screen_name view are skipped, so only cell views count.
            TextView label = wall.getChildAt(i).findViewById(R.id.out_screen_name);
            if (label != null) list.add(label.getText().toString());
        }
        return list;
    }

    private void type(int id, String text) {
        ((EditText) config.findViewById(id)).setText(text);
    }

    /**
     * Creates a 1-row by 2-column LED screen, which is why later steps wait for two labels once
     * the new screen is selected.
     */
    private void createScreen(String name) {
        click(config, R.id.create_screen);
        type(R.id.create_screen_name, name);
        type(R.id.create_screen_row, "1");
        type(R.id.create_screen_col, "2");
        config.findViewById(R.id.type_led).performClick();
        click(config, R.id.create_ok);
    }

    @Test
    public void showsOutputsAndScreensAndSwitches() {
        // screen 3 is 1x2, and there is no screen 2 (it was deleted)
        device.answer("{Screat:3,1}\r\n");
        // Screen 3 is second in the list, so clicking grid position 1 must select it and send
        // {Sx:3}, not a command for screen 2.
        device.answer("{Sprop:3,1,2,1,2,0,0,1,}\r\n");
        open();
        ExpandableListView outputs = config.findViewById(R.id.expand_output);
        assertEquals(4, outputs.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(List.of("HDMI 1-1", "HDMI 1-2", "HDMI 1-3", "NULL"), labels());
        ((GridView) config.findViewById(R.id.screen_config_grid)).performItemClick(null, 1, 0);
        untilSent("{Sx:3}");
        until("the 1x2 grid", () -> labels().size() == 2);
    }

    @Test
    public void createsAScreenWithItsSettingsAndAtMostFour() {
        open();
        click(config, R.id.create_screen);
        // An empty row count is refused with a toast, and idling 500 ms gives any late send time
        // to appear before the check that none did.
        type(R.id.create_screen_row, "");
        click(config, R.id.create_ok);
        assertEquals(string(R.string.enter_numbers), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(device.received().stream().anyMatch(c -> c.startsWith("{Screat")));
        click(config, R.id.create_screen);
        // With only screen 1 present, the dialog proposes Screen2, and the commands below use 2 as
        // the new screen's number.
        assertEquals("Screen2", ((EditText) config.findViewById(R.id.create_screen_name)).getText().toString());
        createScreen("Wall B");
        untilSent("{Screat:2,1}");
        untilSent("{Sprop:2,1,2,1,2,0,0,2,}");
        untilSent("{Rename:1,2,Wall B}");
        untilSent("{Sclear:2}");
        until("the new screen", () -> screens().contains("Wall B"));
        createScreen("C");
        until("three screens", () -> screens().size() == 3);
        createScreen("D");
        until("four screens", () -> screens().size() == 4);
        // Only commands after mark count, so the check fails only on a send caused by the fifth
        // attempt.
        int mark = device.received().size();
        click(config, R.id.create_screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A fifth create is refused with the app's limit message and sends no Screat.
        assertEquals("大屏数量达到了最大值！", toast());
        assertFalse(sentSince(mark).stream().anyMatch(c -> c.startsWith("{Screat")));
    }

    @Test
    public void renamesClearsAndDeletesButNeverScreenOne() {
        open();
        // Deleting screen 1 must do nothing, and the check after the rename proves that no
        // {Screat:1,0} went out.
        click(config, R.id.del_screen);
        click(config, R.id.rename_screen);
        // An empty rename must also be ignored; the later check that no command contains null
        // covers it.
        type(R.id.screen_rename_ed, "");
        click(config, R.id.rename_screen_btn);
        click(config, R.id.rename_screen);
        type(R.id.screen_rename_ed, "Main");
        click(config, R.id.rename_screen_btn);
        untilSent("{Rename:1,1,Main}");
        until("the new name", () -> screens().contains("Main"));
        assertFalse(device.received().stream().anyMatch(c -> c.startsWith("{Screat:1,0}") || c.contains("null")));

        click(config, R.id.clean_screen);
        untilSent("{Sclear:1}");
        until("an unmapped grid", () -> labels().equals(List.of("NULL", "NULL", "NULL", "NULL")));

        createScreen("Side");
        until("two screens", () -> screens().size() == 2);
        ((GridView) config.findViewById(R.id.screen_config_grid)).performItemClick(null, 1, 0);
        until("screen 2", () -> labels().size() == 2);
        click(config, R.id.del_screen);
        // Deleting the selected screen 2 sends Screat with 0 and leaves only Main in the list.
        untilSent("{Screat:2,0}");
        until("one screen", () -> screens().equals(List.of("Main")));
    }

    @Test
    public void droppingAnOutputOnACellMapsIt() {
        open();
        ExpandableListView outputs = config.findViewById(R.id.expand_output);
        // Position 0 is the group header and cannot be dragged, so the listener returns false;
        // position 4 is the fourth child, HDMI 1-4.
        assertFalse(outputs.getOnItemLongClickListener().onItemLongClick(outputs, new View(config), 0, 0));
        outputs.getOnItemLongClickListener().onItemLongClick(outputs, new View(config), 4, 0);
        View screen = config.findViewById(R.id.screen_config_show_view);
        // Three quarters of the width and the height lands in the bottom-right cell, so the
        // expected Srect carries origin 1920,1080 and the cell size 1920x1080.
        drop(screen, screen.getWidth() * 3 / 4f, screen.getHeight() * 3 / 4f);
        untilSent("{Srect:1,4,4,1920,1080,1920,1080,100}");
        until("the labelled cell", () -> labels().equals(List.of("HDMI 1-1", "HDMI 1-2", "HDMI 1-3", "HDMI 1-4")));

        // a screen with no output yet maps 1920x1080 outputs
        createScreen("Side");
        until("two screens", () -> screens().size() == 2);
        GridView grid = config.findViewById(R.id.screen_config_grid);
        grid.performItemClick(null, 1, 0);
        until("screen 2", () -> labels().size() == 2);
        outputs.getOnItemLongClickListener().onItemLongClick(outputs, new View(config), 4, 0);
        // On the 1x2 screen 2, three quarters across and a quarter down is the right-hand cell,
        // giving origin 1920,0 for output 4.
        drop(screen, screen.getWidth() * 3 / 4f, screen.getHeight() / 4f);
        untilSent("{Srect:2,1,4,1920,0,1920,1080,100}");
        until("output 4 on screen 2", () -> labels().equals(List.of("NULL", "HDMI 1-4")));
        grid.performItemClick(null, 0, 0);
        // Once output 4 is placed on screen 2, screen 1 no longer shows it.
        until("screen 1 without output 4", () -> labels().equals(List.of("HDMI 1-1", "HDMI 1-2", "HDMI 1-3", "NULL")));
    }

    @Test
    public void exitReturnsToTheMainScreen() {
        open();
        config.Exit(null);
        assertTrue(opened(config, MainActivity2.class));
        assertTrue(config.isFinishing());
    }
}
