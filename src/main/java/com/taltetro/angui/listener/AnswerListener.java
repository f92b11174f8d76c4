package com.taltetro.angui.listener;

/**
 * Takes over paging from a legacy question fragment: answer is the choice on the question being
 * left ("A", "A;C;", "正确"...), or null when nothing is chosen.
 */
public interface AnswerListener {

    void onNext(String answer);

    void onPrevious(String answer);
}
