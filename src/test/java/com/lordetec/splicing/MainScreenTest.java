package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.utils.Config;
import com.lordetec.splicing.utils.TCPClientThread;
import com.valletor.videolist.video.VlcMediaView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import videowall.VideoWallDevice;

public class MainScreenTest extends AppTest {
    private MainActivity2 main;

    /** Ten inputs, four outputs; screen 1 is 2x2 with outputs 1-3, screen 3 (no 2) is 1x1 with output 4. */
    @Override
    protected VideoWallDevice makeDevice() {
        VideoWallDevice d = super.makeDevice();
        d.answer("{Screat:3,1}\r\n");
        d.answer("{Sprop:3,1,1,1,1,0,0,1,}\r\n");
        d.answer("{Srect:3,1,4,0,0,1920,1080,100}\r\n");
        d.answer("{Wopen:1,1,1,2,0,0,0,1920,1080}\r\n");
        d.answer("{Psave:1,1,Morning}\r\n");
        return d;
    }

    /**
     * In place of the fixture, inputs 1, 3 and 4 (slot 2 is empty) and a 1x3 wall of 1920x1080
     * outputs; the listed input at position n is dropped on the right-most cell.
     */
    private View windowOnTheRightMostCell(int n) throws Exception {
        // use() stops the fixture device and points the preferences at this one before the
        // activity starts.
        use(new VideoWallDevice(new int[]{1, 0, 2, 3}, new int[]{1, 1, 1}, 1, 3));
        main = start(MainActivity2.class, null).get();
        ExpandableListView inputs = main.findViewById(R.id.expand_input);
        // Slot 2 has no input, so three inputs are listed. Waiting for {Qpreset} as well matches
        // what open() waits for.
        until("the inputs", () -> device.received().contains("{Qpreset}") && inputs.getExpandableListAdapter().getChildrenCount(0) == 3);
        View screen = main.findViewById(R.id.screen_show_view);
        // Flat list positions count the group row as 0, so n = 3 is the third listed input, which
        // is input 4. Five sixths of the width is the middle of the third of three cells.
        dropInput(n, screen.getWidth() * 5 / 6f, screen.getHeight() / 2f);
        until("the window", () -> windows().size() == 1);
        return windows().get(0);
    }

    @Before
    public void enter() {
        // The main screen reads the logged-in name from here, and admin has no database row.
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit().putString(Config.LOGIN_USER_NAME, "admin").commit();
    }

    private MainActivity2 open() {
        main = start(MainActivity2.class, null).get();
        // Waits until {Qpreset} has been sent and a scene is listed, so the start-up queries have
        // finished before the test acts.
        until("the scenes", () -> device.received().contains("{Qpreset}") && sceneNames().size() > 0);
        return main;
    }

    private ViewGroup wall() {
        return main.findViewById(R.id.video_gridlayout);
    }

