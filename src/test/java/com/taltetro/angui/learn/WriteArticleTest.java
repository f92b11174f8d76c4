/*
 * Robolectric tests that drive article writing end to end against the server reached through call,
 * with the seed editor signed in by LearnTestSupport. Each test gets to the writing screen through
 * writeIntent, fills in a title and content, picks a channel and submits, then reads the user's
 * articles back from the server through myArticles to check what was stored. The first test also
 * feeds two generated PNG files through the album picker, opens the written article's pictures
 * full screen, and deletes the article from the user's own list. The second sends a URL as content
 * with no pictures.
 */
package com.taltetro.angui.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.taltetro.angui.R;
import com.taltetro.angui.fragment.general.LearnFragment;
import com.taltetro.angui.ui.ArticleActivity;
import com.taltetro.angui.ui.ArticleAddActivity;
import com.taltetro.angui.ui.ImageBrowActivity4Net;
import com.taltetro.angui.ui.ArticleList4User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WriteArticleTest extends LearnTestSupport {

    /** The Learn tab's add button, with the channels loaded, as it opens the writing screen. */
    private Intent writeIntent() throws Exception {
        // The theme is set on the activity before setup() creates it and inflates its views,
        // because the fragment's material widgets are inflated under that theme.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme_NoActionBar);
        AppCompatActivity activity = host.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LearnFragment()).commitNow();
        TabLayout tabs = activity.findViewById(R.id.tab_fragment_learn);
        // The tab count reaching 3 is taken as the sign that the channels came back from the
        // server; waitFor polls until it does.
        waitFor(() -> tabs.getTabCount() == 3);
        activity.findViewById(R.id.fab_fragment_learn).performClick();
        // Robolectric does not start the writing screen; it only records the intent, and each
        // caller builds its own ArticleAddActivity from that intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes a blank 360x240 RGB PNG into the test's temporary folder, so the album hands back a
     * real file URI.
     */
    private Uri picture(String name) throws Exception {
        File file = new File(dir.getRoot(), name);
        ImageIO.write(new BufferedImage(360, 240, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /**
     * api strips the outer envelope, and the page object holds the rows under a second "data" key;
     * the tests take row 0 to be the article just written.
     */
    private JSONArray myArticles() throws Exception {
        return ((JSONObject) api("article/getAllUserArticles", "userId", 1, "pageNum", 1)).getJSONArray("data");
    }

    @Test
    public void articleWrittenWithPicturesShowsInMyArticlesAndIsDeletedFromThere() throws Exception {
        Intent write = writeIntent();
        assertEquals(ArticleAddActivity.class.getName(), write.getComponent().getClassName());
        ArticleAddActivity add = Robolectric.buildActivity(ArticleAddActivity.class, write).setup().get();
        ((EditText) add.findViewById(R.id.et_activity_article_add_title)).setText("验电器的使用");
        ((EditText) add.findViewById(R.id.et_activity_article_add_content)).setText("验电前先在有电设备上确认验电器良好。");
        // Submitting before a theme is picked yields only the "请选择主题" toast. The channel dialog is
        // opened next and position 2 is picked, which the server later stores as channelId 3.
        assertEquals("请选择主题", clickForToast(add.findViewById(R.id.iv_activity_article_add_submit)));
        add.findViewById(R.id.rl_activity_article_add_theme).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlg_channel)).performItemClick(null, 2, 2);

        // The add cell opens the album, which hands the chosen images back as files.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView photos = add.findViewById(R.id.rv_activity_article_add);
        row(photos, ""); // lays the grid out; its only cell is the add cell
        photos.getChildAt(0).performClick();
        // The add cell starts the album for a result. Its intent is used both to build
        // EasyPhotosActivity and, later, to hand the album's result back to the writing screen.
        Intent album = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(EasyPhotosActivity.class, album).setup().get();
        // The album starts the system chooser wrapping ACTION_GET_CONTENT, and the test answers
        // that chooser itself.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent chosen = new Intent();
        // A two-item ClipData stands for a multi-select pick: a.png first, then b.png, so two
        // pictures come back.
        ClipData clip = ClipData.newRawUri("", picture("a.png"));
        clip.addItem(new ClipData.Item(picture("b.png")));
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, chosen);
        // The album finishes once the pick is delivered. Its recorded result code and intent are
        // then passed to the writing screen by hand, because Robolectric does not route results
        // between activities.
        assertTrue(picker.isFinishing());
        shadowOf(add).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Three grid items means the two chosen pictures plus the add cell, which matches the
        // pictureList size of 2 checked after submitting.
        assertEquals(3, photos.getAdapter().getItemCount());

        // Reset so that the wait below sees only the toast from this submit and not the earlier
        // "请选择主题".
        ShadowToast.reset();
        add.findViewById(R.id.iv_activity_article_add_submit).performClick();
        // The submit toast arrives only after the server answers, so the test polls for it before
        // checking the text and that the screen is finishing.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("添加成功，等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        JSONObject written = myArticles().getJSONObject(0);
        assertEquals("验电器的使用", written.getString("title"));
        assertEquals(3, written.getIntValue("channelId"));
        assertEquals(2, written.getJSONArray("pictureList").size());

        // Its pictures open full screen from the article.
        Intent read = new Intent(app, ArticleActivity.class).putExtra("article", article(written.getIntValue("id")));
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, read).setup().get();
        RecyclerView pics = article.findViewById(R.id.rv_activity_article_pics);
        waitFor(() -> pics != null && pics.getAdapter() != null);
        row(pics, "");
        // Child 1 is the second picture (b.png), so the full-screen browser should hold 2 pages
        // and open on page 1.
        pics.getChildAt(1).performClick();
        Intent zoom = shadowOf(article).getNextStartedActivity();
        assertEquals(ImageBrowActivity4Net.class.getName(), zoom.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(ImageBrowActivity4Net.class, zoom).setup().get().findViewById(R.id.hvp_activity_ibrow_main);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        ArticleList4User mine = Robolectric.buildActivity(ArticleList4User.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_activity_article_list);
        // The list loads from the server, so the test polls until the row appears; row measures
        // and lays the list out again on every call.
        waitFor(() -> list.getAdapter() != null && row(list, "验电器的使用") != null);
        // Some row in the list shows the status text "已发布".
        assertNotNull(row(list, "已发布"));

        // A long press offers deleting, which asks first.
        row(list, "验电器的使用").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is the delete entry, and its listener is invoked directly through
        // the shadow.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Confirming on the alert's positive button sends the delete; the row leaves the list only
        // once the server has answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(list, "验电器的使用") == null);
        // After the delete, three articles remain on the server's first page for user 1.
        assertEquals(3, myArticles().size());
    }

    @Test
    public void articleWithoutPicturesIsSentPlainAndALinkAsLinkType() throws Exception {
        // The intent from the Learn tab is used directly; the first test already checks that it
        // targets ArticleAddActivity.
        ArticleAddActivity add = Robolectric.buildActivity(ArticleAddActivity.class, writeIntent()).setup().get();
        ((EditText) add.findViewById(R.id.et_activity_article_add_title)).setText("安规全文链接");
        ((EditText) add.findViewById(R.id.et_activity_article_add_content)).setText("https://www.server.example/guide.html");
        add.findViewById(R.id.rl_activity_article_add_theme).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dlg_channel)).performItemClick(null, 0, 0);
        assertEquals("添加成功，等待审核", clickForToast(add.findViewById(R.id.iv_activity_article_add_submit)));
        JSONObject written = myArticles().getJSONObject(0);
        // Content that is a URL is stored with type 3, and with no pictures pictureList comes back
        // null rather than as an empty array.
        assertEquals(3, written.getIntValue("type"));
        assertNull(written.getJSONArray("pictureList"));
    }
}
