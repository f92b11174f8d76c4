package com.taltetro.angui.exams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltetro.angui.ServerTestBase;

/** Reading screens for the exam, points and VIP tests. */
public abstract class ExamsTestBase extends ServerTestBase {
    protected static String screen(Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    /** The intent of the screen the activity has just opened for a result. */
    protected static Intent nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
