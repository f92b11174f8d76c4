/*
 * Creates the schema of the search question database: one questions table with the columns
 * SearchDao reads and writes, including a required dbId.
 */
package com.taltetro.angui.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 搜索用题目数据库
 */
public class SearchDbHelper extends BaseDbHelper {

    public SearchDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * 初始化表结构
     */
    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        // Brackets quote each column name, so names such as self are taken as plain identifiers.
        StringBuffer sql = new StringBuffer();
        // 题目表，questions
        sql.append("Create TABLE ")
                .append("questions")
                .append("(")
                .append("[id] integer PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL")
                .append(",[dbId] integer NOT NULL")
                .append(",[classify] integer")
                .append(",[name] varchar")
                .append(",[sela] varchar")
                .append(",[selb] varchar")
                .append(",[selc] varchar")
                .append(",[seld] varchar")
                .append(",[sele] varchar")
                .append(",[self] varchar")
                .append(",[answer] varchar")
                .append(",[origin] varchar")
                .append(",[pics] varchar")
                .append(",[pinyin] varchar")
                .append(")");
        db.execSQL(sql.toString());

    }

    /**
     * Empty, so raising the version passed to the constructor leaves the existing table unchanged.
     */
    @Override
    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
