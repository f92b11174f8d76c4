/*
 * Base fragment giving subclasses two package-manager lookups: the app's version name and whether
 * the build is debuggable.
 */
package com.taltetro.angui.pub;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taltetro.mystudiolib.httpbase.BaseFragment;

import app.util.AppLog;

public abstract class PubInterlBaseFragment extends BaseFragment {

	public abstract void setupViews();


	/**
	 * 获取versionName
	 * @return
	 */
	protected String getVersionName(){
		// Returns null when the version name is null or empty or when the package lookup throws.
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			String version = pi.versionName;
			int versionCode = pi.versionCode;
			if (version == null || version.length() <= 0) {
				return null;
			}else{
				return version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	
	/**
	 * 检查是否是debug编译
	 * @return
	 */
	protected boolean isDebugBuild(){
		// Tests the FLAG_DEBUGGABLE bit in the app's flags; a failed lookup counts as not
		// debuggable.
		boolean isdebug=false;
		PackageManager pm=getContext().getPackageManager();  
		try{  
			ApplicationInfo appinfo = pm.getApplicationInfo(getContext().getPackageName(), 0 );  
			isdebug = ( 0 != ( appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));  
		}catch(PackageManager.NameNotFoundException e){   
			isdebug=false;  
		}  
		AppLog.debug("is debug:"+isdebug);
		return isdebug;

	}
	
}
