/*
 * Wraps the localdal ArticleCommentLikeDao to delete comment-like rows by id, list them by a
 * condition fragment and insert new rows, logging each insert result.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.model.net.ArticleCommentLike;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class ArticleCommentLikeDao {

    private com.taltetro.angui.localdal.general.ArticleCommentLikeDao dal;

    public ArticleCommentLikeDao(Context context, SQLiteHelper helper) {
        this.dal = new com.taltetro.angui.localdal.general.ArticleCommentLikeDao(context, helper);
    }

    /**
     * Deletes the like row with the given id.
     */
    public boolean delete(int id) {
        // The condition begins with " And ", the same fragment form that query callers pass.
        String sql = " And id = " + id;
        return dal.deleteWhere(sql);
    }

    public List<ArticleCommentLike> query(String sql) {

        // The sql argument is handed unchanged to the dal as a condition fragment.
        return dal.queryList(sql);
    }


    public boolean save(ArticleCommentLike articleCommentLike) {
        boolean result = dal.insertLike(articleCommentLike);
        AppLog.info("insert Db:" + result);
        return result;
    }


}
