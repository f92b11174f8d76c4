/*
 * Shared base for question-practice screens, where a question type t from 1 to 6 picks one of six
 * question lists held by AnguiApp. loadRecord or loadRecordFor must run first: it creates the
 * static TikuRecordDao and finds or creates the Chapter progress row. submitAnswer,
 * updateRecordState and getCountForType then read and write that row. The Udata answers of a list
 * are serialized to a file under StoragePaths.facesDir named by the md5 of buildFileKey, and
 * loadSavedAnswers copies them back onto the list. Subclasses supply the three abstract hooks, and
 * PubHandler calls onUpdateView.
 */
package com.taltetro.angui.pub;

import android.content.Context;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.dao.TikuRecordDao;
import com.taltetro.angui.fragment.general.BlankFragment;
import com.taltetro.angui.fragment.general.CaseFragment;
import com.taltetro.angui.fragment.general.DiscussFragment;
import com.taltetro.angui.fragment.general.JudgeFragment;
import com.taltetro.angui.fragment.general.MultiFragment;
import com.taltetro.angui.fragment.general.SingleFragment;
import com.taltetro.angui.model.tiku.Chapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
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

public abstract class PubUi extends BaseUi
{
	
	/**
	 * One dao shared by every PubUi instance; initDbHelper creates it on first use under the class
	 * lock.
	 */
	private static TikuRecordDao dbHelper;
	/**
	 * Progress row of the current item, set by loadRecord and cleared in onDestroy;
	 * getCountForType, updateRecordState and submitAnswer dereference it.
	 */
	protected Chapter chapter;
	public void onPrepare()
	{
		
	}
	
