/*
 * Confirm-button handler of the delete dialog: it dismisses the dialog and has the
 * DeleteMenuListener's activity delete that listener's article.
 */
package com.taltetro.angui.ui;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteMenuListener menuListener;

    ConfirmDeleteListener(DeleteMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        menuListener.activity.deleteArticle(menuListener.article);
    }
}
