/*
 * Robolectric tests for the material screens against the server, with the seed editor signed in by
 * MaterialsTestBase. Each test drives a screen, answers any file or folder picker through
 * answerPicker, and checks both the toast and what serverMaterials reports the server lists now.
 * They cover uploading and then searching, a download refused for lack of points, rating allowed
 * only after a download, and deleting one's own material.
 */
package com.taltetro.angui.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.R;
import com.taltetro.angui.dialog.MaterialDownloadDlg;
import com.taltetro.angui.ui.MaterialAddActivity;
import com.taltetro.angui.ui.MaterialList4Other;
import com.taltetro.angui.ui.MaterialList4Search;
import com.taltetro.angui.ui.MaterialList4User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaterialsTest extends MaterialsTestBase {

    @Test
    public void uploadedMaterialIsFoundBySearch() throws Exception {
        // A few bytes under a .zip name are enough; the server side is checked only for the stored
        // location's extension.
        File file = dir.newFile("notes.zip");
        Files.write(file.toPath(), "zip bytes".getBytes(StandardCharsets.UTF_8));
        MaterialAddActivity add = Robolectric.buildActivity(MaterialAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name_activity_material_add)).setText("倒闸操作笔记");
        ((EditText) add.findViewById(R.id.et_score_activity_material_add)).setText("5");
        // The browse button opens the file picker, which is answered with the file's path in a
        // "paths" string-list extra.
        add.findViewById(R.id.bt_search_activity_material_add).performClick();
        ArrayList<String> paths = new ArrayList<>(List.of(file.getPath()));
        answerPicker(add, new Intent().putStringArrayListExtra("paths", paths));

        // Publishing succeeds with the pending-review toast.
        assertEquals("发布成功，等待审核", clickForToast(add.findViewById(R.id.bt_sure_activity_material_add)));

        MaterialList4Search search = Robolectric.buildActivity(MaterialList4Search.class).setup().get();
        Toolbar toolbar = search.findViewById(R.id.tb_fragment_material_list);
        // The toolbar menu is filled after setup, so the test waits for the search item before
        // reading its action view.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_browser_search) != null);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_browser_search).getActionView();
        // Passing submit as true fires the query listener, so the search runs without a key press.
        searchView.setQuery("笔记", true);
        waitFor(() -> row(search, R.id.rv_fragment_material_list, "倒闸操作笔记") != null);
        JSONObject stored = serverMaterials().get("倒闸操作笔记");
        // The score typed on the form, 5, is stored as the material's score.
        assertEquals(5, stored.getIntValue("score"));
        assertTrue(stored.getString("location").endsWith(".zip"));
    }

    @Test
    public void downloadIsRefusedWhenPointsFallShort() throws Exception {
        MaterialList4Other list = openEditorsMaterials();
        File folder = dir.newFolder("downloads");

        // 变电运维常用术语 needs 20 points; the editor has none.
        row(list, R.id.rv_fragment_material_list, "变电运维常用术语").findViewById(R.id.iv_rv_item_material_download).performClick();
        // Reset so the wait below sees only the toast caused by this download attempt.
        ShadowToast.reset();
        answerPicker(list, new Intent().putExtra("path", folder.getPath()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        // The refusal opens no download dialog and leaves the chosen folder empty.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MaterialDownloadDlg));
        assertEquals(0, folder.list().length);
    }

    @Test
    public void ratingIsAllowedOnlyAfterTheDownload() throws Exception {
        MaterialList4Other list = openEditorsMaterials();
        File folder = dir.newFolder("downloads");
        String name = "安规考试大纲";

        // Before a download, the chat icon only answers with the "请下载后评论" toast.
        assertEquals("请下载后评论", clickForToast(row(list, R.id.rv_fragment_material_list, name).findViewById(R.id.iv_rv_item_material_chat)));

        // It needs 0 points: the picked folder gets the file.
        row(list, R.id.rv_fragment_material_list, name).findViewById(R.id.iv_rv_item_material_download).performClick();
        answerPicker(list, new Intent().putExtra("path", folder.getPath()));
        // The download is saved as name + ".txt" in the picked folder, and its text begins with
        // the material's name.
        File saved = new File(folder, name + ".txt");
        waitFor(saved::exists);
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith(name));

        row(list, R.id.rv_fragment_material_list, name).findViewById(R.id.iv_rv_item_material_chat).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((RatingBar) sheet.findViewById(R.id.rb_dlg_evaluate)).setRating(2);
        assertEquals("评论成功", clickForToast(sheet.findViewById(R.id.bt_dlg_evaluate)));
        JSONObject stored = serverMaterials().get(name);
        // Worked numbers: the stored values imply 2 earlier ratings averaging 4.5. Adding a 2
        // makes evaluateTimes 3 and quality (4.5·2 + 2) / 3 = 11/3 ≈ 3.67, which is checked to
        // within 0.01.
        assertEquals(3, stored.getIntValue("evaluateTimes"));
        assertEquals((4.5f * 2 + 2) / 3, stored.getFloatValue("quality"), 0.01f);
    }

    @Test
    public void ownMaterialIsDeletedFromMyList() throws Exception {
        MaterialList4User mine = Robolectric.buildActivity(MaterialList4User.class).setup().get();
        waitFor(() -> row(mine, R.id.rv_fragment_material_list, "变电运维常用术语") != null);
        View terms = row(mine, R.id.rv_fragment_material_list, "变电运维常用术语");
        // On the user's own list, the sub line ends with the review status, here "已通过".
        assertTrue(((TextView) terms.findViewById(R.id.tv_rv_item_material_sub)).getText().toString().endsWith("已通过"));

        // On one's own list, the same chat icon deletes the material and answers with "删除成功".
        assertEquals("删除成功", clickForToast(terms.findViewById(R.id.iv_rv_item_material_chat)));

        assertNull(row(mine, R.id.rv_fragment_material_list, "变电运维常用术语"));
        // Only the deleted row goes; the other seed material stays listed.
        assertNotNull(row(mine, R.id.rv_fragment_material_list, "安规考试大纲"));
        assertFalse(serverMaterials().containsKey("变电运维常用术语"));
    }

    /** The editor's public materials, as another user's profile opens them. */
    private MaterialList4Other openEditorsMaterials() throws Exception {
        // Passing the signed-in user as the "user" extra makes the other-user list show the
        // editor's public materials.
        Intent intent = new Intent(app, MaterialList4Other.class).putExtra("user", app.getCurrentUser());
        MaterialList4Other list = Robolectric.buildActivity(MaterialList4Other.class, intent).setup().get();
        // The test waits for a known seed row, so rows exist before the tests click into them.
        waitFor(() -> row(list, R.id.rv_fragment_material_list, "安规考试大纲") != null);
        return list;
    }
}
