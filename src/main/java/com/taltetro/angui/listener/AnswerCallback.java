package com.taltetro.angui.listener;

/**
 * An AnswerListener that the error review shares among its fragments.
 */
public interface AnswerCallback extends AnswerListener {
}
