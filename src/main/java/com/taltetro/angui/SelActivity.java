package com.taltetro.angui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.taltetro.angui.activitybase.ActivityBase;

/**
 * Menu for one major, passed in as the "MAJOR" extra. Every entry shares one click listener.
 */
public class SelActivity extends ActivityBase {

	private RelativeLayout downLayout;
	private RelativeLayout randomLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout setLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout helpLayout;
	
	/**
	 * Stays -1 when the intent carries no "MAJOR" extra.
	 */
	int majorType=-1;
	
	ProgressDialog progressDialog;
	TextView updateTextView;

	Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_layout);
		
        Intent intent=getIntent();
        try {
			majorType=intent.getIntExtra("MAJOR", majorType);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        Log.i("csh", "selActivity type:"+majorType);
		
		downLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_down);
		randomLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_random);
		searchLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_search);
		errorLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_error);
		setLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_set);
		updateLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_update);
		helpLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_help);
		
		updateTextView=(TextView)findViewById(R.id.tv_tongyong_update);
		progressDialog=new ProgressDialog(SelActivity.this);
		// Indeterminate, because the update check reports no progress amount.
		progressDialog.setIndeterminate(true);
		
		handler=new SelHandler(this);
		
		SelClickListener listener=new SelClickListener(this);
		downLayout.setOnClickListener(listener);
		randomLayout.setOnClickListener(listener);
		searchLayout.setOnClickListener(listener);
		errorLayout.setOnClickListener(listener);
		setLayout.setOnClickListener(listener);
		updateLayout.setOnClickListener(listener);
		helpLayout.setOnClickListener(listener);
		
		// Uses the application context so the update check does not keep this activity alive.
		BDAutoUpdateSDK.cpUpdateCheck(this.getApplicationContext(), 
				new UpdateCheckCallback(this));


	}

}
