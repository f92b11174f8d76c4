/*
 * Opens the help screen and checks that the texts drawn anywhere in its window include five
 * expected strings, among them the numbers 1. and 5.; the assertion message lists every text
 * shown.
 */
package com.taltetro.angui.questions;

import static com.taltetro.angui.questions.QuestionsTestSupport.*;
import static org.junit.Assert.assertTrue;

import com.taltetro.angui.ui.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpListsItsNumberedEntries() {
        HelpActivity help = start(HelpActivity.class, intentFor(HelpActivity.class));
        List<String> shown = texts(help.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("使用帮助", "1.", "练习模式", "5.", "切换题库")));
    }
}
