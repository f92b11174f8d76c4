package com.taltetro.angui.ui;

import com.taltetro.angui.fragment.general.MultiFragment;
import com.taltetro.angui.pub.PubFragment;

/**
 * Practises the multiple-choice questions (classify 2) of the current bank, one MultiFragment a page, as
 * SingleActivity2 does.
 */
public class MultiActivity2 extends SingleActivity2 {
    public MultiActivity2() {
        super(2, "多选");
    }

    @Override
    protected PubFragment newPage() {
        return new MultiFragment();
    }
}
