/*
 * Creates the question bank schema: a questions table with the columns QuestionDao maps and a
 * menus table with the columns MenuDao maps.
 */
package com.taltetro.angui.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 安规题库数据库
 */
public class TikuDbHelper extends BaseDbHelper {

    public TikuDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * 初始化表结构
     */
    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        // One StringBuffer builds both CREATE statements, and execSQL runs them in order.
        StringBuffer sql = new StringBuffer();
        // 题目表，questions
        sql.append("Create TABLE ")
                .append("questions")
                .append("(")
                .append("[id] integer PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL")
                .append(",[classify] integer")
                .append(",[name] varchar")  // 题目问题
                .append(",[sela] varchar")  // 题目选项a
                .append(",[selb] varchar")
                .append(",[selc] varchar")
                .append(",[seld] varchar")
                .append(",[sele] varchar")
                .append(",[self] varchar")  // 题目选项f
                .append(",[answer] varchar")// 题目答案
                .append(",[origin] varchar")
                .append(",[pics] varchar")  // 题目图片
                .append(",[pinyin] varchar")// 题目拼音首字母
                .append(")");
        db.execSQL(sql.toString());

        // Clears the buffer so the menus statement is not appended to the questions statement that
        // has already run.
        sql.setLength(0);
        // 构建菜单表
        sql.append("Create TABLE ")
                .append("menus")
                .append("(")
                .append("[id] integer PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL")
                .append(",[dbtype] integer")
                .append(",[dbversion] integer")
                .append(",[menuname] varchar")
                .append(",[menuid] integer")
                .append(",[menuicon] varchar")
                .append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Empty, so a higher version number leaves both tables as they are.
     */
    @Override
    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
