/*
 * Hosts an in-app browser. onCreate builds a MyWebView in code, adds it to a container that fills
 * the screen, then loads the url and shows the title passed in the launching Intent. The options
 * menu adds a search view whose query text is highlighted in the page through WebView's find
 * methods. Web view timers are paused in onStop and resumed in onRestart, and the view is released
 * and dropped in onDestroy.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import app.util.AppLog;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.myownutils.views.MyWebView;

import java.lang.reflect.Method;

/**
 * 应用内置浏览器，用于推荐
 */
public class ExploreActivity extends AppCompatActivity{

    Toolbar toolbar;
    MyWebView webView;
    LinearLayout webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_explore);
        // initViews must come before loadUrlFromIntent because loadUrlFromIntent uses the webView
        // that initViews creates.
        initViews();
        loadUrlFromIntent();
        setListeners();
    }

    /**
     * Reads the "url" and "title" extras; if anything in this step throws, the stack trace is
     * printed and the activity finishes instead of staying open.
     */
    private void loadUrlFromIntent(){
        Intent intent = getIntent();
        try{
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            getSupportActionBar().setTitle(title);
            webView.loadUrl(url);
        }catch(Exception e){
            e.printStackTrace();
            finish();
        }
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.tb_activity_explore);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("推荐");
        AnguiApp app = (AnguiApp) getApplication();
        // The web view is built with the application context rather than the activity and is added
        // to the container by hand instead of being declared in the layout.
        webView = new MyWebView(getApplicationContext());
        webContainer = (LinearLayout) findViewById(R.id.ll_activity_explore);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // setLoadWithOverviewMode(true) lets a page load zoomed out so that its content fits the
        // view width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webContainer.addView(webView);

    }

    private void setListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Show icons in the overflow menu
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Only when the menu's class is exactly MenuBuilder is its private setOptionalIconsVisible
        // method called through reflection; any failure is swallowed and the menu simply shows
        // without icons.
        if(menu != null) {
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, Boolean.valueOf(true));
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser, menu);

        SearchView sv = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_browser_search));
        AppLog.info(" browser menu create");

        // bind the listener
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AppLog.info(" text:"+query);
                // Each query that reaches this point is searched in the currently loaded page and
                // logged first.
                searchWebPage(query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        sv.setSubmitButtonEnabled(true);
        sv.setQueryHint("查找");
        sv.setIconifiedByDefault(true);
        return true;
    }


    private void searchWebPage(String query) {
        AppLog.info("webview search");
        try {
            Class<?> paramClass = WebView.class;
            // setFindIsUp is looked up on WebView through reflection; if it is missing or the call
            // fails, the error is ignored and the search still runs.
            Method setFindIsUp = paramClass.getMethod("setFindIsUp", Boolean.TYPE);
            setFindIsUp.invoke(webView, true);
        } catch (Throwable ex) {
        }
        // findAll highlights every match of the query, and findNext(true) then moves forward to
        // the next match.
        webView.findAll(query);
        webView.findNext(true);
        AppLog.info("webview search end");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // pauseTimers acts on all WebViews in the process, not just this one, which is why
        // onRestart has to call resumeTimers again.
        webView.pauseTimers();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        webView.resumeTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is released and the field is nulled so the destroyed activity no longer holds
        // it.
        if(webView!=null){
            webView.resumeTimers();
            webView.release();
            webView = null;
        }
    }
}
