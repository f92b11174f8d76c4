/*
 * Delivers request outcomes to a BaseFragment on the main thread, chosen by msg.what: 0 passes the
 * parsed "data" string to onTaskComplete or handles null data, 1 calls onTaskError, 2 shows
 * progress, 3 hides it, and 4 toasts "data"; other codes are ignored. The fragment is held through
 * a weak reference, so messages that arrive after it is collected do nothing.
 */
package com.taltetro.mystudiolib.httpbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.lang.ref.WeakReference;

public class BaseFragmentHandler extends Handler {
	protected WeakReference<BaseFragment> fragmentRef;

	public BaseFragmentHandler(BaseFragment frgmtRef) {
		// The main looper makes handleMessage run on the UI thread even when messages are sent
		// from worker threads.
		super(Looper.getMainLooper());
		this.fragmentRef = new WeakReference<BaseFragment>(frgmtRef);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String data;
			
			// 判断消息码
			switch (msg.what) {
			case 0:
				
				if (fragmentRef.get() != null) {
					fragmentRef.get().hideProgressIfNeeded();
	
					// 获取信息，定位任务和数据
					int task = msg.getData().getInt("task");
					data = msg.getData().getString("data");
	
					// 如果数据有效
					if (data != null) {
						fragmentRef.get().onTaskComplete(task, HttpUtil.parseResponse(data));
					} else {
						// Null data goes to onTaskEmpty when isValidInt accepts the task, and to
						// the fallback message otherwise.
						if (HttpUtil.isValidInt(task)) {
							fragmentRef.get().onTaskEmpty(task);
						} else {
							fragmentRef.get().showToast(Messages.fallbackMessage);
						}
					}
				}
				break;
			case 1:
				if (fragmentRef.get() != null) {
					fragmentRef.get().hideProgressIfNeeded();
	
					// 获取信息，定位任务
					int task = msg.getData().getInt("task");
					fragmentRef.get().onTaskError(task);
				}
				break;
			case 2:
				if (fragmentRef.get() != null) {
					fragmentRef.get().showProgress();
				}
				
				break;
			case 3:
				if (fragmentRef.get() != null) {
					fragmentRef.get().hideProgressIfNeeded();
				}
				break;
			case 4:
				if (fragmentRef.get() != null) {
					fragmentRef.get().hideProgressIfNeeded();
	
					// 获取信息
					data = msg.getData().getString("data");
					fragmentRef.get().showToast(data);
				}
				break;
			}
		} catch (Exception e) {
			// Exceptions from parsing or from any fragment callback end up here, and their
			// message, which may be null, is toasted.
			e.printStackTrace();
			if (fragmentRef.get() != null) {
				fragmentRef.get().showToast(e.getMessage());
			}
		}
	}

}
