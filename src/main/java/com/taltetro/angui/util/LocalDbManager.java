/*
 * Process-wide holder of a LocalDbDao over the list of local banks. getInstance returns null until
 * init has run, and each init replaces the instance. The methods pass straight to the DAO, and the
 * active queries filter on isactive=1.
 */
package com.taltetro.angui.util;

import android.content.Context;

import com.taltetro.angui.dao.LocalDbDao;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.mystudiolib.database.base.SQLiteHelper;

import java.util.List;

public class LocalDbManager {
	private static LocalDbManager instance;
	private LocalDbDao dao;
	private LocalDbManager(Context context,SQLiteHelper helper){
		dao = new LocalDbDao(context, helper);
	}
	public static synchronized LocalDbManager getInstance(){
		return instance;
	}
	/**
	 * Binds to the helper of the Application that starts; each start binds anew.
	 */
	public static synchronized void init(Context context,SQLiteHelper helper){
		instance = new LocalDbManager(context, helper);
	}
	public boolean saveDb(LocalDb db){
		return dao.save(db);
	}
	/**
	 * The flag is set on the passed object before writing, so the caller's object holds "0" even
	 * if the update fails.
	 */
	public boolean deactivateDb(LocalDb db){
		db.setIsactive("0");
		return dao.update(db);
	}
	public List<LocalDb> queryActiveDbs(){
		return dao.query("and isactive=1");
	}
	public List<LocalDb> queryAllDbs(){
		return  dao.listAll();
	}
	public LocalDb queryDbById(int id){
		return dao.findById(id);
	}
	public LocalDb queryActiveDbByNetId(int netId){
		String where = "and isactive="+1+" and net_id="+netId;
		List<LocalDb> dbs = dao.query(where);
		// Returns null both when no active row matches and when more than one does.
		if (dbs.size() == 1){
			return dbs.get(0);
		} else{
			return null;
		}
	}
	public boolean updateDb(LocalDb db){
		return dao.update(db);
	}
}
