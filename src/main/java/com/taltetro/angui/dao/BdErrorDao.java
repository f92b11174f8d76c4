package com.taltetro.angui.dao;

import android.content.Context;

/**
 * The error list of the 变电 major (table bderror).
 */
public class BdErrorDao extends ErrorDao {

    public BdErrorDao(Context context) {
        super("bderror");
    }
}
