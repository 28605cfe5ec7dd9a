/*
 * Manages the stored user accounts. It lists users read through UserInfoDao and shows the selected
 * user's name and three permission flags, stored as 1 or 0, in checkboxes that stay disabled
 * outside edit mode. Selection state is split between mSelName, which holds a name, and
 * mSelectPosition, which holds a row. setUserList reloads from the DAO and reselects the row whose
 * name equals mSelName. setSelectPosition then fills the detail fields and makes the adapter
 * redraw the tick. The click handlers share two overlay panels, one for adding a user and one for
 * changing a password, and DisMissDialog keeps at most one of them visible.
 */
package com.lordetec.splicing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordetec.splicing.database.DbOpenHelper;
import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;
import com.lordetec.splicing.utils.Config;

import java.util.ArrayList;

public class UserManageActivity extends AppCompatActivity {


    /**
     * Raw list of UserInfo from findAll, replaced on every setUserList. The adapter is built on
     * this same instance, so the handlers and the adapter always see the same rows.
     */
    private ArrayList mUser_list;
    private UserInfoDao mDao;
    /**
     * Record built by getInputDate and then written by save or update; it holds valid data only
     * after getInputDate has returned true.
     */
    private UserInfo mUserInfo;

    private ListView mUserList;
    private Button mUserAdd;
    private Button mUserModify;
    private Button mUserDel;
    /**
     * Shows the selected user's name, and update and delete read the name back from here to decide
     * which record to write or remove.
     */
    private EditText nameText;

    /**
     * Read-only view of the selected user's flags; update enables these three checkboxes only
     * while edit mode is on.
     */
    private CheckBox mScreen;
    private CheckBox mUserManager;
    private CheckBox mDevicesManager;

    //modify  pwd
    private EditText modifyName;
    private EditText old_PwdText;
    private EditText new_PwdText;
    private EditText new_PwdText1;

    //add user
    private EditText mAddUserName;
    private EditText mAddPwd;
    private EditText mAddPwd1;
    private CheckBox mAddScreen;
    private CheckBox mAddUserManager;
    private CheckBox mAddDevicesManager;

    private FrameLayout mModifyPwdView;
    private FrameLayout mUserAddView;

    /**
     * Holds the logged-in user's name under Config.LOGIN_USER_NAME; every read here falls back to
     * "admin" when nothing is stored.
     */
    private SharedPreferences mLogin_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        mLogin_pref = getSharedPreferences(Config.LOGIN_PREF, MODE_PRIVATE);

        // Opens and closes a writable database through DbOpenHelper before the DAO below runs its
        // first query.
        createDB();
        mUserList = (ListView)findViewById(R.id.user_list);
        /**
         * 读数据库1-->
         */
        mDao = new UserInfoDao(this);
        // This first read is used only for the empty check below; setUserList reads the table
        // again, so a seeded account is picked up.
        mUser_list  = mDao.findAll();
        mUserAdd = (Button)findViewById(R.id.user_add);
        mUserModify = (Button)findViewById(R.id.user_modify);
        mUserDel = (Button)findViewById(R.id.user_del);

        nameText = (EditText)findViewById(R.id.userinfo_name);

        mAddUserName = (EditText) findViewById(R.id.add_user_name);
        mAddPwd = (EditText) findViewById(R.id.add_user_password);
        mAddPwd1 = (EditText) findViewById(R.id.add_user_password1);
        mAddScreen = (CheckBox)findViewById(R.id.add_user_screen1);
        mAddUserManager = (CheckBox) findViewById(R.id.add_user_manager);
        mAddDevicesManager = (CheckBox) findViewById(R.id.add_user_devices_manager);

        modifyName =(EditText) findViewById(R.id.modify_user_name);
        old_PwdText = (EditText) findViewById(R.id.old_password);
        new_PwdText = (EditText) findViewById(R.id.new_password);
        new_PwdText1 = (EditText) findViewById(R.id.new_password1);

