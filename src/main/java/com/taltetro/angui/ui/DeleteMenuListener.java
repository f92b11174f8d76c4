/*
 * Asks for confirmation before deleting an article from the popup menu. Any item clicked opens a
 * dialog. Its confirm button runs ConfirmDeleteListener, which calls deleteArticle on the stored
 * activity with the stored article, while cancel only dismisses the dialog.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Article;

class DeleteMenuListener
        implements PopupMenu.OnMenuItemClickListener {

    final ArticleList4User activity;
    final Article article;

    DeleteMenuListener(ArticleList4User activity, Article article) {
        this.activity = activity;
        this.article = article;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no article there is nothing to delete, so the click is reported as not handled.
        if(article==null){
            return false;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.getContext());
        alertBuilder.setTitle("提醒").setIcon(R.mipmap.ic_launcher).setMessage("确定删除？");

        alertBuilder.setPositiveButton("确定", new ConfirmDeleteListener(this));

        alertBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.show();
        return true;
    }

}
