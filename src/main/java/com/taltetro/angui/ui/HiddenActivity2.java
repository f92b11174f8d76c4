package com.taltetro.angui.ui;

import com.taltetro.angui.model.tiku.Collect;

/**
 * Practises the hidden questions of one type (extra "Classify") of the current bank, as
 * CollectsActivity2 does.
 */
public class HiddenActivity2 extends CollectsActivity2 {
    public HiddenActivity2() {
        super("屏蔽题库", 10);
    }

    @Override
    protected boolean isListed(Collect c) {
        return c.getM_nIsHidden() == 1;
    }
}
