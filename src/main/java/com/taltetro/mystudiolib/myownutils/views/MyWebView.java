package com.taltetro.mystudiolib.myownutils.views;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * A WebView that can take itself apart when its screen closes.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * Leaves its parent, stops, clears and destroys itself; the view is unusable afterwards.
     */
    public void release() {
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearCache(true);
        removeAllViews();
        destroy();
    }
}
