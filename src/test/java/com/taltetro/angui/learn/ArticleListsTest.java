/*
 * Tests the article lists: the learn fragment's channel tabs and their rows, one channel's list
 * under an early pull and a recreate, and the article search. Fragments are hosted in a bare
 * AppCompatActivity given the app's no-action-bar theme. Screens they start are read back from the
 * host's shadow rather than launched. Rows are found by their text with `row` from
 * LearnTestSupport, and every server-fed view is awaited with `waitFor`.
 */
package com.taltetro.angui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltetro.angui.R;
import com.taltetro.angui.fragment.general.ArticleListFragment;
import com.taltetro.angui.fragment.general.LearnFragment;
import com.taltetro.angui.model.net.Article;
import com.taltetro.angui.ui.ArticleActivity;
import com.taltetro.angui.ui.ArticleList4Search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArticleListsTest extends LearnTestSupport {

    @Test
    public void channelTabsListTheirArticlesWhichOpenAsTextOrAsLink() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before `setup()` creates it, so the fragment layouts
        // inflate under the app's theme.
        host.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity activity = host.setup().get();
        // `commitNow` adds the fragment synchronously, so its views exist for the lookups that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LearnFragment()).commitNow();

        TabLayout tabs = activity.findViewById(R.id.tab_fragment_learn);
        // The tabs come from the server's channels, so the test waits until all three are present.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("安全知识", tabs.getTabAt(0).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_fragment_learn);
        // The first channel's list is found through the pager, and the wait covers both that page
        // being created and its rows arriving.
        waitFor(() -> pager.findViewById(R.id.rv_fg_article_list) != null
                && row(pager.findViewById(R.id.rv_fg_article_list), "两票三制是什么") != null);
        RecyclerView list = pager.findViewById(R.id.rv_fg_article_list);
        // Channel 1 holds a text article and a link article; channel 2's article is not among them.
        assertNull(row(list, "安规考试复习方法"));

        row(list, "两票三制是什么").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
        // A text article opens the reader screen with the Article itself as the `article` extra,
        // here id 101.
        assertEquals(101, ((Article) open.getSerializableExtra("article")).getId());

        // A link article is opened by its address, read from the article's detail.
        row(list, "安全工作规程全文").performClick();
        // The link start comes only after the article's detail is fetched, so it is awaited;
        // `peek` leaves the intent in place for the `get` that follows.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.server.example/anquan.html", link.getDataString());

        // The search button leads to the article search.
        activity.findViewById(R.id.iv_fragment_learn).performClick();
        assertEquals(ArticleList4Search.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void channelListTakesAPullBeforeItsFirstPageAndComesBackAfterRecreation() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme_NoActionBar);
        ArticleListFragment channel = new ArticleListFragment(1);
        host.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, channel).commitNow();
        // pulled while the first page is still on its way
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(channel, "refreshListener")).onRefresh();
        RecyclerView list = host.get().findViewById(R.id.rv_fg_article_list);
        waitFor(() -> list.getAdapter() != null && row(list, "两票三制是什么") != null);

        // Recreated (a turn of the device), the list comes back with the same channel.
        host.recreate();
        // Recreation replaces the views, so the list is looked up again on the new activity rather
        // than reused.
        RecyclerView again = host.get().findViewById(R.id.rv_fg_article_list);
        waitFor(() -> again.getAdapter() != null && row(again, "两票三制是什么") != null);
    }

    @Test
    public void searchFindsArticlesByTitleOrContent() throws Exception {
        ArticleList4Search search = Robolectric.buildActivity(ArticleList4Search.class).setup().get();
        // Idling lets the toolbar menu inflate, so the search action view exists before it is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchView searchView = (SearchView) ((androidx.appcompat.widget.Toolbar) search.findViewById(R.id.toolbar_activity_article_list))
                .getMenu().findItem(R.id.action_browser_search).getActionView();
        // Passing true submits the query at once; the matching article must be listed and the
        // other channel's article must not.
        searchView.setQuery("工作票", true);
        RecyclerView list = search.findViewById(R.id.rv_activity_article_list);
        waitFor(() -> list.getAdapter() != null && row(list, "两票三制是什么") != null);
        assertNull(row(list, "安规考试复习方法"));

        row(list, "两票三制是什么").performClick();
        assertEquals(ArticleActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
