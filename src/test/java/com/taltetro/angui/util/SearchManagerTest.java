/*
 * A Robolectric test of SearchManager over one question bank: it writes two questions with their
 * pinyin initials into the bank's own database, loads and indexes them, searches by text and by
 * initials, then removes the bank from the index and finds nothing. The manager is indexed and its
 * helper opened before the first search, and closed at the end.
 */
package com.taltetro.angui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    @Test
    public void indexedBankIsFoundByTextAndByPinyinInitialsUntilItIsTakenOut() {
        Context context = RuntimeEnvironment.getApplication();
        Anguidb bank = new Anguidb();
        bank.setId("10001");
        bank.setDiscription("联合检索题库");
        bank.setName(HttpUtil.md5("联合检索题库"));
        TikuDbHelper helper = new TikuDbHelper(context, bank.getName(), 1);
        QuestionDao dao = new QuestionDao(context, helper);
        for (String text : new String[]{"验电时应使用哪种验电器？", "装设接地线应由几人进行？"}) {
            GeneralModel question = new GeneralModel();
            question.setClassify(1);
            question.setQuestion(text);
            question.setAnswer("A");
            question.setPinyinFirst(PinyinUtil.toPinyinInitials(text));
            dao.insertModel(question);
        }
        // The bank's helper is closed before SearchManager reads the same database through the
        // bank's name.
        helper.close();

        SearchManager manager = new SearchManager();
        assertTrue(manager.indexModels(context, manager.loadSearchModels(context, bank)));
        manager.openSearchHelper(context);
        assertEquals("装设接地线应由几人进行？", manager.search(context, "接地线", false).get(0).getQuestion());
        // With true the key is matched against the stored initials: ydq stands for 验电器 inside the
        // first question.
        assertEquals("验电时应使用哪种验电器？", manager.search(context, "ydq", true).get(0).getQuestion());

        assertTrue(manager.deleteByDbId(context, bank));
        // After deleteByDbId the text search that found a question a moment ago gives an empty
        // list.
        assertTrue(manager.search(context, "接地线", false).isEmpty());
        manager.close();
    }
}
