package com.taltetro.angui.dao;

import android.content.Context;

/**
 * The error list of the 配电 major (table pderror).
 */
public class PdErrorDao extends ErrorDao {

    public PdErrorDao(Context context) {
        super("pderror");
    }
}
