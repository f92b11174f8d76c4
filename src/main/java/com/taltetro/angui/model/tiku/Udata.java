/*
 * Serializable answer record for one question, keyed by classify and num. It holds the given
 * answer and whether it was correct, and clearUData resets both.
 */
package com.taltetro.angui.model.tiku;

import java.io.Serializable;

/**
 * The user's answer to one question.
 */
public class Udata implements Serializable {
    private static final long serialVersionUID = 1L;

    private int classify;
    private int num;
    private String answer;
    /**
     * setAnswer does not recompute this flag, so answer and correct can disagree until setCorrect
     * is called.
     */
    private boolean correct;

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Uses get rather than is; JavaBeans-style lookup accepts either prefix for a boolean getter.
     */
    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    /**
     * Forgets the answer, as if the question was never done.
     */
    public void clearUData() {
        // A null answer is the not-done state. Clearing correct as well keeps a stale true from
        // being counted.
        answer = null;
        correct = false;
    }
}
