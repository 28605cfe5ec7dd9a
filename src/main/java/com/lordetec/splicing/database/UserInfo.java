/*
 * Holds one user record as plain fields, with a getter and setter for each; it does no checking of
 * its own.
 */
package com.lordetec.splicing.database;

/**
 * One row of the userinfo table: name, two copies of the password and the permission flags
 * (1 allowed, 0 not).
 */
public class UserInfo {
    private int id;
    private String Name;
    private String Password;
    private String Password1;
    /**
     * Screen1, User_manager and Devices_manager are the permission flags. SettingActivity reads
     * the last two and treats any non-zero value as allowed.
     */
    private int Screen1;
    private int User_manager;
    private int Devices_manager;

    public UserInfo() {
    }

    /**
     * Arguments come in field order: id, name, both passwords, then the screen, user and device
     * flags. So new UserInfo(0, "bob", "pw", "pw", 1, 0, 0) allows only the screen flag.
     */
    public UserInfo(int id, String name, String password, String password1, int screen1, int user_manager, int devices_manager) {
        this.id = id;
        this.Name = name;
        this.Password = password;
        this.Password1 = password1;
        this.Screen1 = screen1;
        this.User_manager = user_manager;
        this.Devices_manager = devices_manager;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return Name; }

    public void setName(String name) { Name = name; }

    public String getPassword() { return Password; }

    public void setPassword(String password) { Password = password; }

    public String getPassword1() { return Password1; }

    public void setPassword1(String password1) { Password1 = password1; }

    public int getScreen1() { return Screen1; }

    public void setScreen1(int screen1) { Screen1 = screen1; }

    public int getUser_manager() { return User_manager; }

    public void setUser_manager(int user_manager) { User_manager = user_manager; }

    public int getDevices_manager() { return Devices_manager; }

    public void setDevices_manager(int devices_manager) { Devices_manager = devices_manager; }
}
