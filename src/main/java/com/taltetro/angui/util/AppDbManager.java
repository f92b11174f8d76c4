package com.taltetro.angui.util;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.localdal.general.MySqlHelper;

/**
 * The app's own database: opened once at start, so its tables are created or upgraded before any
 * screen or manager reads them.
 */
public class AppDbManager {
	public static void init(AnguiApp app, MySqlHelper helper) {
		helper.getWritableDatabase();
	}
}
