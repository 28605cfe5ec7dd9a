/*
 * Checks the settings hub's navigation. Each SettingActivity button should start its own screen,
 * and input and output share ChannelSetting, told apart only by the CHANNEL_TYPE extra (0 and 1).
 * A stored logged-in user without rights gets a no-permission toast instead, except on the version
 * screen. Each test starts a fresh activity and reads what it launched through AppTest's next.
 */
package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.utils.Config;

import org.junit.Test;

public class SettingsHubTest extends AppTest {

    @Test
    public void hubOpensEachScreenAndGoesBack() {
        SettingActivity hub = start(SettingActivity.class, null).get();
        click(hub, R.id.input_setting_btn);
        Intent input = next(hub);
        assertEquals(ChannelSetting.class.getName(), input.getComponent().getClassName());
        // The default of -1 makes a missing extra fail here instead of passing as 0.
        assertEquals(0, input.getIntExtra(Config.CHANNEL_TYPE, -1));
        click(hub, R.id.output_setting_btn);
        // Only the extra is checked for the output button; 1 here against 0 above is what
        // separates the two channel screens.
        assertEquals(1, next(hub).getIntExtra(Config.CHANNEL_TYPE, -1));
        click(hub, R.id.network_setting_btn);
        assertEquals(NetWorkSetting.class.getName(), next(hub).getComponent().getClassName());
        click(hub, R.id.version_btn);
        assertEquals(QueryVersion.class.getName(), next(hub).getComponent().getClassName());
        click(hub, R.id.user_setting_btn);
        assertEquals(UserManageActivity.class.getName(), next(hub).getComponent().getClassName());
        // Back is expected to lead to MainActivity2, not to MainActivity.
        click(hub, R.id.back);
        assertEquals(MainActivity2.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void userWithoutFlagsIsRefusedDeviceAndUserScreens() {
        new UserInfoDao(app).add(new UserInfo(0, "op", "1", "1", 1, 0, 0));
        // commit writes the preference synchronously, so "op" is the logged-in name before the hub
        // starts on the next line.
        app.getSharedPreferences(Config.LOGIN_PREF, 0).edit().putString(Config.LOGIN_USER_NAME, "op").commit();
        SettingActivity hub = start(SettingActivity.class, null).get();
        for (int id : new int[]{R.id.input_setting_btn, R.id.output_setting_btn, R.id.network_setting_btn, R.id.user_setting_btn}) {
            click(hub, id);
            // A null here means the click launched no activity at all.
            assertNull(next(hub));
            assertEquals(string(R.string.no_permission), toast());
        }
        // The version screen still opens for the same user, so it is the one button exempt from
        // the check.
        click(hub, R.id.version_btn);
        assertEquals(QueryVersion.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void mainActivityListsItsGroupsAndOpensTheHub() {
        MainActivity main = start(MainActivity.class, null).get();
        ExpandableListView list = main.findViewById(R.id.expand_input);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // Group index 2 is the third group, expected to hold three children.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(2));
        click(main, R.id.sys_setting);
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
