/*
 * Shows the exam settings screen from the agset_prefer XML resource, keeping its values in the
 * shared preferences file named exam_settings rather than the default one.
 */
package com.taltetro.angui.fragment.general;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.angui.R;

public class ExamSetFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name has to be set before addPreferencesFromResource so the inflated preferences
        // read and write that file.
        getPreferenceManager().setSharedPreferencesName("exam_settings");
        addPreferencesFromResource(R.xml.agset_prefer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
