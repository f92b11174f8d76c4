package com.taltetro.angui.localdal.general;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.util.AppLog;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

public class MySqlHelper extends SQLiteHelper {
    public MySqlHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    private void migrateCollectTable(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Create TABLE IF NOT EXISTS Collect2 (");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[dbtype] integer NOT NULL");
        sb.append(",[class] integer NOT NULL");
        sb.append(",[num] integer NOT NULL");
        sb.append(",[iswrong] integer");
        sb.append(",[iscollect] integer");
        sb.append(",[ishidden] integer");
        sb.append(",[wrongnum] integer");
        sb.append(",[donerecord] varchar(50)");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX db_type ON Collect2 (dbtype)");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("insert into Collect2 select * from Collect");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("drop table Collect");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("ALTER TABLE Collect2 RENAME TO Collect");
        db.execSQL(sb.toString());
    }
    private void createSearchDbsTable(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Create TABLE IF NOT EXISTS searchDbs(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[discription] varchar(50)");
        sb.append(",[name] varchar(50) NOT NULL");
        sb.append(",[pwd] varchar(50)");
        sb.append(",[version] varchar(50)");
        sb.append(",[content] varchar(50)");
        sb.append(",[res] varchar(50)");
        sb.append(",[textlink] varchar(50)");
        sb.append(",[isactive] integer");
        sb.append(",[date] varchar(50) NOT NULL");
        sb.append(")");
        db.execSQL(sb.toString());
    }
    private void createNewsTables(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Create TABLE IF NOT EXISTS news_like(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[type] integer NOT NULL");
        sb.append(",[article_type] integer NOT NULL");
        sb.append(",[article_id] integer NOT NULL");
        sb.append(",[date] varchar(255)");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("Create TABLE IF NOT EXISTS news_comment_like(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[type] integer NOT NULL");
        sb.append(",[article_type] integer NOT NULL");
        sb.append(",[article_id] integer NOT NULL");
        sb.append(",[comment_id] integer NOT NULL");
        sb.append(",[date] varchar(255)");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("Create TABLE IF NOT EXISTS user_collects(");
        sb.append("[id] integer PRIMARY KEY NOT NULL");
        sb.append(",[user_id] integer NOT NULL");
        sb.append(",[collect_type] integer NOT NULL");
        sb.append(",[article_id] integer NOT NULL");
        sb.append(",[goods_id] integer NOT NULL");
        sb.append(",[interest_id] integer NOT NULL");
        sb.append(",[is_del] integer NOT NULL");
        sb.append(",[title] varchar(255)");
        sb.append(",[date] varchar(255)");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("Create TABLE IF NOT EXISTS check_detail(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[user_id] integer NOT NULL");
        sb.append(",[type] integer NOT NULL");
        sb.append(",[object_id] integer NOT NULL");
        sb.append(",[object_type] integer NOT NULL");
        sb.append(",[object_title] varchar(255) NOT NULL");
        sb.append(",[opinion] varchar(255)");
        sb.append(",[result] integer NOT NULL");
        sb.append(",[admin_name] varchar(255) NOT NULL");
        sb.append(",[is_read] integer NOT NULL");
        sb.append(",[date] integer");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("Create TABLE IF NOT EXISTS comment(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[cid] integer NOT NULL");
        sb.append(",[tag] integer NOT NULL");
        sb.append(",[article_id] integer NOT NULL");
        sb.append(",[user_id] integer NOT NULL");
        sb.append(",[user_name] varchar(255) NOT NULL");
        sb.append(",[user_portrait] varchar(255)");
        sb.append(",[parent_id] integer");
        sb.append(",[content] varchar(255) NOT NULL");
        sb.append(",[tu_id] integer");
        sb.append(",[tu_name] varchar(255)");
        sb.append(",[tc_id] integer");
        sb.append(",[tc_content] varchar(255)");
        sb.append(",[son_num] integer");
        sb.append(",[thumb_num] integer");
        sb.append(",[author_id] integer");
        sb.append(",[article_title] varchar(255)");
        sb.append(",[type] integer NOT NULL");
        sb.append(",[is_read] integer NOT NULL");
        sb.append(",[date] varchar(255)");
        sb.append(")");
        db.execSQL(sb.toString());
    }
    private void addLocalDbsColumns(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append("ALTER TABLE localDbs ADD COLUMN net_id integer");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("ALTER TABLE localDbs ADD COLUMN share_flag integer");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("ALTER TABLE localDbs ADD COLUMN share_code varchar(50)");
        db.execSQL(sb.toString());
    }
    private void migrateCommentTable(SQLiteDatabase db)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Create TABLE IF NOT EXISTS comment2(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[cid] integer NOT NULL");
        sb.append(",[tag] integer NOT NULL");
        sb.append(",[article_id] integer NOT NULL");
        sb.append(",[user_id] integer NOT NULL");
        sb.append(",[user_name] varchar(255) NOT NULL");
        sb.append(",[user_portrait] varchar(255)");
        sb.append(",[parent_id] integer");
        sb.append(",[content] varchar(255) NOT NULL");
        sb.append(",[tu_id] integer");
        sb.append(",[tu_name] varchar(255)");
        sb.append(",[tc_id] integer");
        sb.append(",[tc_content] varchar(255)");
        sb.append(",[son_num] integer");
        sb.append(",[thumb_num] integer");
        sb.append(",[author_id] integer");
        sb.append(",[article_title] varchar(255)");
        sb.append(",[type] integer NOT NULL");
        sb.append(",[is_read] integer NOT NULL");
        sb.append(",[date] varchar(255)");
        sb.append(")");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("insert into comment2 select * from comment");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("drop table comment");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("ALTER TABLE comment2 RENAME TO comment");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("UPDATE localDbs set isactive=1");
        db.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("Create TABLE IF NOT EXISTS loadedDbs(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[discription] varchar(50)");
        sb.append(",[name] varchar(50) NOT NULL");
        sb.append(",[nameLocal] varchar(255)");
        sb.append(",[pwd] varchar(50)");
        sb.append(",[version] varchar(50)");
        sb.append(",[content] varchar(50)");
        sb.append(",[res] varchar(50)");
        sb.append(",[textlink] varchar(50)");
        sb.append(",[isactive] integer");
        sb.append(",[date] varchar(50) NOT NULL");
        sb.append(")");
        db.execSQL(sb.toString());
    }
	@Override
	protected void createTables(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
        sb.append("Create TABLE IF NOT EXISTS Collect (");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[dbtype] integer NOT NULL");
        sb.append(",[class] integer NOT NULL");
        sb.append(",[num] integer NOT NULL");
        sb.append(",[iswrong] integer");
        sb.append(",[iscollect] integer");
        sb.append(",[ishidden] integer");
        sb.append(",[wrongnum] integer");
        sb.append(",[donerecord] varchar(50)");
        sb.append(")");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("CREATE INDEX db_type ON Collect (dbtype)");
        db.execSQL(sb.toString());
        
        sb.setLength(0);
        sb.append("Create  TABLE IF NOT EXISTS Schedule(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[dbtype] integer NOT NULL");
        sb.append(",[classify] integer NOT NULL");
        sb.append(",[mode] integer");
        sb.append(",[down] integer");
        sb.append(",[random] integer");
        sb.append(",[recite] integer");
        sb.append(")");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("Create  TABLE IF NOT EXISTS Note(");
        sb.append("[id] integer PRIMARY KEY NOT NULL");
        sb.append(",[qid] integer NOT NULL");
        sb.append(",[uid] integer NOT NULL");
        sb.append(",[uname] varchar(255) NOT NULL");
        sb.append(",[uportrait] varchar(255)");
        sb.append(",[dbtype] integer NOT NULL");
        sb.append(",[classify] integer NOT NULL");
        sb.append(",[content] varchar(255) NOT NULL");
        sb.append(",[thumbnum] integer");
        sb.append(",[date] varchar(255)");
        sb.append(")");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("Create  TABLE IF NOT EXISTS Recommand(");
        sb.append("[id] integer NOT NULL");
        sb.append(",[pic] varchar(255) NOT NULL");
        sb.append(",[link] varchar(255) NOT NULL");
        sb.append(",[date] varchar(255) NOT NULL");
        sb.append(")");
        db.execSQL(sb.toString());
        //insert default recommand
        sb.setLength(0);
        sb.append("insert into Recommand values(8,'20181216/03e499218634566e63f33b728f2543ed.png','20181216/66b558ed7144a24547fd959c79ef14e3.png','2017-08-20 21:57:11')");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("Create  TABLE IF NOT EXISTS BookMsg(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[uid] varchar(50)");
        sb.append(",[convid] varchar(50) NOT NULL");
        sb.append(",[type] varchar(50) NOT NULL");
        sb.append(",[fuid] varchar(50) NOT NULL");
        sb.append(",[funame] varchar(50) NOT NULL");
        sb.append(",[fuportrait] varchar(50)");
        sb.append(",[tuid] varchar(50) NOT NULL");
        sb.append(",[tuname] varchar(50) NOT NULL");
        sb.append(",[tuportrait] varchar(50)");
        sb.append(",[contype] varchar(50)");
        sb.append(",[content] varchar(255) NOT NULL");
        sb.append(",[date] varchar(50) NOT NULL");
        sb.append(")");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("Create  TABLE IF NOT EXISTS localDbs(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[net_id] integer");
        sb.append(",[discription] varchar(50)");
        sb.append(",[name] varchar(50) NOT NULL");
        sb.append(",[pwd] varchar(50)");
        sb.append(",[version] varchar(50)");
        sb.append(",[content] varchar(50)");
        sb.append(",[res] varchar(50)");
        sb.append(",[textlink] varchar(50)");
        sb.append(",[isactive] integer");
        sb.append(",[share_flag] integer");
        sb.append(",[share_code] varchar(50)");
        sb.append(",[date] varchar(50) NOT NULL");
        sb.append(")");
        db.execSQL(sb.toString());

        sb.setLength(0);
        sb.append("Create TABLE IF NOT EXISTS loadedDbs(");
        sb.append("[id] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        sb.append(",[discription] varchar(50)");
        sb.append(",[name] varchar(50) NOT NULL");
        sb.append(",[pwd] varchar(50)");
        sb.append(",[version] varchar(50)");
        sb.append(",[content] varchar(50)");
        sb.append(",[res] varchar(50)");
        sb.append(",[textlink] varchar(50)");
        sb.append(",[isactive] integer");
        sb.append(",[date] varchar(50) NOT NULL");
        sb.append(")");
        db.execSQL(sb.toString());

        createNewsTables(db);
        createSearchDbsTable(db);
	}

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        AppLog.info("do db upgrade");
        if(oldVersion==5)
        {
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);
            sb.append("ALTER TABLE Note ADD COLUMN dbtype integer");
            db.execSQL(sb.toString());

            createNewsTables(db); //add news tables
            addLocalDbsColumns(db);
            migrateCommentTable(db);
            migrateCollectTable(db);
            createSearchDbsTable(db);
        }
        if(oldVersion==6)
        {
            createNewsTables(db); //add news tables
            addLocalDbsColumns(db);
            migrateCommentTable(db);
            migrateCollectTable(db);
            createSearchDbsTable(db);
        }
        if(oldVersion==7)
        {
            addLocalDbsColumns(db);
            migrateCommentTable(db);
            migrateCollectTable(db);
            createSearchDbsTable(db);
        }
        if(oldVersion==8)
        {
            migrateCommentTable(db);
            migrateCollectTable(db);
            createSearchDbsTable(db);
        }
        if(oldVersion==9)
        {
            migrateCollectTable(db);
            createSearchDbsTable(db);
        }
        if(oldVersion==10)
        {
            createSearchDbsTable(db);
        }
    }
}
