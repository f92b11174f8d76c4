package com.taltetro.mystudiolib.mybases;

import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Window settings that ActivityBase.applyWindowConfig applies for an activity before its layout is
 * set: the activity shows its own layout without a title bar.
 */
public class ActivityCallback {
    private final AppCompatActivity activity;

    public ActivityCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    void configureWindow() {
        activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
