package com.taltetro.angui.ui;

import com.taltetro.angui.fragment.general.BlankFragment;
import com.taltetro.angui.pub.PubFragment;

/**
 * Practises the fill-in-the-blank questions (classify 4) of the current bank, one BlankFragment a page, as
 * SingleActivity2 does.
 */
public class BlankActivity2 extends SingleActivity2 {
    public BlankActivity2() {
        super(4, "填空");
    }

    @Override
    protected PubFragment newPage() {
        return new BlankFragment();
    }
}