        mScreen = (CheckBox)findViewById(R.id.screen1);
        mUserManager = (CheckBox)findViewById(R.id.user_manager_ck);
        mDevicesManager = (CheckBox)findViewById(R.id.devices_manager);


        mScreen.setEnabled(false);
        mUserManager.setEnabled(false);
        mDevicesManager.setEnabled(false);

        mModifyPwdView = (FrameLayout)findViewById(R.id.modify_pwd_view);
        mUserAddView = (FrameLayout)findViewById(R.id.user_add_view);

        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records both the row and the name, because setUserList reselects by name after a
                // reload while getView ticks by row.
                mSelectPosition = position;
                UserInfo info = (UserInfo)mUser_list.get(position);
                mSelName = info.getName();
                setSelectPosition(position);
            }
        });

        // On an empty table, seeds an account named admin with all three flags set to 1.
        if (mUser_list.size() == 0 ){ //默认添加管理员.
            UserInfo mInfo = new UserInfo();
            mInfo.setName("admin");
            mInfo.setPassword("588");
            mInfo.setPassword1("588");
            mInfo.setScreen1(1);
            mInfo.setUser_manager(1);
            mInfo.setDevices_manager(1);
            mDao.add(mInfo);
        }
        /**
         * 设置列表显示.
         */
        mSelName =  mLogin_pref.getString(Config.LOGIN_USER_NAME,"admin");
        setUserList();
    }

    /**
     * 设置列表显示.
     */
    private void setUserList(){
        // Each call builds a new adapter on the fresh list, then selects the first row whose name
        // equals mSelName, compared case-sensitively. For example, with rows [admin, bob] and
        // mSelName "bob", row 1 is selected. If no name matches, nothing is reselected and the
        // detail fields keep their previous contents.
        mUser_list  = mDao.findAll();
        mUserAdapter = new UserListAdapter(this, mUser_list);
        mUserList.setAdapter(mUserAdapter);
        for (int i = 0; i< mUser_list.size(); i++){
            UserInfo infoTmp = (UserInfo) mUser_list.get(i);
            if (infoTmp.getName().equals(mSelName)){
                mUserList.setSelection(i);
                setSelectPosition(i);
                break;
            }
        }
    }
    /**
     * -1 means no row is ticked, since getView compares each row index against this value.
     */
    private int mSelectPosition = -1;
    /**
     * Moves the tick and copies the row's name and flags into the detail views. getItemAtPosition
     * goes through the adapter's getItem, which returns null only for an empty list.
     */
    private void setSelectPosition(int position){
        mSelectPosition = position;
        mUserAdapter.notifyDataSetChanged();
        UserInfo info = (UserInfo)mUserList.getItemAtPosition(position);
        if (info != null) {
            nameText.setText(info.getName());
            // The lock depends on mSelName, not on info's name, so callers must set mSelName to
            // the same row's name before calling.
            if (mSelName.equals("admin")) {//admin 用户不可编辑
                mUserModify.setEnabled(false);
                mUserDel.setEnabled(false);
            } else {
                mUserModify.setEnabled(true);
                mUserDel.setEnabled(true);
            }
            // Only the value 1 checks a box; any other stored value shows it unchecked.
            if (info.getScreen1() == 1) {
                mScreen.setChecked(true);
            } else {
                mScreen.setChecked(false);
            }
            if (info.getUser_manager() == 1) {
                mUserManager.setChecked(true);
            } else {
                mUserManager.setChecked(false);
            }
            if (info.getDevices_manager() == 1) {
                mDevicesManager.setChecked(true);
            } else {
                mDevicesManager.setChecked(false);
            }
        }
    }
    private UserListAdapter mUserAdapter;
    private String mSelName = "";
    /**
     * Adapter over the activity's user list that draws each name and shows the tick only on the
     * row equal to the outer mSelectPosition.
     */
    public class UserListAdapter extends BaseAdapter {
        Activity activity;
        public ArrayList list;

        public UserListAdapter(Activity activity, ArrayList list) {
            this.activity = activity;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Returns null for an empty list; for a non-empty list, an index out of range still throws
         * from list.get.
         */
        public Object getItem(int i) {
            if (list.size() > 0) {
                return list.get(i);
            }
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Recycles row views: a new row stores its child views in a ViewHolder tag, so reused rows
         * skip findViewById. INVISIBLE keeps the tick's space, so names stay aligned whether or
         * not a row is selected.
         */
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();
            if (view == null) {
                view = inflater.inflate(R.layout.user_list_item, null);
                holder = new ViewHolder();
                holder.userName = (TextView) view.findViewById(R.id.user_list_name);
                holder.select = (ImageView) view.findViewById(R.id.user_list_sel);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            UserInfo info = (UserInfo) list.get(i);
            holder.userName.setText(info.getName());
            if (mSelectPosition == i) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        private class ViewHolder {
            TextView userName;
            ImageView select;
        }
    }


    public void Back(View v) {
        finish();
    }


    /**
     * Only opens and closes the database; it returns nothing and leaves no handle open.
     */
    public void createDB() {
        DbOpenHelper dbOpenHelper = new DbOpenHelper(UserManageActivity.this);
        dbOpenHelper.getWritableDatabase();
        dbOpenHelper.close();
    }

    /**
     * Collects form input into a new mUserInfo and replaces mDao. Mode 0 reads the detail name and
     * flags, sets no password and copies the name into mSelName. Mode 1 reads the add panel and
     * requires a non-empty name and two equal passwords. For example, "abc" and "abd" show the
     * passwords_entered_twice toast and return false with mUserInfo unchanged. Any other mode
     * builds a record with an empty name and zero flags.
     */
    private boolean getInputDate(int mode){

        String userName = "";
        String userPwd = "";
        String userPwd1 = "";
        int userScreen = 0;
        int userUserManager = 0;
        int userDeviceManager = 0;
        if (mode ==  0) {
            userName = nameText.getText().toString();
            userScreen = dealBoolean(mScreen.isChecked());
            userUserManager = dealBoolean(mUserManager.isChecked());
            userDeviceManager = dealBoolean(mDevicesManager.isChecked());
            // The edited name becomes the selection key, so update's lookup and the later reselect
            // both use it.
            mSelName = userName;
        }else if (mode ==1){
            userName = mAddUserName.getText().toString();
            userPwd = mAddPwd.getText().toString();
            userPwd1 = mAddPwd1.getText().toString();

            userScreen = dealBoolean(mAddScreen.isChecked());
            userUserManager = dealBoolean(mAddUserManager.isChecked());
            userDeviceManager =dealBoolean(mAddDevicesManager.isChecked());

            // The checks run in order, empty fields first and then equality, and the first failure
            // shows one toast and returns false.
            if (userName.length() <=0 || userPwd.length() <=0 || userPwd1.length() <= 0){
                Toast.makeText(UserManageActivity.this,getResources().getString(R.string.enter_user_password),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!userPwd.equals(userPwd1)){
                Toast.makeText(UserManageActivity.this,getResources().getString(R.string.passwords_entered_twice),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        mDao = new UserInfoDao(this);
        mUserInfo = new UserInfo();


        mUserInfo.setName(userName);
        // Only an added user gets passwords; in edit mode the record carries just the name and
        // flags.
        if (mode == 1) {
            mUserInfo.setPassword(userPwd);
            mUserInfo.setPassword1(userPwd1);
        }
        mUserInfo.setScreen1(userScreen);
        mUserInfo.setUser_manager(userUserManager);
        mUserInfo.setDevices_manager(userDeviceManager);

        return  true;

    }

    /**
     * Switches on the clicked view's id: user_add opens the add panel, add_ok validates and stores
     * a new user, and add_cancel hides both panels.
     */
    public void save(View v) {
        Config.CloseInput(this);
        switch (v.getId()) {
            case R.id.user_add:
                DisMissDialog(1);
                break;
            case R.id.add_ok:
                 if (getInputDate(1)) {
                     int size = mUser_list.size();
                     boolean isAdd = true;
                     // The duplicate test uses the in-memory list and exact name equality, so a
                     // name differing only in case counts as new.
                     for (int i = 0; i < size; i++) {
                         UserInfo infot = (UserInfo) mUser_list.get(i);
                         if (infot.getName().equals(mUserInfo.getName())) {
                             isAdd = false;
                             Toast.makeText(UserManageActivity.this, getResources().getString(R.string.user_exists),
                                     Toast.LENGTH_SHORT).show();
                         }
                     }
                     if (isAdd) {
                         mDao.add(mUserInfo);
                         // The form is cleared before the reload and the panel is hidden only
                         // after a successful add; a failed check leaves the user's input in
                         // place.
                         mAddUserName.setText("");
                         mAddPwd.setText("");
                         mAddPwd1.setText("");
                         mAddScreen.setChecked(false);
                         mAddUserManager.setChecked(false);
                         mAddDevicesManager.setChecked(false);

                         Toast.makeText(UserManageActivity.this, getResources().getString(R.string.save_sus),
                                 Toast.LENGTH_SHORT).show();
                         // mSelName is not changed by an add, so the previous selection stays
                         // selected after the reload.
                         setUserList();
                         if (mUserAddView.getVisibility() == View.VISIBLE) {
                             mUserAddView.setVisibility(View.GONE);
                         }
                     }
                 }

                break;
            case R.id.add_cancel:
                DisMissDialog(2);
                break;

        }
    }

    /**
     * 修改更新数据库
     * @param v
     */
    private boolean isModify = false;
    public void update(View v) {
        Config.CloseInput(this);
        DisMissDialog(2);
        if (!isModify) {
            mUserModify.setText(getResources().getString(R.string.save));
            isModify = true;
            mScreen.setEnabled(true);
            mUserManager.setEnabled(true);
            mDevicesManager.setEnabled(true);
        }else{
            mUserModify.setText(getResources().getString(R.string.user_modify));
            isModify = false;
            mScreen.setEnabled(false);
            mUserManager.setEnabled(false);
            mDevicesManager.setEnabled(false);
            // getInputDate(0) cannot fail, so the second press always tries a save. The update is
            // written only when the name in the detail field matches a listed user.
            if (getInputDate(0)) {
                int size = mUser_list.size();
                for (int i = 0; i < size; i++) {
                    UserInfo infot = (UserInfo) mUser_list.get(i);
                    if (infot.getName().equals(mSelName)) {
                        mDao.update(mUserInfo);
                        Toast.makeText(UserManageActivity.this, getResources().getString(R.string.user_modify_sus),
                                Toast.LENGTH_SHORT).show();
                        setUserList();
                    }
                }
            }
        }
    }
    /**
     * 从数据库删除用户
     * @param v
     */
    public void delete(View v) {
        Config.CloseInput(this);
        DisMissDialog(2);
        // Reads the name from the layout view rather than the field, so the removed user is
        // whatever name the detail view shows.
        EditText nameText = (EditText) findViewById(R.id.userinfo_name);
        String name = nameText.getText().toString();
        // Refuses to delete the logged-in user. setSelectPosition disables the delete button for
        // admin as well.
        if (!name.equals(mLogin_pref.getString(Config.LOGIN_USER_NAME, "admin"))) {
            UserInfoDao dao = new UserInfoDao(this);
            dao.delete(name);
            // The deleted user can't stay selected: the logged-in user is selected, as on opening.
            mSelName = mLogin_pref.getString(Config.LOGIN_USER_NAME, "admin");
            Toast.makeText(this, getResources().getString(R.string.user_del_sus), Toast.LENGTH_SHORT).show();
            setUserList();
        }else{
            Toast.makeText(this, getResources().getString(R.string.user_not_del), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 修改密码对话框.
     * @param v
     */
    public void ModifyPwd (View v) {
        Config.CloseInput(this);
        switch (v.getId()) {
            case R.id.user_modify_pwd:
                DisMissDialog(0);
                break;
            case R.id.modify_pwd_ok:
                String  userPwd = old_PwdText.getText().toString();
                String userNewPwd = new_PwdText.getText().toString();
                String userNewPwd1 = new_PwdText1.getText().toString();
                // All three fields must be filled. After this check the emptiness tests on the
                // next condition always pass, so only the equality of the two new entries decides.
                if (TextUtils.isEmpty(userPwd ) || TextUtils.isEmpty(userNewPwd) || TextUtils.isEmpty(userNewPwd1)) {
                    Toast.makeText(this, getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
                    return ;
                }
                if (!TextUtils.isEmpty(userNewPwd) && !TextUtils.isEmpty(userNewPwd1) &&
                        !userNewPwd.equals(userNewPwd1)){

                    Toast.makeText(this, getResources().getString(R.string.passwords_entered_twice), Toast.LENGTH_SHORT).show();
                    return ;
                }
                int size = mUser_list.size();
                for (int i = 0; i < size; i++) {
                    UserInfo infot = (UserInfo) mUser_list.get(i);
                    if (infot.getName().equals(mSelName)) {
                        // The old password is compared with the copy held in mUser_list, so it
                        // reflects the last reload. For example, old "111" against a stored "222"
                        // shows password_error and keeps the panel open.
                        if (userPwd.equals(infot.getPassword())) { // 旧密码匹配
                            mDao = new UserInfoDao(this);
                            mUserInfo = new UserInfo();
                            mUserInfo.setName(mSelName);
                            mUserInfo.setPassword(userNewPwd);
                            mUserInfo.setPassword1(userNewPwd1);
                            mDao.updatePwd(mUserInfo);
                            Toast.makeText(UserManageActivity.this,
                                    getResources().getString(R.string.user_modify_sus), Toast.LENGTH_SHORT).show();
                            setUserList();
                            // The panel closes only on success. Both outcomes then clear the three
                            // password fields.
                            mModifyPwdView.setVisibility(View.GONE);
                        }else{
                            Toast.makeText(UserManageActivity.this, getResources().getString(R.string.password_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        old_PwdText.setText("");
                        new_PwdText.setText("");
                        new_PwdText1.setText("");
                    }
                }

                break;
            case R.id.modify_pwd_cancel:
                modifyName.setText("");
                old_PwdText.setText("");
                new_PwdText.setText("");
                new_PwdText1.setText("");
                DisMissDialog(2);
                break;
        }
    }

    /**
     * Type 1 shows the add panel and hides the password panel. Type 0 shows the password panel,
     * filling in the name only when it was hidden, and hides the add panel. Any other value, such
     * as the 2 callers pass, hides both.
     */
    private void DisMissDialog(int type){
        if (type == 1) {//添加用户
            if (mUserAddView.getVisibility() == View.GONE) {
                mUserAddView.setVisibility(View.VISIBLE);
            }
            if (mModifyPwdView.getVisibility() == View.VISIBLE) {//关闭修改密码对话框
                mModifyPwdView.setVisibility(View.GONE);
            }

        }else if(type == 0){//修改密码
            if (mModifyPwdView.getVisibility() == View.GONE) {
                modifyName.setText(mSelName);
                mModifyPwdView.setVisibility(View.VISIBLE);
            }
            if(mUserAddView.getVisibility() == View.VISIBLE){//关闭添加用户对话框
                mUserAddView.setVisibility(View.GONE);
            }
        }else{//隐藏所有浮动框
            if (mModifyPwdView.getVisibility() == View.VISIBLE) {//关闭修改密码对话框
                mModifyPwdView.setVisibility(View.GONE);
            }
            if(mUserAddView.getVisibility() == View.VISIBLE){//关闭添加用户对话框
                mUserAddView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps true to 1 and false to 0, matching the ==1 tests in setSelectPosition.
     */
    private int dealBoolean(Boolean st){
        int i = 0;
        if (st){
            i = 1;
        }
        return  i;
    }
}
