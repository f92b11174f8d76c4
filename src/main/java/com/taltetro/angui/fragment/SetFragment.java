/*
 * Loads one of three preference screens, chosen by the integer major from the fragment arguments,
 * into the shared preferences file named "settings". Any other major, including the -1 kept when
 * arguments are missing, adds no preferences.
 */
package com.taltetro.angui.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.taltetro.angui.R;

public class SetFragment extends PreferenceFragment {
		private int major;

		public SetFragment(){
			this.major =-1;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try{
				this.major = getArguments().getInt("MAJOR");
			}catch(NullPointerException ex){
				ex.printStackTrace();
			}
			// The name is set before the resources are added, so the preferences they create read
			// and write "settings" rather than the default file.
			getPreferenceManager().setSharedPreferencesName("settings");
			switch (major){
				case 1:
					addPreferencesFromResource(R.xml.bdset_prefer);
					break;
				case 2:
					addPreferencesFromResource(R.xml.xlset_prefer);
					break;
				case 3:
					addPreferencesFromResource(R.xml.pdset_prefer);
					break;
				default:
					break;
			}
			
		}
	}