	@Override
	protected BaseUiHandler createHandler()
	{
		return new PubHandler(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		chapter=null;
	}
	
	/**
	 * Resets the answer and correctness of every question in list t; t must be 1 to 6, since
	 * getModelList returns null for any other value.
	 */
	protected void clearUdata(AnguiApp app,int t)
	{
		ArrayList<GeneralModel> data_list=getModelList(app, t);
		for(GeneralModel item:data_list)
		{
			item.getuData().setAnswer(null);
			item.getuData().setCorrect(false);
		}
	}
	/**
	 * nClass picks the list in the same order as getModelList, and nNum is a 1-based position, so
	 * nClass 2 with nNum 5 clears getGeneralListA().get(4); other nClass values are skipped.
	 */
	protected void clearCollectedUdata(AnguiApp app,ArrayList<Collect> collect_list)
	{
		//clear udata of collect questions
		ArrayList<GeneralModel> data_list;
		for(Collect item:collect_list)
		{
			switch (item.getnClass())
			{
				case 1:
					data_list=app.getGeneralListD();
					data_list.get(item.getnNum()-1).getuData().clearUData();;
					break;
				case 2:
					data_list=app.getGeneralListA();
					data_list.get(item.getnNum()-1).getuData().clearUData();;
					break;
					case 3:
					data_list=app.getGeneralListY();
					data_list.get(item.getnNum()-1).getuData().clearUData();;
					break;
					case 4:
					data_list=app.getGeneralListM();
					data_list.get(item.getnNum()-1).getuData().clearUData();;
					break;
					case 5:
					data_list=app.getGeneralListN();
					data_list.get(item.getnNum()-1).getuData().clearUData();;
					break;
					case 6:
					data_list=app.getGeneralListR();
					data_list.get(item.getnNum()-1).getuData().clearUData();;
					break;
				}

			}
	}
	protected String buildFileKey(int t,int mode)
	{
		// getDbId is a String, so this concatenates rather than adds: db id "7", t 1 and mode 3
		// give "713".
		return ((AnguiApp)this.getApplication()).getDbId()+t+mode;
	}
	/**
	 * Maps t 1..6 to the app's D, A, Y, M, N and R lists; any other t returns null.
	 */
	protected ArrayList<GeneralModel> getModelList(AnguiApp app,int t)
	{
		ArrayList<GeneralModel> model_list=null;
		switch (t)
		{
			case 1:
				model_list=app.getGeneralListD();
				break;
			case 2:
				model_list=app.getGeneralListA();
				break;
			case 3:
				model_list=app.getGeneralListY();
				break;
			case 4:
				model_list=app.getGeneralListM();
				break;
			case 5:
				model_list=app.getGeneralListN();
				break;
			case 6:
				model_list=app.getGeneralListR();
				break;
				
		}
		return model_list;
	}
	/**
	 * In mode 2, index is a position in model_num_list, whose entries are 1-based question
	 * numbers; otherwise index points straight into the list. It returns 0 when the question has
	 * no Collect, and callers treat 0 as visible.
	 */
	protected int getHiddenFlag(AnguiApp app,int t,int index,int mode,ArrayList<Integer> model_num_list)
	{
		Collect collect=null;
		ArrayList<GeneralModel> model_list=getModelList(app, t);
		if(mode==2)
		{
			collect=model_list.get(model_num_list.get(index)-1).getCollect();
		}
		else
			collect=model_list.get(index).getCollect();
		if(collect==null)
			return 0;
		else
		{
			return collect.getM_nIsHidden();
		}
	}
	/**
	 * nClass 1..6 selects single, multiple, judge, blank, discuss or case fragment, and the new
	 * fragment is then given the 1-based question number nNum.
	 */
	protected PubFragment createFragment(Collect collect)
	{
		PubFragment fragment=null;
		switch 	(collect.getnClass())
		{
			case 1:
				fragment=new SingleFragment();
				break;
			case 2:
				fragment=new MultiFragment();
				break;
			case 3:
				fragment=new JudgeFragment();
				break;
			case 4:
				fragment=new BlankFragment();
				break;
			case 5:
				fragment=new DiscussFragment();
				break;
			case 6:
				fragment=new CaseFragment();
				break;
		}
		fragment.onItemSelected(collect.getnNum());
		return fragment;
	}
	/**
	 * Returns the saved position for mode 1, 2 or 3, the same fields that submitAnswer sets, and 0
	 * for any other mode.
	 */
	protected int getCountForType(int t)
	{
		switch (t)
		{
			case 1:
				return chapter.getDown();
			case 2:
				return chapter.getRandom();
			case 3:
				return chapter.getRecite();
		}
		return 0;
	}
	protected ArrayList<Udata> readUdataFile(String key)
	{
		// The key is hashed the same way as in saveUdataFile, so both resolve the same file name.
		key=HttpUtil.md5(key);
		String fileName = StoragePaths.facesDir+"/"+key;
		AppLog.debug("read file name:"+fileName);
		File file =new File(fileName);
		//如果文件不存在
		if(!file.exists())
		{
			AppLog.debug("file do not exist");
			return null;
		
		}

		// Returns null when the file is missing or when opening or deserializing it fails; callers
		// then skip restoring.
		try (FileInputStream fis=new FileInputStream(file);
			 ObjectInputStream in=new ObjectInputStream(fis))
		{
			ArrayList<Udata> open_list=(ArrayList<Udata>)in.readObject();
			return open_list;
			 
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		 
	}
	/**
	 * Looks in the app's cached list for a chapter with this numeric db id and classify value. If
	 * none is found, it creates one, inserts it into the database and appends it to the cached
	 * list, so the next call finds it.
	 */
	protected void loadRecord(AnguiApp app,int item_num)
	{
		initDbHelper();
		Boolean m_bFind;
		m_bFind=false;
		ArrayList<Chapter> chapter_list=app.getSpecialList();
		// getDbId must hold a decimal number, or parseInt throws.
		int user_id=Integer.parseInt(app.getDbId());
		if(chapter_list!=null&&chapter_list.size()!=0)
		{
			for(Chapter item:chapter_list)
			{
				if(item.getDbType()==user_id&&item.getClassify()==item_num)
				{
					chapter=item;
					m_bFind=true;
					break;
				}
			}
		}

		if(!m_bFind)
		{
			//没有记录，第一次玩这道题
			chapter=new Chapter();
			chapter.setDbType(user_id);
			chapter.setClassify(item_num);
			dbHelper.insert(chapter);
			if(chapter_list!=null)
				chapter_list.add(chapter);
		}

	}
	protected void loadRecordFor(AnguiApp app,int t,int chapterNo)
	{
		// Packs type and chapter into one classify value, e.g. t 2 and chapterNo 15 give 215.
		int item_index=t*100+chapterNo;
		loadRecord(app,item_index);
	}
	private void initDbHelper()
	{
		// The class lock ensures that concurrent screens create only one dao, which is built from
		// the application context rather than this activity.
		synchronized (PubUi.class)
		{
			if (dbHelper == null) {

				Context applicationContext = getApplicationContext();

				AnguiApp app = (AnguiApp) applicationContext;
				dbHelper = new TikuRecordDao(applicationContext, app.getDbHelper());
			}
		}

	}
	// steps forward (mode 1) or backward (mode -1) from index to the nearest question that is not hidden
	protected int findVisibleIndex(AnguiApp app,int mode,int t,int index,int quest_index,int total_quest,ArrayList<Integer> special_quest_model_list)
	{
		// Forward: an index at or past total_quest is returned unchanged, and if every remaining
		// question is hidden the last position is returned, e.g. total 10 with index 7 and
		// questions 7 to 9 hidden gives 9.
		if(mode==1)
		{
			if(index>=total_quest)
				return index;
			while(index!=total_quest)
			{
				// quest_index is passed as getHiddenFlag's mode, so a value of 2 looks the index
				// up through special_quest_model_list.
				if(getHiddenFlag(app, t, index, quest_index, special_quest_model_list)==0)
				{
					return index;
				}
				index++;
			}
			return index-1;

		}
		// Backward: a negative index is returned unchanged, and if all questions down to 0 are
		// hidden the result is 0; a mode other than 1 or -1 returns index as is.
		if(mode==-1)
		{
			if(index<0)
				return index;
			while(index>=0)
			{
				if(getHiddenFlag(app, t, index, quest_index, special_quest_model_list)==0)
				{
					return index;
				}
				index--;
			}
			return 0;
			
		}
		return index;
	}
	protected void downloadPictures(AnguiApp app, int t)
	{
		ArrayList<GeneralModel> model_list = getModelList(app, t);
		// The set fetches a picture named by several questions only once; names come from
		// splitting on commas without trimming.
		final Set<String> pictureSet = new HashSet<String>();

		for (GeneralModel item : model_list)
		{
			String pictures = item.getPictures();
			if (pictures != null && !pictures.trim().equals(""))
			{
				String[] picture_list = pictures.split(",");
				for (String picture : picture_list)
					pictureSet.add(picture);
			}
		}

		// The picture names are gathered first, and each one is cached to disk only in the request
		// callback's onComplete.
		startGetRequest(0, new TaskCallback()
		  {
			  @Override
			  public void onComplete()
			  {
				  for (String pictureName : pictureSet)
				  {
					  Boolean success = DiskCache.ensureFileCached(PubUi.this.getContext(), pictureName);
					  AppLog.debug("download "+pictureName + (success ? " success" : " failed"));
				  }
			  }
			},
			0);

	}
	/**
	 * Returns every integer from m to n inclusive in random order, e.g. 1 and 4 give a permutation
	 * of 1, 2, 3, 4; the list is empty when m is greater than n.
	 */
	protected ArrayList<Integer> shuffleRange(final int m,final int n,final int groupCount)
	{
		ArrayList<Integer> index_list_temp=new ArrayList<Integer>();
		for(int i=m;i<=n;i++)
		{
			index_list_temp.add(i);
		}
		Collections.shuffle(index_list_temp);
		return index_list_temp;
	}
	protected Boolean saveUdataFile(String key,ArrayList<Udata> u_list)
	{
		// Returns false only for a null key or list.
		if(key==null||u_list==null)
			return false;
		key=HttpUtil.md5(key);
		AppLog.debug("save file to:"+StoragePaths.facesDir);
		File dir=new File(StoragePaths.facesDir);
		// Creates the storage directory on first save; the file of the same key is then
		// overwritten.
		if(!dir.exists())
			dir.mkdirs();
		try
		{
			
			String fileName=StoragePaths.facesDir+"/"+key;
			AppLog.debug("save file name:"+fileName);
			File file=new File(fileName);
			
			file.createNewFile();
			try (FileOutputStream fos=new FileOutputStream(file);
				 ObjectOutputStream  o=new ObjectOutputStream(fos))
			{
				o.writeObject(u_list);
			}
			AppLog.debug("record saved tosd");

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			AppLog.info("FileNotFoundException");
		} catch (IOException e)
		{
			e.printStackTrace();
			AppLog.info("IOException");
		}
		return true;
	}
	/**
	 * Stores mnNow as the position of the given mode and writes the chapter row without touching
	 * any saved answers.
	 */
	protected void updateRecordState(AnguiApp app,int mnNow,int mode,int item,int chapterNo)
	{
		switch (mode)
		{
			case 1:
				chapter.setDown(mnNow);
				break;
			case 2:
				chapter.setRandom(mnNow);
				break;
			case 3:
				chapter.setRecite(mnNow);
				break;

		}
		dbHelper.update(chapter);

	}
	protected void submitAnswer(AnguiApp app,int mnNow,int mode,int t)
	{
		AppLog.debug("mnNow:" + mnNow);
		switch (mode)
		{
			case 1:
				chapter.setDown(mnNow);
				break;
			case 2:
				chapter.setRandom(mnNow);
				break;
			case 3:
				chapter.setRecite(mnNow);
				break;

		}
		dbHelper.update(chapter);
		// Random mode keeps only its position; its answers are never written to a file.
		if(mode==2)
			return;
		// The Udata of every question is collected in list order, which is the order
		// loadSavedAnswers relies on to restore them by position.
		ArrayList<Udata> udata_list = new ArrayList<Udata>();
		ArrayList<GeneralModel> model_list=getModelList(app, t);
		if(model_list==null)
			return;
		for (GeneralModel item : model_list)
		{
			udata_list.add(item.getuData());
		}
		saveUdataFile(buildFileKey(t, mode), udata_list);
	}
	@SuppressWarnings("unchecked")
	protected void loadSavedAnswers(AnguiApp app,int t,int mode)
	{
		// Answers are restored only when a file exists for this key.
		ArrayList<Udata> u_list = readUdataFile(buildFileKey(t, mode));
		if(u_list==null)
			return;
		ArrayList<GeneralModel> model_list = getModelList(app, t);
		int model_list_count= model_list.size();
		// A count mismatch means the file belongs to a different list, so nothing is copied.
		if(u_list.size()!=model_list.size())
			return;

		// Only modes 1 and 3 get answer and correctness copied back by position.
		if(mode==1||mode==3)
		{
			for(int i=0;i<model_list_count;i++)
			{
				model_list.get(i).getuData().setAnswer(u_list.get(i).getAnswer());
				model_list.get(i).getuData().setCorrect(u_list.get(i).getCorrect());
			}
		}
	}
	/**
	 * Result, data-ready and redraw hooks that subclasses implement; PubHandler calls onUpdateView
	 * on message 257.
	 */
	public abstract void onSaveResult(Boolean m_bResult);
	public abstract void onDataReady();
	public abstract void onUpdateView();
}
