/*
 * Routes every settings button through one click handler. The handler first looks up the logged-in
 * name in the user database; the name comes from preferences, with admin as the default. A name
 * with no database row gets every permission. For a name with a row, devices_manager gates the
 * input, output and network screens and user_manager gates user management, with any non-zero
 * value allowing. The version screen and back need no permission, and every refusal falls out of
 * the switch to the single no-permission toast.
 */
package com.lordetec.splicing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.utils.Config;

/**
 * Settings hub: opens input and output channel settings, network, versions and users. A user found
 * in the database needs devices_manager 1 for the device screens and user_manager 1 for users.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    public void ClickBtn(View v) {
        String loginName = getSharedPreferences(Config.LOGIN_PREF, MODE_PRIVATE).getString(Config.LOGIN_USER_NAME, "admin");
        UserInfo userInfo = new UserInfoDao(this).findByName(loginName);
        boolean devices = userInfo == null || userInfo.getDevices_manager() != 0;
        boolean users = userInfo == null || userInfo.getUser_manager() != 0;
        switch (v.getId()) {
            case R.id.input_setting_btn:
            case R.id.output_setting_btn:
                if (devices) {
                    Intent intent = new Intent(this, ChannelSetting.class);
                    // One ChannelSetting screen serves both buttons: CHANNEL_TYPE 0 means inputs
                    // and 1 means outputs.
                    intent.putExtra(Config.CHANNEL_TYPE, v.getId() == R.id.input_setting_btn ? 0 : 1);
                    startActivity(intent);
                    return;
                }
                break;
            case R.id.network_setting_btn:
                if (devices) {
                    startActivity(new Intent(this, NetWorkSetting.class));
                    return;
                }
                break;
            case R.id.version_btn:
                startActivity(new Intent(this, QueryVersion.class));
                return;
            case R.id.user_setting_btn:
                if (users) {
                    startActivity(new Intent(this, UserManageActivity.class));
                    return;
                }
                break;
            // Back returns to MainActivity2 and finishes this screen, so it does not stay on the
            // back stack.
            case R.id.back:
                startActivity(new Intent(this, MainActivity2.class));
                finish();
                return;
        }
        Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
    }
}
