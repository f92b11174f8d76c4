/*
 * Builds four-option questions with texts a to d and checks them through Randadapter's string
 * getters. Each letter of getstrAnswer must name the text that the original answer letter named,
 * for classify 1 with answer A and for classify 2 with answer AB.
 */
package com.taltetro.angui.model.tiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shuffled options must keep the answer letters pointing at the right texts, or exams are graded
 * wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class RandadapterTest {

    private static GeneralModel question(int classify, String answer) {
        GeneralModel model = new GeneralModel();
        model.setClassify(classify);
        model.setOptionA("a");
        model.setOptionB("b");
        model.setOptionC("c");
        model.setOptionD("d");
        model.setAnswer(answer);
        return model;
    }

    /**
     * Maps an answer letter to its option text; any letter other than A, B or C falls through to
     * D.
     */
    private static String text(Randadapter r, char letter) {
        switch (letter) {
            case 'A': return r.getstrA();
            case 'B': return r.getstrB();
            case 'C': return r.getstrC();
            default: return r.getstrD();
        }
    }

    @Test
    public void singleChoiceAnswerFollowsItsText() {
        Randadapter r = new Randadapter(question(1, "A"));
        assertEquals(1, r.getstrAnswer().length());
        assertEquals("a", text(r, r.getstrAnswer().charAt(0)));
    }

    @Test
    public void multiChoiceAnswerFollowsItsTextsInLetterOrder() {
        Randadapter r = new Randadapter(question(2, "AB"));
        String answer = r.getstrAnswer();
        assertEquals(2, answer.length());
        // The letters must come in ascending order, while the texts they point at may come in
        // either order, since the shuffle can swap a and b.
        assertTrue(answer.charAt(0) < answer.charAt(1));
        String texts = text(r, answer.charAt(0)) + text(r, answer.charAt(1));
        assertTrue(texts.equals("ab") || texts.equals("ba"));
    }
}
