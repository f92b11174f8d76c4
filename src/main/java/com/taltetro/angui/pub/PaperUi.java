/*
 * Base activity for question-bank screens that keeps per-class progress and answer state. onCreate
 * builds the DAOs, and selectRecord then picks or creates the Chapter row for the current database
 * and class. The save and update methods write mode-specific positions into that shared
 * currentRecord through recordDao. Answers live in the app's in-memory GeneralModel lists:
 * saveRecordAndAnswers serializes their Udata to a file named by buildFileKey, and loadAnswers
 * copies them back by index. findNextIndex and getHiddenFlag skip questions whose Collect record
 * is marked hidden.
 */
package com.taltetro.angui.pub;

import android.content.Context;
import android.os.Bundle;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.dao.TikuRecordDao;
import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import com.taltetro.mystudiolib.httputils.DiskCache;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import app.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PaperUi extends BaseUi{
	/**
	 * Created in onCreate; selectRecord, saveRecordAndAnswers and updateRecordState depend on it.
	 */
	private TikuRecordDao recordDao;
	protected CollectDao collectDao;
	/**
	 * Progress row for the current db type and class. It is set by selectRecord and cleared in
	 * onDestroy; getRecordCount and the save methods dereference it, so selectRecord must run
	 * first.
	 */
	protected Chapter currentRecord;

	
	/**
	 * Maps class numbers 1 to 6 to the app's six question lists and returns null for any other
	 * value.
	 */
	protected ArrayList<GeneralModel> getModelList(AnguiApp anguiApp, int nClass){
		ArrayList<GeneralModel>list=null;
		switch (nClass){
		case 1:
			list=anguiApp.getGeneralListD();
		break;
		case 2:
			list=anguiApp.getGeneralListA();
			break;
		case 3:
			list=anguiApp.getGeneralListY();
			break;
		case 4:
			list=anguiApp.getGeneralListM();
			break;
		case 5:
			list=anguiApp.getGeneralListN();
			break;
		case 6:
			list=anguiApp.getGeneralListR();
			break;
		default:
			break;
		}
		return list;
	}
	
	/**
	 * nNum is 1-based: a Collect with nNum 1 resolves to index 0 of its class list. Classes
	 * outside 1 to 6 give null.
	 */
	protected GeneralModel getModelByCollect(AnguiApp anguiApp, Collect collect){
		GeneralModel result=null;
		switch (collect.getnClass()){
		case 1:
			result=anguiApp.getGeneralListD().get(collect.getnNum()-1);
			break;
		case 2:
			result=anguiApp.getGeneralListA().get(collect.getnNum()-1);
			break;
		case 3:
			result=anguiApp.getGeneralListY().get(collect.getnNum()-1);
			break;
		case 4:
			result=anguiApp.getGeneralListM().get(collect.getnNum()-1);
			break;
		case 5:
			result=anguiApp.getGeneralListN().get(collect.getnNum()-1);
			break;
		case 6:
			result=anguiApp.getGeneralListR().get(collect.getnNum()-1);
			break;
		}
		return result;	
	}
	
	/**
	 * 获取对应题目的隐藏标记，randFlag为2时按indexes取题
	 */
	protected int getHiddenFlag(AnguiApp anguiApp, int nClass,int numNow, int randFlag, ArrayList<Integer>indexes){
		// With randFlag 2, numNow indexes the indexes list, whose entries are 1-based question
		// numbers; e.g. indexes [3,1,2] with numNow 0 selects list position 2. Otherwise numNow is
		// the list position itself. A question without a Collect counts as not hidden.
		Collect collect;
		if(randFlag==2){
			collect=getModelList(anguiApp, nClass).get(indexes.get(numNow)-1).getCollect();
		}else{
			collect=getModelList(anguiApp, nClass).get(numNow).getCollect();
		}
		if(collect==null){
			return 0;
		}else{
			return collect.getM_nIsHidden();
		}
	}
	
	/**
	 * Keys 1, 2 and 3 read the down, random and recite counters, the same ones
	 * saveRecordAndAnswers writes for modes 1, 2 and 3; other keys give 0.
	 */
	protected int getRecordCount(int nClass){
		int recordCount=0;
		switch (nClass) {
		case 1:
			recordCount=currentRecord.getDown();
			break;
		case 2:
			recordCount=currentRecord.getRandom();
			break;
		case 3:
			recordCount=currentRecord.getRecite();
			break;
		default:
			break;
		}
		return recordCount;
	}

	/**
	 * 从sd卡读取当前题库存储的user选项信息
	 * @param raw 读取记录的名称
	 * @return 如果存在就自动读取并返回，否则返回null
	 */
	@SuppressWarnings("unchecked")
	protected ArrayList<Udata> loadUserData(String raw){
		// The record name is md5-hashed into a file name under facesDir, the same name
		// saveUserData writes, so save and load meet on one file.
		String fileName=HttpUtil.md5(raw);
		String path=StoragePaths.facesDir+"/"+fileName;
		AppLog.debug("read file name:"+path);
		File file=new File(path);
		if(!file.exists()){
			AppLog.debug("file do not exist");
			return null;

		}
		
		try (FileInputStream fis=new FileInputStream(file);
			 ObjectInputStream input=new ObjectInputStream(fis)) {
			// The cast is unchecked; any read or deserialization failure is caught below and the
			// method returns null.
			ArrayList<Udata> uDataList=(ArrayList<Udata>)input.readObject();
			return uDataList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void selectRecord(AnguiApp anguiApp, int nClass) {
		Boolean flag=false;
		ArrayList<Chapter>records=anguiApp.getSpecialList();
		// dbId must parse as an integer or this throws NumberFormatException.
		int dbType=Integer.parseInt(anguiApp.getDbId());
		if(records!=null&&records.size()!=0){
			// Linear search in which the first record matching both db type and class wins.
			for(Chapter record:records){
				if(record.getDbType()==dbType&&record.getClassify()==nClass){
					flag=true;	
					currentRecord=record;
					break;
				}

			}
		}
		// When no record matches this db type and class, a new one is inserted and cached. If
		// records is null, it is only inserted.
		if(flag==false){
			currentRecord=new Chapter();
			currentRecord.setDbType(dbType);
			currentRecord.setClassify(nClass);
			recordDao.insert(currentRecord);
			if(records!=null){
				records.add(currentRecord);
			}
		}
	}

	/**
	 * 根据iType,型号，自动选择当前record对象，
	 * @param iType
	 * @param index
	 */
	protected void selectRecordByPair(AnguiApp anguiApp, int iType, int index) {
		// Encodes the pair as one class number, e.g. iType 2 and index 5 give 205.
		selectRecord(anguiApp, iType * 100 + index);
	}

	/**
	 * Mode 1 scans forward from index to maxIndex - 1 and mode -1 backward to 0, returning the
	 * first question that is not hidden. If all in that direction are hidden it returns maxIndex -
	 * 1 or 0. An index already outside the range, or any other mode, comes back unchanged.
	 * Example: maxIndex 5, index 3, question 3 hidden and 4 visible gives 4.
	 */
	protected int findNextIndex(AnguiApp app, int mode, int nClass ,int index,int randFlag , int maxIndex,ArrayList<Integer> indexes){
		if(mode==1){
			if(index<maxIndex){
				for(int i=index ;i!=maxIndex;i++){
					if(getHiddenFlag(app,nClass, i, randFlag,indexes)==0){

						return i;
					}
				}
				// 所有题目均隐藏
				index=maxIndex-1;
			}
		}else if(mode==-1){
			if(index>=0){				
				for(int i=index ;i>=0;i--){
					if(getHiddenFlag(app,nClass, i, randFlag,indexes)==0){						
						return i;
					}
				}
				// 所有题目均隐藏
				index=0;
			}
		}
		return index;
	}
	/**
	 * 下载被选对应的所有图片到本地缓存
	 * @param nClass
	 */
	protected void downloadPictures(AnguiApp anguiApp, final int nClass){
		ArrayList<GeneralModel>models=getModelList(anguiApp, nClass);
		// A set, so a picture named by several questions is cached only once.
		final Set<String>pictures=new HashSet<String>();
		for(GeneralModel model:models){
			String pics=model.getPictures();
			if(pics==null||pics.trim().equals("")){
				continue;
			}
			// Each question stores its pictures as one comma-separated string.
			String[]pics_array=pics.split(",");
			for(String pic:pics_array){
				pictures.add(pic);
			}
		}
		// Caching happens in the callback's onComplete, and each failed download is only logged.
		startGetRequest(0, new TaskCallback(){

			@Override
			public void onComplete() {
				for(String pic:pictures){
					Boolean flag=DiskCache.ensureFileCached(getContext(), pic);
					AppLog.debug("download " + pic + (flag? " success":" failed"));
					
				}
			}
			
		},0);
	}
	/**
	 * Returns every integer from min to max inclusive in random order, e.g. min 1 and max 4 give a
	 * permutation of 1 to 4. The list is empty when min > max.
	 */
	protected ArrayList<Integer> shuffleIndexes(int min, int max, int maxCount){
		ArrayList<Integer> data=new ArrayList<Integer>();
		for(int i=min;i<=max;i++){
			data.add(i);
		}
		Collections.shuffle(data);
		
		return data;
	}
	
	protected void loadAnswers(AnguiApp anguiApp,int nClass, int mode){
		// Uses the same key as saveRecordAndAnswers, so it finds the file written for this class
		// and mode.
		ArrayList<Udata>data=loadUserData(buildFileKey(nClass, mode));
		if(data==null){
			return;
		}
		ArrayList<GeneralModel> modelList=this.getModelList(anguiApp, nClass);
		int max=modelList.size();
		// Answers are matched by position, so a saved list of a different length is ignored
		// entirely rather than applied to the wrong questions.
		if(data.size()!=modelList.size()){
			return;
		}
		// Only modes 1 and 3 restore answers; mode 2 answers are never written to file.
		if(mode==1||mode==3){
			for(int i=0;i<max;i++){
				modelList.get(i).getuData().setAnswer(data.get(i).getAnswer());
				modelList.get(i).getuData().setCorrect(data.get(i).getCorrect());
			}
			
		}
	}
	
	protected void saveRecordAndAnswers(AnguiApp anguiApp, int numNow,int mode, int nClass){
		AppLog.debug("mnNow:"+numNow);
		// Stores numNow as the resume position in this mode's counter and persists it before the
		// answers are written.
		switch (mode) {
		case 1:
			currentRecord.setDown(numNow);
			break;
		case 2:
			currentRecord.setRandom(numNow);
			break;
		case 3:
			currentRecord.setRecite(numNow);
			break;
		default:
			break;
		}
		recordDao.update(currentRecord);
		
		//mode为2时不保存选项到文件
		if(mode!=2){
			ArrayList<Udata> dataList=new ArrayList<Udata>();
			ArrayList<GeneralModel> modelList=getModelList(anguiApp, nClass);
			if(modelList==null){
				return;
			}
			// Collects the Udata in list order, the order that loadAnswers relies on.
			for(GeneralModel model:modelList){
				dataList.add(model.getuData());
			}
			saveUserData(buildFileKey(nClass, mode), dataList);
		
		}
	}
	
	/**
	 * 更新进度恢复点
	 * @param anguiApp
	 * @param numNow
	 * @param mode
	 * @param nClass
	 * @param lastPosition
	 */
	protected void updateRecordState(AnguiApp anguiApp, int numNow,int mode, int nClass, int lastPosition){
		// Same counter update as saveRecordAndAnswers, but no answers are written to file.
		switch (mode) {
		case 1:
			currentRecord.setDown(numNow);
			break;
		case 2:
			currentRecord.setRandom(numNow);
			break;
		case 3:
			currentRecord.setRecite(numNow);
			break;
		default:
			break;
		}
		recordDao.update(currentRecord);
	}
	/**
	 * 将list保存到文件，name可以是其他类型，转化为String
	 * @param raw
	 * @param uDataList
	 * @return 参数都不为空返回true，否则返回false
	 */
	protected Boolean saveUserData(String raw, ArrayList<Udata> uDataList){
		// Only null arguments return false; write errors are logged, and the method still returns
		// true.
		if(raw==null||uDataList==null){
			return false;
		}
		//获取要保存数据的名称
		String fileName=HttpUtil.md5(raw);
		
		AppLog.debug("save file to:"+StoragePaths.facesDir);
		File path=new File(StoragePaths.facesDir);
		if(!path.exists()){
			path.mkdirs();
		}
		try {
			String fullName=StoragePaths.facesDir+"/"+fileName;
			AppLog.debug("save file name:"+fullName);
			File file=new File(fullName);
			// FileOutputStream truncates the file, so each save replaces the earlier list in full.
			file.createNewFile();
			try (FileOutputStream fos=new FileOutputStream(file);
				 ObjectOutputStream output=new ObjectOutputStream(fos)) {
				output.writeObject(uDataList);
			}
			AppLog.debug("record saved tosd");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppLog.error("FileNotFoundException");
		} catch (IOException e) {
			e.printStackTrace();
			AppLog.error("IOException");
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDaos(); //初始化dao
		
	}

	private void initDaos() {
		// The application context must be an AnguiApp, whose database helper both DAOs share.
		Context context=this.getApplicationContext();
		AnguiApp anguiApp = (AnguiApp) context;
		recordDao=new TikuRecordDao(context, anguiApp.getDbHelper());
		collectDao=new CollectDao(context, anguiApp.getDbHelper());
	}
	 @Override
	    protected void onDestroy() {
		 super.onDestroy();
		 // Drops the progress row, so any later use needs a fresh selectRecord.
		 currentRecord=null;
	 }
	 
	 /**
	  * Clears every answer and correctness flag in the class list and drops each cached
	  * mRandAdapter.
	  */
	 protected void resetAnswers(AnguiApp anguiApp, int nClass){
		 for(GeneralModel model:getModelList(anguiApp, nClass)){
			 model.getuData().setAnswer(null);
			 model.getuData().setCorrect(false);
			 if(model.getmRandAdapter()!=null){
				 model.setmRandAdapter(null);
			 }
		 }
	 }
	 /**
	  * 清除collectList对应题目的用户选择
	  * @param anguiApp
	  * @param collectList
	  */
	 protected void clearCollectData(AnguiApp anguiApp, ArrayList<com.taltetro.angui.model.tiku.Collect>collectList){
		 // nNum is 1-based, as in getModelByCollect. Classes 1 to 3 also drop the mRandAdapter,
		 // while classes 4 to 6 clear only the Udata.
		 for(com.taltetro.angui.model.tiku.Collect collect:collectList){
			 switch (collect.getnClass()) {
				case 1:
					anguiApp.getGeneralListD().get(collect.getnNum()-1).getuData().clearUData();
					anguiApp.getGeneralListD().get(collect.getnNum()-1).setmRandAdapter(null);
					break;
				case 2:
					anguiApp.getGeneralListA().get(collect.getnNum()-1).getuData().clearUData();
					anguiApp.getGeneralListA().get(collect.getnNum()-1).setmRandAdapter(null);
					break;
				case 3:
					anguiApp.getGeneralListY().get(collect.getnNum()-1).getuData().clearUData();
					anguiApp.getGeneralListY().get(collect.getnNum()-1).setmRandAdapter(null);
					break;
				case 4:
					anguiApp.getGeneralListM().get(collect.getnNum()-1).getuData().clearUData();
					break;
				case 5:
					anguiApp.getGeneralListN().get(collect.getnNum()-1).getuData().clearUData();
					break;
				case 6:
					anguiApp.getGeneralListR().get(collect.getnNum()-1).getuData().clearUData();
					break;
				default:
					break;
				}	
		 }
	 }
	 /**
	  * 根据type和mode构建本地保存的用户文件key
	  * @param type
	  * @param mode
	  * @return
	  */
	 protected String buildFileKey(int type, int mode){
		 StringBuilder builder=new StringBuilder();
		 AnguiApp anguiApp = (AnguiApp) getApplication();
		//mode为2时用"-"分隔
		if(mode==2){
			builder.append(anguiApp.getDbId()).append("-").append(type).append("-").append(mode);
		}else{
			builder.append(anguiApp.getDbId()).append(type).append(mode);
		}
		 return builder.toString();
	 }
}
