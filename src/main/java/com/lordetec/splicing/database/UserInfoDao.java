/*
 * Saves, changes, deletes and reads rows of the userinfo table as UserInfo objects, and every
 * method gets its database through one DbOpenHelper made from the given Context. All statements
 * bind values through ? placeholders and pick rows by name, so a write touches every row with that
 * name. Reads walk a cursor and copy each row's columns into a new UserInfo.
 */
package com.lordetec.splicing.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UserInfoDao {
    private DbOpenHelper helper;
    public UserInfoDao(Context context){
        helper = new DbOpenHelper(context);
    }

    //添加
    public void add(UserInfo userInfo){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only screen1 is written out of the four screen columns, so screen2 to screen4 are left
        // null in a new row, and id comes from autoincrement.
        String sql = "insert into userinfo(name,password,password1,screen1,user_manager,devices_manager) values(?,?,?,?,?,?)";
        Object[] params = {userInfo.getName(),userInfo.getPassword(),userInfo.getPassword1(),userInfo.getScreen1(),userInfo.getUser_manager(),userInfo.getDevices_manager()};
        // The params are bound in order to the placeholders, so a name or password text is passed
        // as a value and never becomes part of the SQL.
        db.execSQL(sql,params);

        db.close();
    }

    //更新(权限)
    public void update(UserInfo userInfo){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Sets the screen1 and manager columns only and leaves the passwords unchanged; a name
        // with no row updates nothing and raises no error.
        String sql = "update userinfo set screen1=?,user_manager=?,devices_manager=? where name=?";
        Object[] params = {userInfo.getScreen1(),userInfo.getUser_manager(),userInfo.getDevices_manager(),userInfo.getName()};
        db.execSQL(sql,params);

        db.close();
    }

    //更新(密码)
    public void updatePwd(UserInfo userInfo){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Sets both password columns together from the same UserInfo, matched by name.
        String sql = "update userinfo set password=?,password1=? where name=?";
        Object[] params = {userInfo.getPassword(),userInfo.getPassword1(),userInfo.getName()};
        db.execSQL(sql,params);

        db.close();
    }

    //删除
    public void delete(String name){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deletes every row with this name; if no row has it, nothing happens.
        String sql = "delete from userinfo where name=?";
        Object[] params = {name};
        db.execSQL(sql,params);
        db.close();
    }

    //查询
    public UserInfo findByName(String name){
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from userinfo where name=?";
        String[] params = {name};
        Cursor cursor = db.rawQuery(sql,params);
        UserInfo userInfo = null;
        // If several rows share the name, each pass replaces userInfo, so the last row returned
        // wins; with no match the loop never runs and null is returned.
        while(cursor.moveToNext()){
            // Columns are found by name with getColumnIndex, so the code does not depend on the
            // column order in the table.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String password1 = cursor.getString(cursor.getColumnIndex("password1"));
            int screen1 = cursor.getInt(cursor.getColumnIndex("screen1"));
            int user_manager = cursor.getInt(cursor.getColumnIndex("user_manager"));
            int devices_manager = cursor.getInt(cursor.getColumnIndex("devices_manager"));
            userInfo = new UserInfo(id,name,password,password1,screen1,user_manager,devices_manager);
        }
        cursor.close();
        return userInfo;
    }

    //查询全部
    public ArrayList<UserInfo> findAll(){
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from userinfo";
        Cursor cursor = db.rawQuery(sql,null);
        ArrayList<UserInfo> userInfos = new ArrayList<>();
        // An empty table gives an empty list, never null, and each row becomes its own UserInfo in
        // cursor order.
        while(cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String password1 = cursor.getString(cursor.getColumnIndex("password1"));
            int screen1 = cursor.getInt(cursor.getColumnIndex("screen1"));
            int user_manager = cursor.getInt(cursor.getColumnIndex("user_manager"));
            int devices_manager = cursor.getInt(cursor.getColumnIndex("devices_manager"));
            UserInfo userInfo = new UserInfo(id,name,password,password1,screen1,user_manager,devices_manager);
            userInfos.add(userInfo);
        }
        cursor.close();
        return userInfos;
    }
}
