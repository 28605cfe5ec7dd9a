/*
 * Opens the local SQLite file user.db at schema version 1 through SQLiteOpenHelper, which calls
 * onCreate only when the file does not exist yet and creates there the single userinfo table that
 * UserInfoDao works on.
 */
package com.lordetec.splicing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "user.db";
    private static final int   DB_VERSION = 1;

    public DbOpenHelper(Context context){
        super(context,DB_NAME,null,DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Makes one row per user with a name, two password columns and integer screen and manager
        // columns; SQLite assigns id on insert.
        String sql = "create table userinfo(id integer primary key autoincrement,"
                +"name varchar(20),"
                +"password varchar(20),"
                +"password1 varchar(20),"
                +"screen1 int,screen2 int,screen3 int,screen4 int,"
                +"user_manager int,devices_manager int)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
