/*
 * Base fragment for question pages hosted by a PubUi activity. It keeps each question's hidden,
 * collected and wrong flags on one Collect record. On the first mark it inserts that record
 * through collectDao, attaches it to the AnswerItem and adds it to the app's collect cache; after
 * that it only updates the record. It also loads question pictures from the local cache directory,
 * opens note and image-browser activities, and works out the database type. app is static and set
 * in the first onCreate; collectDao lives from onCreate to onDestroy.
 */
package com.taltetro.angui.pub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.mystudiolib.myownutils.activitys.ImageBrowActivity;
import com.taltetro.mystudiolib.myownutils.adapters.ImageBrowDatas;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.NetNoteActivity;
import com.taltetro.angui.ui.NoteActivity;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.squareup.picasso.Picasso;

import app.util.AppLog;

import java.io.File;
import java.util.ArrayList;

public abstract class PubFragment extends Fragment {
	/**
	 * Host activity's handler, fetched in onAttach and cleared in onDestroy.
	 */
	public BaseUiHandler pubUi;
	protected boolean loading=false;
	private CollectDao collectDao;
	/**
	 * Static, so it is set once on the first onCreate and then shared by every fragment instance.
	 */
	private static AnguiApp app;
	/**
	 * Empty override: nothing is put into the bundle, and the superclass implementation is not
	 * called.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
	
	/**
	 * Returns the first note whose uid equals the current user's id, or null when the list is null
	 * or empty or has no match.
	 */
	protected Note findUserNote(GeneralModel model){
		ArrayList<Note>notes=model.getNoteList();
		if(notes==null||notes.size()==0)
			return null;
		else{
			for(Note note:notes){
				if(note.getUid().equals(app.getCurrentUser().getId())){
					return note;
				}
			}
		}
		return null;
	}
	
