package com.taltetro.angui.ui;

import com.taltetro.angui.fragment.general.DiscussFragment;
import com.taltetro.angui.pub.PubFragment;

/**
 * Practises the question-and-answer questions (classify 5) of the current bank, one DiscussFragment a page, as
 * SingleActivity2 does.
 */
public class DiscussActivity2 extends SingleActivity2 {
    public DiscussActivity2() {
        super(5, "问答");
    }

    @Override
    protected PubFragment newPage() {
        return new DiscussFragment();
    }
}