    private List<View> windows() {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < wall().getChildCount(); i++) {
            // Only window views carry a tag, and it holds their window id.
            if (wall().getChildAt(i).getTag() != null) list.add(wall().getChildAt(i));
        }
        return list;
    }

    private List<String> cellLabels() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < wall().getChildCount(); i++) {
            TextView label = wall().getChildAt(i).findViewById(R.id.out_screen_name);
            if (label != null && wall().getChildAt(i).getTag() == null) list.add(label.getText().toString());
        }
        return list;
    }

    private List<String> sceneNames() {
        ExpandableListView scenes = main.findViewById(R.id.expand_scene);
        List<String> names = new ArrayList<>();
        if (scenes.getExpandableListAdapter() == null) return names;
        for (int i = 0; i < scenes.getExpandableListAdapter().getChildrenCount(0); i++) {
            names.add(((com.lordetec.splicing.json.SceneInfo) scenes.getExpandableListAdapter().getChild(0, i)).getName());
        }
        return names;
    }

    private List<String> previewUrls() {
        GridView strip = main.findViewById(R.id.video_grid);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            View item = strip.getAdapter().getView(i, null, strip);
            // Runs the work the new item posted before its path is read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
            urls.add(((VlcMediaView) item.findViewById(R.id.video_view)).getPath());
        }
        return urls;
    }

    /** Long-presses input n in the list and drops it on the wall at (x, y). */
    private void dropInput(int n, float x, float y) {
        ExpandableListView inputs = main.findViewById(R.id.expand_input);
        AdapterView.OnItemLongClickListener longPress = inputs.getOnItemLongClickListener();
        // The long-click handler is called directly with a throwaway row view, to start the drag
        // that the drop then ends.
        longPress.onItemLongClick(inputs, new View(main), n, 0);
        drop(main.findViewById(R.id.screen_show_view), x, y);
    }

    /** A finger at (x, y) of the screen on the given window view: raw and local coordinates. */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event is created at (x, y) in window coordinates, then moved to the view's own
        // coordinates with setLocation. setLocation leaves the raw position at (x, y).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        int[] at = inWindow(view);
        event.setLocation(x - at[0], y - at[1]);
        view.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    @Test
    public void loginLeadsToAFullyLoadedMainScreen() {
        LoginActivity login = start(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.login_password)).setText("588");
        login.Login(null);
        // The intent that opens the main screen is caught and used to build it, so the screen gets
        // the same extras as after a real login.
        Intent[] toMain = new Intent[1];
        until("the main screen", () -> {
            Intent i = next(login);
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity2.class.getName())) toMain[0] = i;
            return toMain[0] != null;
        });
        main = Robolectric.buildActivity(MainActivity2.class, toMain[0]).setup().get();
        until("the scenes", () -> sceneNames().size() > 0);

        ExpandableListView inputs = main.findViewById(R.id.expand_input);
        assertEquals(10, inputs.getExpandableListAdapter().getChildrenCount(0));
        TextView first = inputs.getExpandableListAdapter().getChildView(0, 0, false, null, inputs).findViewById(R.id.child_title);
        // Input labels carry a double space before the board-channel number, and input 1 has the
        // signal colour.
        assertEquals("HDMI  1-1", first.getText().toString());
        assertEquals(app.getColor(R.color.input_list_signal), first.getCurrentTextColor());
        GridView screens = main.findViewById(R.id.screen_grid);
        assertEquals(2, screens.getAdapter().getCount());
        // Screen 1 has four cells; the fourth reads NULL because output 4 belongs to screen 3.
        assertEquals(List.of("HDMI 1-1", "HDMI 1-2", "HDMI 1-3", "NULL"), cellLabels());
        assertEquals(1, windows().size());
        assertEquals(1, windows().get(0).getTag());
        assertEquals(List.of("Morning"), sceneNames());
        List<String> urls = previewUrls();
        assertEquals(8, urls.size());
        // The previews show the first eight inputs, with RTSP channel numbers starting at 0.
        assertEquals("rtsp://127.0.0.1/realmonitor?channel=0&subtype=0", urls.get(0));
        assertEquals("rtsp://127.0.0.1/realmonitor?channel=7&subtype=0", urls.get(7));
    }

    @Test
    public void switchingScreenRedrawsGridWindowsAndScenes() {
        open();
        GridView screens = main.findViewById(R.id.screen_grid);
        // Position 1 of the screen grid is screen 3. Selecting it sends {Sx:3} and redraws the
        // wall with no windows and no scenes.
        screens.performItemClick(null, 1, 1);
        untilSent("{Sx:3}");
        until("the 1x1 grid", () -> cellLabels().size() == 1);
        assertEquals(List.of("HDMI 1-4"), cellLabels());
        assertTrue(windows().isEmpty());
        assertTrue(sceneNames().isEmpty());
        screens.performItemClick(null, 0, 0);
        until("screen 1 again", () -> cellLabels().size() == 4 && windows().size() == 1);
        assertEquals(List.of("Morning"), sceneNames());
    }

    @Test
    public void droppingAnInputOpensAWindowOnThatCell() {
        open();
        View screen = main.findViewById(R.id.screen_show_view);
        dropInput(3, screen.getWidth() * 3 / 4f, screen.getHeight() / 4f);
        untilSent("{Wopen:1,1,5,3,0,1920,0,1920,1080}");
        until("the new window", () -> windows().size() == 2);
        assertTrue(device.answer("{Qwnd}").contains("\"Wid\":5,\"Rev\":0,\"Sid\":1,\"Zindex\":2,\"xSrc\":3"));

        GridView strip = main.findViewById(R.id.video_grid);
        View preview = strip.getAdapter().getView(1, null, strip);
        long now = SystemClock.uptimeMillis();
        // A press on the second preview starts its drag. Dropping near the left edge in the lower
        // half gives input 2 a window in the bottom-left cell, at y 1080.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        drop(screen, 10, screen.getHeight() * 3 / 4f);
        untilSent("{Wopen:1,1,9,2,0,0,1080,1920,1080}");
        until("the preview's window", () -> windows().size() == 3);

        // switching away and back draws both windows where they opened
        List<Float> at = List.of(window(5).getX(), window(9).getY());
        GridView screens = main.findViewById(R.id.screen_grid);
        screens.performItemClick(null, 1, 1);
        until("screen 3", () -> cellLabels().size() == 1);
        screens.performItemClick(null, 0, 0);
        until("screen 1 again", () -> windows().size() == 3);
        assertEquals(at, List.of(window(5).getX(), window(9).getY()));
    }

    private View window(int wid) {
        // Windows are looked up by tag, which holds the window id the command used.
        return windows().stream().filter(w -> w.getTag().equals(wid)).findFirst().get();
    }

    @Test
    public void aWindowFromAnInputAfterAnEmptySlotOpens() throws Exception {
        View window = windowOnTheRightMostCell(3);
        // The command names input 4, although it is third in the list, and places it at x 3840,
        // the third cell.
        assertTrue(device.received().stream().anyMatch(c -> c.startsWith("{Wopen:1,1,") && c.endsWith(",4,0,3840,0,1920,1080}")));
        assertEquals("VGA 1-4", ((TextView) window.findViewById(R.id.screen_video_title)).getText().toString());
        // Its stream uses channel 3, which is the input number less one.
        assertEquals("rtsp://127.0.0.1/realmonitor?channel=3&subtype=0", ((VlcMediaView) window.findViewById(R.id.screen_video_view)).getPath());
    }

    @Test
    public void doubleTappingAWindowAtTheWallsEdgeExpandsAndRestoresIt() throws Exception {
        View window = windowOnTheRightMostCell(1);
        float x = window.getX();
        int width = window.getLayoutParams().width;
        int[] at = inWindow(window);
        // Taps 0 and 1 make the first double tap, which expands the window; taps 2 and 3 make the
        // second, which restores it.
        for (int tap = 0; tap < 4; tap++) {
            touch(window, MotionEvent.ACTION_DOWN, at[0] + 30, at[1] + 30);
            touch(window, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 30);
            if (tap == 1) {
                until("the expansion", () -> device.received().stream().anyMatch(c -> c.startsWith("{Wmove:")));
                // Splitting {Wmove:a,b,x,y,w,h} on commas puts the width at index 4 and the height
                // at index 5, and both must be positive. The window must still end inside the wall
                // even though it started at the right edge.
                String[] move = device.received().stream().filter(c -> c.startsWith("{Wmove:")).findFirst().get().replace("}", "").split(",");
                assertTrue(Integer.parseInt(move[4]) > 0 && Integer.parseInt(move[5]) > 0);
                assertTrue(window.getX() + window.getLayoutParams().width <= wall().getWidth());
            }
        }
        // After restoring, the position must match within one pixel and the width exactly.
        assertEquals(x, window.getX(), 1);
        assertEquals(width, window.getLayoutParams().width);
    }

    @Test
    public void withoutScreenPermissionGuardedActionsAreRefused() {
        // viewer has every permission flag at 0.
        new UserInfoDao(app).add(new UserInfo(0, "viewer", "1", "1", 0, 0, 0));
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit().putString(Config.LOGIN_USER_NAME, "viewer").commit();
        open();
        ExpandableListView inputs = main.findViewById(R.id.expand_input);
        // Long-pressing the first input, at flat position 1, is refused with the no-permission
        // toast.
        inputs.getOnItemLongClickListener().onItemLongClick(inputs, new View(main), 1, 0);
        assertEquals(string(R.string.no_permission), toast());
        main.cleanScreen(main.findViewById(R.id.video_gridlayout));
        main.saveScene(null);
        main.findViewById(R.id.set_top).performClick();
        assertEquals(string(R.string.no_permission), toast());
        // No save dialog was opened, and after a further second neither clearing nor restacking
        // had reached the device.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(device.received().stream().anyMatch(c -> c.startsWith("{Wclear") || c.startsWith("{Wzindex")));

        // a scene reply on this connection leaves the scenes refused
        Message rename = new Message();
        rename.obj = "{Rename:2,1,Dawn}";
        ((TCPClientThread) ReflectionHelpers.getField(main, "mClientThread")).sendHandler.sendMessage(rename);
        until("the renamed scene", () -> sceneNames().equals(List.of("Dawn")));
        ExpandableListView scenes = main.findViewById(R.id.expand_scene);
        // Tapping a scene row would open its menu, but for this user it only shows the toast.
        scenes.performItemClick(scenes.getExpandableListAdapter().getChildView(0, 0, false, null, scenes), 1, 0);
        assertEquals(string(R.string.no_permission), toast());
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void shutButtonClosesTheWindow() {
        open();
        windows().get(0).findViewById(R.id.w_shut).performClick();
        untilSent("{Wshut:1,1}");
        until("the window to go", () -> windows().isEmpty());
        assertFalse(device.answer("{Qwnd}").contains("Wid"));
    }

    @Test
    public void draggingAWindowOffTheWallClosesIt() {
        open();
        View window = windows().get(0);
        int[] at = inWindow(window);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        // Dragging 2000 px down takes the window past the wall's bottom, and releasing there
        // closes it instead of moving it.
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + 2000);
        touch(window, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 2000);
        untilSent("{Wshut:1,1}");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void movingAndDoubleTappingAWindowSendsWmove() {
        open();
        View window = windows().get(0);
        int[] at = inWindow(window);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20);
        // Two steps move the finger 300 px right, and the command sent must not place the window
        // at x 0.
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 200, at[1] + 20);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + 320, at[1] + 20);
        touch(window, MotionEvent.ACTION_UP, at[0] + 320, at[1] + 20);
        until("a move", () -> device.received().stream().anyMatch(c -> c.startsWith("{Wmove:1,1,") && !c.startsWith("{Wmove:1,1,0,")));
        until("the window to follow", () -> window.getX() > 0);

        // Only commands after this mark count, since the move has already sent a Wmove.
        int mark = device.received().size();
        at = inWindow(window);
        // Two quick taps on the moved window must send another Wmove.
        for (int tap = 0; tap < 2; tap++) {
            touch(window, MotionEvent.ACTION_DOWN, at[0] + 30, at[1] + 30);
            touch(window, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 30);
        }
        until("the half-cell snap", () -> sentSince(mark).stream().anyMatch(c -> c.startsWith("{Wmove:1,1,")));
    }

    private MotionEvent fingers(int action, float... xy) {
        // One pointer per (x, y) pair, with ids 0, 1 and so on.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Uses the obtain overload that takes pointer arrays, with both precisions at 1 and every
        // other field at 0.
        return MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingAWindowResizesItOnTheWall() {
        open();
        View window = windows().get(0);
        int width = window.getLayoutParams().width;
        // The second finger's down and up events carry pointer index 1 in the action's index bits.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
        // The fingers start 100 px apart and spread to 150. The window grows on screen at once,
        // and the device then receives a Wmove still at 0,0 with a size other than the cell's
        // 1920x1080.
        window.dispatchTouchEvent(fingers(second, 100, 100, 200, 100));
        window.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 100, 250, 100));
        window.dispatchTouchEvent(fingers(secondUp, 100, 100, 250, 100));
        assertTrue(window.getLayoutParams().width > width);
        until("the new size", () -> device.received().stream().anyMatch(c -> c.startsWith("{Wmove:1,1,0,0,") && !c.endsWith(",1920,1080}")));
    }

    @Test
    public void fullScreenTopBottomAndClear() {
        open();
        View window = windows().get(0);
        int[] at = inWindow(window);
        // The tap comes first so the toolbar buttons have this window to act on.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(window, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
        main.findViewById(R.id.full_screen).performClick();
        // Full screen stretches the window over the whole 2x2 wall, 3840x2160, and sets its
        // property to 1. A second press restores the 1920x1080 cell and sets the property back to
        // 0.
        untilSent("{Wmove:1,1,0,0,3840,2160}");
        untilSent("{Wprop:1,1,1}");
        assertTrue(window.getLayoutParams().width > wall().getWidth() * 9 / 10);
        main.findViewById(R.id.full_screen).performClick();
        untilSent("{Wmove:1,1,0,0,1920,1080}");
        untilSent("{Wprop:1,1,0}");

        main.findViewById(R.id.set_top).performClick();
        // Top and bottom send stacking levels 2 and 1 for window 1.
        untilSent("{Wzindex:1,2}");
        main.findViewById(R.id.set_bottom).performClick();
        untilSent("{Wzindex:1,1}");

        main.cleanScreen(main.findViewById(R.id.video_gridlayout));
        untilSent("{Wclear:1}");
        // Clearing removes every window and leaves the four empty cells.
        until("an empty wall", () -> windows().isEmpty() && cellLabels().size() == 4);
    }

    private void sceneMenu(String name, int item) {
        ExpandableListView scenes = main.findViewById(R.id.expand_scene);
        // The row's flat position is its child index plus 1 for the group row. The popup's item
        // listener is then called directly.
        int child = sceneNames().indexOf(name);
        View row = scenes.getExpandableListAdapter().getChildView(0, child, false, null, scenes);
        scenes.performItemClick(row, child + 1, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem menuItem = menu.getMenu().findItem(item);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menuItem);
    }

    @Test
    public void scenesAreSavedLoadedRenamedAndDeleted() {
        open();
        main.saveScene(null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // With Morning saved as scene 1, the dialog offers Scene2.
        assertEquals("Scene2", ((EditText) dialog.findViewById(R.id.scene_dialog_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.scene_dialog_name)).setText("Evening");
        // The button bound as negative is the one that saves here, sending scene 2 of screen 1.
        dialog.findViewById(R.id.scene_dialog_negative).performClick();
        untilSent("{Psave:1,2,Evening}");
        until("the saved scene", () -> sceneNames().contains("Evening"));

        View screen = main.findViewById(R.id.screen_show_view);
        dropInput(3, screen.getWidth() * 3 / 4f, screen.getHeight() / 4f);
        until("a second window", () -> windows().size() == 2);
        int mark = device.received().size();
        // Loading scene 2 drops the window added after saving. The app asks for the windows again
        // and ends with the scene's one window, which is still the only one a second later.
        sceneMenu("Evening", R.id.scene_load);
        untilSent("{Pload:2}");
        until("the windows fetched again", () -> sentSince(mark).contains("{Qwnd}"));
        until("the scene's one window", () -> windows().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, windows().size());

        sceneMenu("Evening", R.id.scene_rename);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.scene_dialog_index).getVisibility());
        ((EditText) dialog.findViewById(R.id.scene_dialog_name)).setText("Night");
        dialog.findViewById(R.id.scene_dialog_negative).performClick();
        // Renaming and deleting both name the scene by its number, 2.
        untilSent("{Rename:2,2,Night}");
        until("the new name", () -> sceneNames().contains("Night"));

        sceneMenu("Night", R.id.scene_delete);
        untilSent("{Pdelete:2}");
        until("the scene to go", () -> !sceneNames().contains("Night"));
        assertFalse(device.answer("{Qpreset}").contains("Night"));
    }

    @Test
    public void playbackSendsItsParametersThenStartAndStop() {
        // Two more scenes on screen 3, numbered 2 and 3.
        device.answer("{Psave:3,2,Evening}\r\n");
        device.answer("{Psave:3,3,Night}\r\n");
        open();
        main.ScenePlay(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scene_play_setting).getVisibility());
        GridView list = main.findViewById(R.id.scene_play_list);
        // Picking the first scene and typing 15 in the time field gives Pplaypara with screen 1,
        // 15 and scene 1. The start command Pplayback:1,1 follows, and the button text then
        // switches to stop.
        list.getAdapter().getView(0, null, list).findViewById(R.id.play_scene_name).performClick();
        ((EditText) main.findViewById(R.id.scene_play_time)).setText("15");
        main.findViewById(R.id.play_ok).performClick();
        untilSent("{Pplaypara:1,15,1}");
        untilSent("{Pplayback:1,1}");
        assertEquals(string(R.string.scene_stop), ((TextView) main.findViewById(R.id.scene_play_btn)).getText().toString());
        // Pressing again while playing sends Pplayback:1,0.
        main.ScenePlay(null);
        untilSent("{Pplayback:1,0}");

        // screen 3 has two scenes; the second one is picked
        ((GridView) main.findViewById(R.id.screen_grid)).performItemClick(null, 1, 1);
        until("screen 3's scenes", () -> sceneNames().equals(List.of("Evening", "Night")));
        // The time field still holds 15, and the second row picks scene 3 of screen 3.
        main.ScenePlay(null);
        list.getAdapter().getView(1, null, list).findViewById(R.id.play_scene_name).performClick();
        main.findViewById(R.id.play_ok).performClick();
        untilSent("{Pplaypara:3,15,3}");
    }

    @Test
    public void pagingThePreviewStripShowsTheNextInputs() {
        open();
        until("the preview strip", () -> previewUrls().size() == 8);
        // Paging right puts inputs 9 and 10 into the last two preview slots; paging left after
        // that gives inputs 3 to 10.
        main.SetPreviewR(null);
        untilSent("{Preview:1,2,3,4,5,6,9,10}");
        until("inputs 9 and 10", () -> previewUrls().contains("rtsp://127.0.0.1/realmonitor?channel=9&subtype=0"));
        main.SetPreviewL(null);
        untilSent("{Preview:3,4,5,6,7,8,9,10}");
    }

    @Test
    public void settingsScreenConfigurationAndExitOpenWhatTheyName() {
        open();
        // Settings opens SettingActivity and finishes the main screen, so a new main screen is
        // opened before the next button is tried.
        main.findViewById(R.id.sys_setting).performClick();
        assertTrue(opened(main, SettingActivity.class));
        assertTrue(main.isFinishing());
        open();
        main.ScreenConfig(null);
        assertTrue(opened(main, ScreenConfigActivity.class));
        open();
        main.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }
}