	/**
	 * dbId is parsed as an int. Values from 10000 to 20000 inclusive are replaced by the current
	 * db's content when that is non-empty, e.g. dbId 12000 with content "3" gives 3. On a parse
	 * failure the method keeps the value it had reached: -1 if dbId fails, or the dbId value if
	 * the content fails.
	 */
	protected int getDbType(){
		int result=-1;
		try {
			result=Integer.parseInt(app.getDbId());
			if(result>=10000&&result<=20000){
				String type=app.getCurrentDb().getContent();
				if(type!=null&&!type.equals("")){
					result=Integer.parseInt(type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected String encodeFileName(String fileName){
		return HttpUtil.md5(fileName);
	}

	
	protected String getFilePath(String fileName){
		return StoragePaths.facesDir+File.separatorChar+fileName;
	}
	

	/**
	 * isNetworkAvailable only checks login, so a logged-out user is sent to LoginActivity.
	 * Otherwise the user's existing note is edited, or a new one is prefilled with question, user,
	 * raw dbId and class; the result comes back under request code 3001.
	 */
	protected void openNote(GeneralModel model, int qId, int nClass){
		if(!isNetworkAvailable()){
			startActivityTo(LoginActivity.class);
		}else{
			Bundle bundle=new Bundle();
			Note note=findUserNote(model);
			if(note!=null){
				bundle.putSerializable("note", note);
			}else{
				Note item=new Note();
				item.setQid(qId);
				item.setUid(app.getCurrentUser().getId());
				item.setUname(app.getCurrentUser().getName());
				item.setDbtype(app.getDbId());
				item.setClassify(nClass);
				bundle.putSerializable("note", item);
			}
			startActivityForResultTo(NoteActivity.class,3001,bundle);
		}
		
	}
	
	/**
	 * The note view is shown only for a valid db type outside 10000 to 20000, checked on the value
	 * after getDbType's mapping.
	 */
	protected void updateVisibility(TextView tvNote){
		if(tvNote==null)return;
		int dbType=getDbType();
		if(dbType==-1){//非法
			tvNote.setVisibility(View.GONE);
		}else if(dbType>=10000&&dbType<=20000){
			tvNote.setVisibility(View.GONE);
		}else{
			tvNote.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 标记隐藏
	 * @param holder
	 * @param needMark 是否需要标记
	 * @param nClass 题目类型
	 * @param nNum 题号
	 */
	protected void setHiddenFlag(AnswerItem holder, Boolean needMark, int nClass, int nNum){
		// Marking creates the Collect on first use with only the hidden flag set. Unmarking sets
		// the flag of an existing record to 0 and never deletes the record, since the same row
		// also carries the collect and wrong flags.
		Collect collect=holder.getCollect();
		if(needMark){
			if(collect==null){
				collect=new Collect();
				collect.setnNum(nNum);
				collect.setM_nIsHidden(1);
				collect.setnClass(nClass);
				collect.setnDbType(Integer.valueOf(app.getDbId()));
				collectDao.insert(collect);
				holder.setCollect(collect);
				app.getCollectCache().add(nClass, collect);
			}else{
				collect.setM_nIsHidden(1);
				collectDao.update(collect);
			}
		}else{
			if(collect!=null){
				collect.setM_nIsHidden(0);
				collectDao.update(collect);
			}

		}
	}
	
	/**
	 * fileName is expected to be md5-encoded already, as loadImages passes it. The view is made
	 * visible only when the cached file exists and is left untouched otherwise. RGB_565 uses 2
	 * bytes per pixel instead of 4.
	 */
	protected void loadImage(String fileName, ImageView target){
		if(fileName==null){
			return;
		}
		File file=new File(getFilePath(fileName));
		if(file.exists()&&target!=null){
			target.setVisibility(View.VISIBLE);
			Picasso.with(getContext()).load(file).config(Bitmap.Config.RGB_565).into(target);
		}
	}
	
	/**
	 * 更新收藏标记
	 * @param holder
	 * @param needMark 是否需要标记
	 * @param nClass 题目类型
	 * @param nNum 题号
	 */
	protected void setCollectFlag(AnswerItem holder, Boolean needMark, int nClass, int nNum){
		// Same create-or-update scheme as setHiddenFlag, applied to the collect flag.
		Collect collect=holder.getCollect();
		if(needMark){
			if(collect==null){
				collect=new Collect();
				collect.setnNum(nNum);
				collect.setIsCollect(1);
				collect.setnClass(nClass);
				collect.setnDbType(Integer.valueOf(app.getDbId()));
				collectDao.insert(collect);
				holder.setCollect(collect);
				app.getCollectCache().add(nClass, collect);
			}else{
				collect.setIsCollect(1);
				collectDao.update(collect);
			}
		}else{
			if(collect!=null){
				collect.setIsCollect(0);
				collectDao.update(collect);
			}

		}
	}
	
	/**
	 * 传递数据到内部activity,使用startAcitivityForResult，代码简洁
	 * @param target 目标acitivity
	 * @param bundle 数据
	 */
	public void startActivityForResultTo(Class<?>target,int requestCode,Bundle bundle){
		// setClass makes the intent explicit; the ACTION_VIEW action is only carried along.
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.setClass(getActivity(), target);	
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * 无传递数据到内部activity
	 * @param target
	 */
	public void startActivityTo(Class<?>target){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// Lets a task reset clear the started activity and everything above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClass(getActivity(), target);	
		startActivity(intent);
	}
	
	/**
	 * 带有数据传递到内部activity
	 * @param target
	 * @param bundle
	 */
	public void startActivityWithBundle(Class<?>target,Bundle bundle){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClass(getActivity(), target);	
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 清除错误纠错，无需从数据库中删除,不管存不存在原来的错题标记，都无影响，没有标记反而符合删除的概念
	 * @param holder 
	 * @return 存在标记对象时清除并返回true，否则返回false
	 */
	protected Boolean clearWrongFlag(AnswerItem holder){
		// Only the wrong flag is cleared; the wrong count kept by increaseWrongNum stays as it is.
		Collect collect=holder.getCollect();
		if(collect!=null){
			collect.setIsWrong(0);
			collectDao.update(collect);
			return true;
		}
		return false;
	}
	
	protected void loadImages(String pictures, ImageView target1, ImageView target2){
		if(pictures==null||pictures.equals("")){
			return;
		}
	   // split drops trailing empty strings, so a string of only commas yields an empty array,
	   // which the count check catches. Only the first two pictures are used.
	   String[]picArray = pictures.split(",");
	   int count=picArray.length;
	   if(count==0){
	    return;
	   }
	   
	   if(count==1){
		   loadImage(encodeFileName(picArray[0]), target1);   
	   }else{
		   loadImage(encodeFileName(picArray[0]), target1);   
		   loadImage(encodeFileName(picArray[1]), target2);   
	   }
	}
	
	/**
	 * Builds the browser list from at most the first two pictures, resolved to their md5-named
	 * cache files as in loadImage. A which of 0 opens the first picture, and any other value opens
	 * the second.
	 */
	protected void browsePictures(GeneralModel model, int which){
		String pictures=model.getPictures();
		AppLog.debug("pics:"+pictures);
		if(pictures==null||pictures.equals("")){
			return;
		}
	   String[]picArray = pictures.split(",");
	   ArrayList<ImageBrowDatas>pics=new ArrayList<ImageBrowDatas>();
	   int count=picArray.length;
	   if(count==0){
		   return;
	   }
	   if(count==1){
		   pics.add(ImageBrowDatas.ofFile(getFilePath(encodeFileName(picArray[0]))));   
	   }else{
		   pics.add(ImageBrowDatas.ofFile(getFilePath(encodeFileName(picArray[0]))));   
		   pics.add(ImageBrowDatas.ofFile(getFilePath(encodeFileName(picArray[1]))));   
	   }
	   Bundle bundle=new Bundle();
	   bundle.putSerializable("PICS", pics);
	   if(which==0){// 第一张
		   bundle.putInt("POSITION", 0);   
	   }else{//第二张
		   bundle.putInt("POSITION", 1);
	   }
	   startActivityWithBundle(ImageBrowActivity.class, bundle);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppLog.error("------------fg attach----------");
		// The host must be a PubUi, or this cast throws.
		pubUi=((PubUi)getActivity()).getHandler();		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only once because app is static; later instances reuse it.
		if(app==null){
			app=(AnguiApp)getContext().getApplicationContext();
		}
		// Each instance builds its own CollectDao on the app's database helper.
		if(collectDao==null){
			collectDao=new CollectDao(getContext().getApplicationContext(), app.getDbHelper());
		}
	}
	


	@Override
	public void onDestroy() {		
		super.onDestroy();
		// collectDao is nulled here and only rebuilt in onCreate, so mark methods called in between
		// throw.
		collectDao=null;
		pubUi=null;
	}	
	
	
	/**
	 * 本方法不集中于判断用户是否登录与是否连接网络
	 * 需要调用者中在之前明确判断
	 * @param item
	 * @param nClass
	 * @param qId
	 * @return
	 */
	protected Boolean markWrong(AnswerItem item, int nClass, int qId){
		// Acts only when the current answer is incorrect. A new record gets the wrong flag and one
		// increment from increaseWrongNum. An existing record is incremented on each call and
		// flagged if it isn't already. Returns whether it marked.
		Collect collect=item.getCollect();
		if(!item.getuData().getCorrect()){
			AppLog.debug("collect:"+collect);
			if(collect==null){
				collect=new Collect();
				collect.setnNum(qId);
				collect.setIsWrong(1);
				collect.increaseWrongNum();
				collect.setnClass(nClass);
				collect.setnDbType(Integer.valueOf(app.getDbId()));
				collectDao.insert(collect);
				item.setCollect(collect);
				app.getCollectCache().add(nClass, collect);
			}else{
				collect.increaseWrongNum();
				if(collect.getIsWrong()!=1){
					collect.setIsWrong(1);
				}
				collectDao.update(collect);
			}
			return true;
		}
		return false;
 }
	
	/**
	 * 单纯标记新的错题，不牵扯错误计数增加
	 * @param item
	 * @param nClass
	 * @param qId
	 */
	public void markWrongIfNew(AnswerItem item, int nClass, int qId){
		// Unlike markWrong, never changes the wrong count, and writes only when the record is new
		// or not yet flagged.
		Collect collect=item.getCollect();
		if(collect==null){
			collect=new Collect();
			collect.setnNum(qId);
			collect.setIsWrong(1);
			collect.setnClass(nClass);
			collect.setnDbType(Integer.valueOf(app.getDbId()));
			collectDao.insert(collect);
			item.setCollect(collect);
			app.getCollectCache().add(nClass, collect);
		}else if(collect.getIsWrong()!=1){
			collect.setIsWrong(1);
			collectDao.update(collect);
		}
		
	}
	
	
	/**
	 * Returns only the UserSession login state; no network check is made.
	 */
	protected Boolean isNetworkAvailable(){
		if(UserSession.isLoggedIn()==false){
			return false;
		}
		return true;
	}
	/**
	 * 打开题库的网络笔记
	 * @param qid 对应题的qid
	 * @param nClass 对应的classify
	 */
	protected void openNetNote(int qid, int nClass) {
		// Uses getDbType, so a db id from 10000 to 20000 is sent as its mapped content value,
		// unlike openNote, which sends the raw dbId.
		Bundle bundle=new Bundle();
		Note note=new Note();
		note.setQid(qid);
		note.setDbtype(String.valueOf(getDbType()));
		note.setClassify(nClass);
		bundle.putSerializable("note", note);//不传递用户id
		startActivityWithBundle(NetNoteActivity.class,bundle);
	}
    public abstract void onItemSelected(int pos);
    
    /**
     * The default does nothing, and getCurrentUdata returns null; subclasses may override both.
     */
    public void setCurrentUdata(Udata udata) {
    }
    
    public abstract void onItemChanged(int pos);
    
    public Udata getCurrentUdata() {
        return null;
    }
	public void showToast(String text){
		Toast.makeText(getActivity(),text,Toast.LENGTH_SHORT).show();
	}
}
