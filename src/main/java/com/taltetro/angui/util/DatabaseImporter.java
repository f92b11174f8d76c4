/*
 * Imports a question bank from a spreadsheet. importExcel reads the sheet, checks its size and
 * parses it into the parser field. writeQuestionsToDb then writes the parsed categories and
 * questions into a SQLite file under the app's databases folder, named after the bank. Because
 * writeQuestionsToDb reads the lists held by parser, importExcel must succeed first. deleteDbFile
 * removes that file by the bank's name, and registerDb records the bank through LocalDbManager.
 */
package com.taltetro.angui.util;

import android.content.Context;

import app.util.AppLog;
import com.taltetro.angui.db.MenuDao;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.myownutils.office.ExcelValidateHandler;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import java.io.File;
import java.util.List;

public class DatabaseImporter {
	/**
	 * The app's databases folder, where the bank helpers open their files.
	 */
	private String dbPathFormat = "%s/databases";
	/**
	 * Set by importExcel and read by writeQuestionsToDb. It stays null until an import has run, so
	 * the order of those two calls matters.
	 */
	QuestionParser parser;
	private String buildDbPath(Context context,String fileName){
		// For example, a dataDir of /data/data/pkg and a file name of bank.db give
		// /data/data/pkg/databases/bank.db.
		return getDbDirectory(context)+"/"+fileName;
	}
	private String getDbDirectory(Context context){
		return String.format(dbPathFormat, context.getApplicationInfo().dataDir);
	}
	/**
	 * Goes through the singleton, so LocalDbManager.init must have run first or getInstance
	 * returns null.
	 */
	public void registerDb(LocalDb db){
		LocalDbManager.getInstance().saveDb(db);
	}
	public void deleteDbFile(Context context,LocalDb db){
		String dbPath = buildDbPath(context, db.getName());
		File dbFile = new File(dbPath);
		// A missing file is skipped, and the result of delete is not checked.
		if ( dbFile.exists()){
			AppLog.debug(String.format("panduan database %s exist,delete it" , db.getName()));
			dbFile.delete();			
		}
	}
	public void writeQuestionsToDb(Context context,LocalDb db){
		
		// The helper opens the bank file by its name at version 1, and the finally block closes it
		// whatever the writes do.
		TikuDbHelper helper = new TikuDbHelper(context, db.getName(), 1);		
		try {
		QuestionDao questionDao = new QuestionDao(context,helper);
		MenuDao menuDao = new MenuDao(context,helper);
		// menus always replace
		menuDao.replaceAll(parser.types);
		// questions replace by type
		for (Category type : parser.types){
			// Each category type from 1 to 7 selects the parsed list for that type. A type outside
			// that range writes nothing.
			switch (type.getType()){
				case 1:{					
					questionDao.replaceAll(parser.singleQuestions);
					break;
				}
				case 2:{
					questionDao.replaceAll(parser.multiQuestions);
					break;
				}
				case 3:{
					questionDao.replaceAll(parser.judgementQuestions);
					break;
				}
				case 4:{
					questionDao.replaceAll(parser.blankQuestions);
					break;
				}
				case 5:{
					questionDao.replaceAll(parser.discussQuestions);
					break;
				}
				case 6:{
					questionDao.replaceAll(parser.caseQuestions);
					break;
				}
				case 7:{
					questionDao.replaceAll(parser.pictureQuestions);
					break;
				}
			}
		}
		// These reads only feed the debug log.
		AppLog.debug(String.valueOf(menuDao.queryMenus(null).size()));	
		
		List<GeneralModel>list = questionDao.queryQuestions(null);
		AppLog.debug(String.valueOf(list.size()));
		AppLog.debug(list.get(0).getQuestion());
		} finally {
			helper.close();
		}
	}
	/**
	 * Returns 0 when the sheet parses and holds at least one question of each of the first three
	 * types. It returns 8 when nothing is read or the sheet has at most one row, 7 when one of
	 * those three lists is empty, and otherwise the first non-zero code from parseAll. newDb picks
	 * SpecialQuestionParser over QuestionParser.
	 */
	public int importExcel(LocalDb db,boolean newDb){
		RWExcel_jxl rwExcel_jxl = new RWExcel_jxl();	
		String arrays[][] = rwExcel_jxl.readExcelFromSD(db.getRes(),0,new ExcelValidateHandler(){
			@Override
			public boolean validateNum(int x, int y) {
				// The validator accepts only an x of at most 3500 and a y of exactly 13.
				if (x>3500){
					return false;
				}
				if (y != 13){
					return false;
				}
				
				return true;
			}
			
		});
		AppLog.debug("------------read xls done--------------------");
		
		if (arrays ==null || arrays.length<=1){
			return 8;			
		}else{
			AppLog.debug("**************read xls done**********************");
			int result = 0;		
			if (newDb){
				// A fresh parser is made on each import, so lists from an earlier import are not
				// carried over.
				parser = new SpecialQuestionParser(arrays);
			}else{
				parser = new QuestionParser(arrays);
			}
			result = parser.parseAll();
			if (result != 0){
				return result;
			}
			// Each of the first three question lists must hold at least one question.
			if (parser.singleQuestions.size() < 1 
					|| parser.multiQuestions.size()<1 
					|| parser.judgementQuestions.size()<1){
				return 7;				
			}
			
			return result;
		}		
	
		
	}
}
