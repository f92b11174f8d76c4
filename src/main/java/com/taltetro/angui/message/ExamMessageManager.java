package com.taltetro.angui.message;

import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.ExamDetail;

/**
 * Results of the user's online exams, pushed when a candidate hands in, announced as "exam_msg".
 */
public class ExamMessageManager {
    private static ExamMessageManager instance;

    public static void init() {
        instance = new ExamMessageManager();
    }

    public static ExamMessageManager getInstance() {
        return instance;
    }

    public void receive(ExamDetail detail) {
        EventBus.notifyListeners("exam_msg", detail);
    }
}
