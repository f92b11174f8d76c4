package com.taltetro.angui.util;

import android.content.Context;

import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.dao.AnguidbCacheDao;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

/**
 * Singleton over AnguidbCacheDao; getInstance returns null until init has run.
 */
public class AnguidbManager {
	private static AnguidbManager instance;
	private AnguidbCacheDao dao;

	private AnguidbManager(Context context, SQLiteHelper helper) {
		dao = new AnguidbCacheDao(context, helper);
	}

	public static synchronized AnguidbManager getInstance() {
		return instance;
	}

	public static synchronized void init(Context context, SQLiteHelper helper) {
		if (instance == null) {
			instance = new AnguidbManager(context, helper);
		}

	}

	/**
	 * Inserts or updates by numeric id, always marking the record active; a non-numeric id returns
	 * false without touching the store.
	 */
	public boolean saveDb(Anguidb db) {
		int id = 0;
		try {
			id = Integer.parseInt(db.getId());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean result = false;
		Anguidb anguidb = dao.findById(id);
		if (anguidb == null) {
			db.setIsactive("1");
			result = dao.save(db);
		} else {
			db.setIsactive("1");
			result = dao.update(db);
		}
		// Listeners are notified only when the write succeeded.
		if (result) {
			EventBus.notifyListeners("db_loaded_refresh",
					null);
		}
		return result;
	}

	public boolean deactivateDb(Anguidb db) {
		db.setIsactive("0");
		return dao.update(db);
	}

	public List<Anguidb> queryActiveDbs() {
		String where = "and isactive=" + 1;
		return dao.query(where);
	}
}
