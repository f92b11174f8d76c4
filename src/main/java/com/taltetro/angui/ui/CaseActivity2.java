package com.taltetro.angui.ui;

import com.taltetro.angui.fragment.general.CaseFragment;
import com.taltetro.angui.pub.PubFragment;

/**
 * Practises the case questions (classify 6) of the current bank, one CaseFragment a page, as
 * SingleActivity2 does.
 */
public class CaseActivity2 extends SingleActivity2 {
    public CaseActivity2() {
        super(6, "案例");
    }

    @Override
    protected PubFragment newPage() {
        return new CaseFragment();
    }
}
