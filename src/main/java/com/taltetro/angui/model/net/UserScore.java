/*
 * Wraps a single int score that is 0 until setScore runs; it has the same shape as ExamSetting.
 */
package com.taltetro.angui.model.net;

public class UserScore {
    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
