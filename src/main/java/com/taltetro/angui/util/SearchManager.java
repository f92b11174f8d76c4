/*
 * Keeps a question search index in a SQLite file named Search_Database. loadSearchModels reads
 * every question from one bank's own file and turns each into a search row tagged with the bank
 * id. indexModels writes such rows, deleteByDbId removes one bank's rows, and search runs a like
 * query. The one-shot methods open and close their own helper, while search uses the long-lived
 * searchDbHelper, so openSearchHelper must run before search.
 */
package com.taltetro.angui.util;

import android.content.Context;

import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.SearchDao;
import com.taltetro.angui.db.SearchDbHelper;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.SearchModel;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteOpenHelper;

public class SearchManager {
	/**
	 * Created by openSearchHelper and used only by search. close leaves the reference in place, so
	 * calling openSearchHelper after close does not create a new helper.
	 */
	SearchDbHelper searchDbHelper;	
	public void close(){
		if (searchDbHelper!= null){
			searchDbHelper.close();
		}
	}
	public boolean deleteByDbId(Context context, Anguidb anguiDb){
		SearchDbHelper helper = new SearchDbHelper(context, "Search_Database", 1);
		try{
			SearchDao searchDao = new SearchDao(context, helper); 
			// Removes every row of the questions table whose dbId equals the bank's id, and
			// returns false on any exception.
			searchDao.getDatabase().delete("questions", "dbId=?", new String[]{anguiDb.getId()});
			
			return true;
		}catch(Exception e){
			return false;
		}finally{
			helper.close();
		}
		
	}
	public boolean indexModels(Context context, List<SearchModel> models){
		SearchDbHelper helper = new SearchDbHelper(context, "Search_Database", 1);
		try{
			SearchDao searchDao = new SearchDao(context, helper); 
			// Any exception prints its stack trace and gives false, and the helper is closed
			// either way.
			searchDao.replaceAll(models);
			
			return true;
		}catch(Exception e){	
			e.printStackTrace();
			return false;
		}finally{
			helper.close();
		}
	}
	public void openSearchHelper(Context context){
		if (searchDbHelper == null){
			searchDbHelper  = new SearchDbHelper(context, "Search_Database", 1);
		}
		
		
	}
	public ArrayList<SearchModel> loadSearchModels(Context context, Anguidb db){
		try{
			String dbName;
			// 本地db
			if (HttpUtil.md5(db.getDiscription()).equals(db.getName())){
				dbName = db.getName();
			}else{ // 云端data
				dbName = HttpUtil.md5(db.getRes());
			}
						
			// Opened at version 2, unlike the importer's version 1, and closed as soon as the
			// questions are read.
			SQLiteOpenHelper tmpHelper = new TikuDbHelper(context, dbName, 2);
			List<GeneralModel>models;
			try {
				QuestionDao questionDao = new QuestionDao(context,tmpHelper);
				models =questionDao.queryQuestions(null);
			} finally {
				tmpHelper.close();
			}
			
			ArrayList<SearchModel> searchModels = new ArrayList<SearchModel>();
			// searchModels
			for (GeneralModel gModel : models){
				// Classify 7 and above are left out, so only types 1 to 6 enter the index.
				if (gModel.getClassify()>6){
					continue;
				}
				SearchModel sModel = new SearchModel();				
				// The bank id is parsed for each model, and a non-numeric id throws into the catch
				// below.
				sModel.setDbId(Integer.parseInt(db.getId()));				
				sModel.setQuestion(gModel.getQuestion());
				sModel.setOptionA(gModel.getOptionA());
				sModel.setOptionB(gModel.getOptionB());
				sModel.setOptionC(gModel.getOptionC());
				sModel.setOptionD(gModel.getOptionD());
				sModel.setOptionE(gModel.getOptionE());
				sModel.setOptionF(gModel.getOptionF());
				sModel.setAnswer(gModel.getAnswer());
				sModel.setPictures(gModel.getPictures());
				sModel.setExplain(gModel.getExplain());
				sModel.setClassify(gModel.getClassify());
				sModel.setPinyinFirst(gModel.getPinyinFirst());
				
				searchModels.add(sModel);
			}
			return searchModels;
		
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	public List<SearchModel> search(Context context,String key,boolean pinyin){
		try{
			// searchDbHelper is null until openSearchHelper runs.
			SearchDao searchDao = new SearchDao(context, searchDbHelper);
			List<SearchModel>models = null;
			
			// 转义单引号,防止拼接出错误的SQL
			String safeKey = key == null ? null : key.replace("'", "''");
			String where = null;
			// The key may match anywhere in the column, so a key of ab matches xaby.
			if (pinyin){
				where = "and pinyin like '%"+safeKey+"%'";
			} else{
				
				where = "and name like '%"+safeKey+"%'";
			}			
			models = searchDao.querySearch(where);		
			
			return models;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
		
	}
}
