package com.taltetro.angui.util;

import android.content.Context;

import com.taltetro.angui.db.MenuDao;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.ClassifiedModels;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Joins downloaded banks into one new local bank: reads their questions and menus, writes them
 * into a new bank file and registers it among the local banks.
 */
public class DbBuilder {

	/**
	 * A local bank is opened by its own name, a downloaded one by md5(res), as SearchManager does.
	 */
	private String fileOf(Anguidb db) {
		if (HttpUtil.md5(db.getDiscription()).equals(db.getName())) {
			return db.getName();
		}
		return HttpUtil.md5(db.getRes());
	}

	public int countModels(Context context, Anguidb db) {
		TikuDbHelper helper = new TikuDbHelper(context, fileOf(db), 2);
		try {
			return new QuestionDao(context, helper).countQuestions();
		} finally {
			helper.close();
		}
	}

	/**
	 * Returns null when a bank cannot be read.
	 */
	public ClassifiedModels buildUnion(Context context, List<Anguidb> dbs) {
		try {
			ClassifiedModels models = new ClassifiedModels();
			Set<Category> categories = new LinkedHashSet<>();
			for (Anguidb db : dbs) {
				TikuDbHelper helper = new TikuDbHelper(context, fileOf(db), 2);
				try {
					models.classify(new QuestionDao(context, helper).queryQuestions(null));
					categories.addAll(new MenuDao(context, helper).queryMenus(null));
				} finally {
					helper.close();
				}
			}
			models.fillCategories(categories);
			return models;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bank file named db.getName(), replacing one of that name.
	 */
	public boolean saveUnionDb(Context context, ClassifiedModels models, LocalDb db) {
		try {
			context.deleteDatabase(db.getName());
			TikuDbHelper helper = new TikuDbHelper(context, db.getName(), 1);
			try {
				new MenuDao(context, helper).replaceAll(models.getCategories());
				QuestionDao questionDao = new QuestionDao(context, helper);
				questionDao.replaceAll(models.getSingleList());
				questionDao.replaceAll(models.getMultiList());
				questionDao.replaceAll(models.getJudgeList());
				questionDao.replaceAll(models.getFillList());
				questionDao.replaceAll(models.getFiveList());
				questionDao.replaceAll(models.getSixList());
				questionDao.replaceAll(models.getSevenList());
			} finally {
				helper.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void registerLocalDb(LocalDb db) {
		LocalDbManager.getInstance().saveDb(db);
	}
}
