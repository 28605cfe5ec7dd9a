/*
 * Drives UserManageActivity through its add, modify, delete and password forms by typing into
 * fields and clicking buttons, then checks both the toast and the rows read back through
 * UserInfoDao. A new activity and DAO are built before every test. The tests expect the store to
 * begin with exactly one user, "admin" with password "588" and the user-manager flag, acting as
 * the logged-in user.
 */
package com.lordetec.splicing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lordetec.splicing.database.UserInfo;
import com.lordetec.splicing.database.UserInfoDao;

import org.junit.Before;
import org.junit.Test;

public class UserManageTest extends AppTest {
    private UserManageActivity users;
    private UserInfoDao dao;

    @Before
    public void open() {
        users = start(UserManageActivity.class, null).get();
        dao = new UserInfoDao(app);
    }

    private void type(int id, String text) {
        ((EditText) users.findViewById(id)).setText(text);
    }

    /**
     * Always ticks the devices-manager box before submitting, which is why a user added here reads
     * back with that flag set to 1 and the others 0.
     */
    private void addUser(String name, String pwd, String pwd1) {
        click(users, R.id.user_add);
        type(R.id.add_user_name, name);
        type(R.id.add_user_password, pwd);
        type(R.id.add_user_password1, pwd1);
        ((CheckBox) users.findViewById(R.id.add_user_devices_manager)).setChecked(true);
        click(users, R.id.add_ok);
    }

    /**
     * Clicks every row whose name matches, with a null view and id 0; if no row matches nothing is
     * clicked, and a later button works on whatever was selected before.
     */
    private void select(String name) {
        ListView list = users.findViewById(R.id.user_list);
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter's items are expected to be UserInfo objects, so the cast fails on any
            // other item type.
            if (((UserInfo) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void addModifyAndDeleteAUser() {
        UserInfo admin = dao.findByName("admin");
        assertEquals("588", admin.getPassword());
        assertEquals(1, admin.getUser_manager());

        addUser("bob", "pw", "pw");
        assertEquals(string(R.string.save_sus), toast());
        UserInfo bob = dao.findByName("bob");
        assertEquals(0, bob.getScreen1());
        assertEquals(1, bob.getDevices_manager());
        // Two rows means admin plus bob, so a successful add also refreshes the list.
        assertEquals(2, ((ListView) users.findViewById(R.id.user_list)).getCount());

        select("bob");
        // The first click is expected to open bob's flags for editing; the second click, after the
        // boxes are ticked, saves them.
        click(users, R.id.user_modify);
        ((CheckBox) users.findViewById(R.id.screen1)).setChecked(true);
        ((CheckBox) users.findViewById(R.id.user_manager_ck)).setChecked(true);
        click(users, R.id.user_modify);
        assertEquals(string(R.string.user_modify_sus), toast());
        assertEquals(1, dao.findByName("bob").getScreen1());
        assertEquals(1, dao.findByName("bob").getUser_manager());

        select("bob");
        click(users, R.id.user_del);
        assertEquals(string(R.string.user_del_sus), toast());
        assertNull(dao.findByName("bob"));
    }

    @Test
    public void addRefusesEmptyFieldsMismatchedPasswordsAndDuplicateNames() {
        // Empty passwords are refused before the two fields are compared.
        addUser("carol", "", "");
        assertEquals(string(R.string.enter_user_password), toast());
        assertNull(dao.findByName("carol"));
        addUser("carol", "a", "b");
        assertEquals(string(R.string.passwords_entered_twice), toast());
        assertNull(dao.findByName("carol"));
        // A name that already exists is refused even when both passwords match.
        addUser("admin", "1", "1");
        assertEquals(string(R.string.user_exists), toast());
        // One row means neither carol attempt nor the duplicate admin was stored.
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void theLoggedInUserIsNotDeleted() {
        select("admin");
        click(users, R.id.user_del);
        // admin is the logged-in user, so deleting it is refused and the row stays.
        assertEquals(string(R.string.user_not_del), toast());
        assertTrue(dao.findByName("admin") != null);
    }

    @Test
    public void passwordChangeChecksEmptyMismatchAndOldPassword() {
        click(users, R.id.user_modify_pwd);
        // Submitting the form with every field empty gives the empty-password toast.
        click(users, R.id.modify_pwd_ok);
        assertEquals(string(R.string.password_empty), toast());

        type(R.id.old_password, "588");
        type(R.id.new_password, "a");
        type(R.id.new_password1, "b");
        click(users, R.id.modify_pwd_ok);
        assertEquals(string(R.string.passwords_entered_twice), toast());

        // A wrong old password is refused even when the two new ones agree, and the stored
        // password stays "588".
        type(R.id.old_password, "wrong");
        type(R.id.new_password, "new");
        type(R.id.new_password1, "new");
        click(users, R.id.modify_pwd_ok);
        assertEquals(string(R.string.password_error), toast());
        assertEquals("588", dao.findByName("admin").getPassword());

        type(R.id.old_password, "588");
        type(R.id.new_password, "new");
        type(R.id.new_password1, "new");
        click(users, R.id.modify_pwd_ok);
        assertEquals(string(R.string.user_modify_sus), toast());
        assertEquals("new", dao.findByName("admin").getPassword());
        // After a successful change the password form is no longer shown.
        assertFalse(users.findViewById(R.id.modify_pwd_view).isShown());
    }
}
