/*
 * Callback reporting a clicked view together with an int type.
 */
package com.taltetro.angui.listener;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(int type, View view);

}
