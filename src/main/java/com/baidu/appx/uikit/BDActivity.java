/*
 * Runs a controller object inside a generic activity by passing an integer tag through the intent
 * instead of the object itself. The static `a` method stores the controller in a shared
 * `SparseArray` under a new tag and starts the activity. On create or restore the activity reads
 * the tag, takes the controller and removes it from the array. From then on each lifecycle
 * callback is forwarded to it.
 */
package com.baidu.appx.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class BDActivity extends Activity {
	protected static SparseArray<a> a = new SparseArray<a>(
			4);
	protected static int b = 0;

	private a c = null;
	private int d = 0;

	public static boolean a(Context context, a controller) {
		boolean launched = false;
		if (context != null && controller != null) {
			++b;
			// After integer overflow the counter wraps back to 1, so tag 0, which the reader
			// treats as absent, is never handed out.
			if (b <= 0) {
				b = 1;
			}
			a.put(b, controller);
			
			Intent intent = new Intent(context, BDActivity.class);
			intent.putExtra("CtrllerTagKey", b); 
			context.startActivity(intent);
			launched = true;
		}

		return launched;
	}

	protected void a(Bundle bundle) {
		// The tag is read only once, and a saved bundle takes precedence over the launching
		// intent.
		if (d <= 0) {
			if (bundle != null) {
				d = bundle.getInt("CtrllerTagKey", 0); 
			} else if (this.getIntent() != null) {
				d = this.getIntent().getIntExtra("CtrllerTagKey", 0); 
			}
		}
		if (c == null && d > 0) {
			c = a.get(d);
			// Removing the entry means the array holds a controller only between launch and
			// pickup, or across a save and restore.
			a.remove(d);
		}
	}

	@Override
	public void finish() {
		if (c != null) {
			c.c();
		}
		super.finish(); 
	}
	
	@Override
	public void onAttachedToWindow() {
		if (c != null) {
			c.g();
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		// The controller returning true consumes back; with no controller back closes as usual.
		if (c == null || !c.e()) {
			super.onBackPressed();
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		a(savedInstanceState);
		if (c != null) {
			c.a(savedInstanceState, this); 
		} 
	}

	@Override
	protected void onDestroy() {
		// A configuration change keeps the controller that onSaveInstanceState put back for the
		// recreated activity.
		if (c != null && !isChangingConfigurations()) {
			c.a();
		}
		c = null;
		// During a configuration change the entry is kept, so the recreated instance can find its
		// controller under the same tag.
		if (d > 0 && !isChangingConfigurations()) {
			a.remove(d);
			d = 0;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (c != null) {
			c.h();
		}
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		a(savedInstanceState);
		if (c != null) {
			c.b(savedInstanceState);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (c != null) {
			c.d();
		}
		super.onResume(); 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (c != null && d > 0) {
			c.a(outState);
			outState.putInt("CtrllerTagKey", d);
			// Putting the controller back lets the next instance look it up by the saved tag.
			a.put(d, c);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		if (c != null) {
			c.f();
		}
		super.onStart(); 
	}

	@Override
	protected void onStop() {
		if (c != null) {
			c.i();
		}
		super.onStop(); 
	}
}
