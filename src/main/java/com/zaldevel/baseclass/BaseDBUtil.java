/*
 * SQLite helper base bound to appdata.db at version 1. The base onCreate creates no tables, so
 * subclasses create their own.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基类，各表由子类创建
 */
public abstract class BaseDBUtil extends SQLiteOpenHelper {
    public static final String DB_NAME = "appdata.db";
    /**
     * Raising this makes the platform call onUpgrade on existing databases.
     */
    public static final int DB_VERSION = 1;

    public BaseDBUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 基础库本身没有表
    }
}
