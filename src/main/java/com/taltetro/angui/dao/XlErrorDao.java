package com.taltetro.angui.dao;

import android.content.Context;

/**
 * The error list of the 线路 major (table xlerror).
 */
public class XlErrorDao extends ErrorDao {

    public XlErrorDao(Context context) {
        super("xlerror");
    }
}
