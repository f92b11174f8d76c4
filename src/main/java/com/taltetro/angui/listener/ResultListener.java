/*
 * Callback delivering a result object tagged with an int code.
 */
package com.taltetro.angui.listener;

public interface ResultListener {

    void onResult(int what, Object result);


}
