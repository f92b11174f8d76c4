/*
 * Screen opened from the help entry of the menu; it only shows the ly_try layout.
 */
package com.taltetro.angui;

import android.os.Bundle;

import com.taltetro.mystudiolib.mybases.ActivityBase;


public class TryActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_try);
		
	}

}
