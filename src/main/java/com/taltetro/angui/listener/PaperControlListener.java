/*
 * Callback reporting a PaperControlEnum state for an id, plus an object.
 */
package com.taltetro.angui.listener;

import com.taltetro.angui.model.tiku.PaperControlEnum;

public interface PaperControlListener {

    void onPaperControl(int id, PaperControlEnum state, Object object);
}
