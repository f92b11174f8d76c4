/*
 * Callback that receives two int values whenever the pair changes.
 */
package com.taltetro.angui.listener;

public interface IntPairListener {

    void onValuesChanged(int first, int second);

}
