package com.taltetro.angui.util;

import android.content.Context;

import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.dao.AnguidbCacheDao;
import com.taltetro.angui.dao.AnguidbDao;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.io.File;
import java.util.List;

/**
 * Singleton over the banks joined to the union search (searchDbs, AnguidbCacheDao) and the
 * downloaded banks (loadedDbs, AnguidbDao); getInstance returns null until init has run.
 */
public class AnguidbManager {
	private static AnguidbManager instance;
	private AnguidbCacheDao dao;
	private AnguidbDao loadedDao;
	private Context context;

	private AnguidbManager(Context context, SQLiteHelper helper) {
		dao = new AnguidbCacheDao(context, helper);
		loadedDao = new AnguidbDao(context, helper);
		this.context = context;
	}

	public static synchronized AnguidbManager getInstance() {
		return instance;
	}

	/**
	 * Binds to the helper of the Application that starts; each start binds anew.
	 */
	public static synchronized void init(Context context, SQLiteHelper helper) {
		instance = new AnguidbManager(context, helper);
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
		return dao.query("and isactive=1");
	}

	/**
	 * Records a downloaded bank as in use: inserted or updated by its id, active.
	 */
	public boolean useDB(Anguidb db) {
		db.setIsactive("1");
		if (loadedDao.findById(Integer.parseInt(db.getId())) == null) {
			return loadedDao.save(db);
		}
		return loadedDao.update(db);
	}

	public List<Anguidb> getAll() {
		return loadedDao.query("and isactive=1");
	}

	/**
	 * A downloaded bank keeps the id of the bank on the server.
	 */
	public Anguidb findByNetId(int netId) {
		return loadedDao.findById(netId);
	}

	public boolean updateAnguidb(Anguidb db) {
		return loadedDao.update(db);
	}

	/**
	 * Deletes the downloaded file and its copy among the databases, then takes the bank off the
	 * list.
	 */
	public boolean delete(Anguidb db) {
		String file = HttpUtil.md5(db.getRes());
		new File(StoragePaths.facesDir, file).delete();
		context.getDatabasePath(file).delete();
		return refresh(db);
	}

	/**
	 * A downloaded bank stays on the list while its downloaded file is in place.
	 */
	public boolean refresh(Anguidb db) {
		Anguidb loaded = loadedDao.findById(Integer.parseInt(db.getId()));
		if (loaded == null) {
			return false;
		}
		loaded.setIsactive(new File(StoragePaths.facesDir, HttpUtil.md5(loaded.getRes())).exists() ? "1" : "0");
		return loadedDao.update(loaded);
	}
}
