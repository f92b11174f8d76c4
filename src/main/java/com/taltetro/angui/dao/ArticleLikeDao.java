/*
 * Tracks which articles are liked through ArticleLikeLocalDal. Every method considers only rows
 * with type 1 for a given article id, across check, delete, insert and single lookup.
 */
package com.taltetro.angui.dao;

import android.content.Context;

import com.taltetro.angui.localdal.general.ArticleLikeLocalDal;
import com.taltetro.angui.model.net.ArticleLike;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

import app.util.AppLog;

public class ArticleLikeDao {

    private ArticleLikeLocalDal dal;

    public ArticleLikeDao(Context context, SQLiteHelper helper) {
        this.dal = new ArticleLikeLocalDal(context, helper);
    }

    public boolean hasLike(int blogId) {
        // True when at least one type-1 row exists for the article.
        String sql = " And type=1 and article_id = " + blogId;
        return !dal.queryLikes(sql).isEmpty();
    }

    /**
     * Removes the type-1 likes of this article, so it no longer shows as liked.
     */
    public boolean deleteLike(int blogId) {
        // The delete runs on the news_like table with the article id passed as a bound argument.
        // It returns true only when at least one row was removed.
        return dal.getDatabase().delete("news_like", "type=1 and article_id = ?", new String[]{String.valueOf(blogId)}) > 0;
    }

    public boolean saveLike(ArticleLike articleLike) {
        boolean result = dal.insertLike(articleLike);
        AppLog.info("insert Db:" + result);
        return result;

    }

    public ArticleLike findLike(int blogId) {

        // Finds the like only when exactly one type-1 row matches. No row or duplicate rows both
        // give null.
        List<ArticleLike> articleLikes = dal.queryLikes("and type=1 and article_id =" + blogId);

        if (articleLikes.size() == 1) {
            return articleLikes.get(0);
        } else {
            return null;
        }
    }
}
