/*
 * Callback reporting the selected position as a single int.
 */
package com.taltetro.angui.listener;

public interface SelectListener {

    void onSelect(int position);
}
