package com.taltetro.angui.ui;

import com.taltetro.angui.model.tiku.Collect;

/**
 * Practises the wrong questions of one type (extra "Classify") of the current bank, as
 * CollectsActivity2 does.
 */
public class ErrorsActivity2 extends CollectsActivity2 {
    public ErrorsActivity2() {
        super("错题库", 9);
    }

    @Override
    protected boolean isListed(Collect c) {
        return c.getIsWrong() == 1;
    }
}
