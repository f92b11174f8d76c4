/*
 * Hosts SetFragment for the major from the MAJOR extra, handing it on as the fragment's MAJOR
 * argument; replace leaves that fragment as the only one in the content area.
 */
package com.taltetro.angui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taltetro.angui.fragment.SetFragment;
import com.taltetro.mystudiolib.mybases.ActivityBase;

public class SetActivity extends ActivityBase {

	private FragmentManager fragmentManager;
	private SetFragment setFragment;
	/**
	 * Stays -1 when the caller sends no MAJOR, and the fragment receives that value as is.
	 */
	private int majorType=-1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setactivity_layout);
		
		Intent intent=getIntent();
		try {
			majorType = intent.getIntExtra("MAJOR",majorType);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		Log.i("csh", "downActivity type:"+majorType);
		
		fragmentManager=getFragmentManager();
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		setFragment =new SetFragment();
		Bundle bd=new Bundle();
		bd.putInt("MAJOR", majorType);
		setFragment.setArguments(bd);
		transaction.replace(R.id.ly_set_content, setFragment);
		transaction.commit();

		
	}

}
