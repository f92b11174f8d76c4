/*
 * Does the same as BaseFragmentHandler for a BaseUi. On the main thread, msg.what 0 completes a
 * task with parsed data or handles null data, 1 reports a task error, 2 and 3 show and hide
 * progress, 4 toasts the "data" string, and other codes are ignored. The UI is held weakly, so
 * nothing happens once it is gone.
 */
package com.taltetro.mystudiolib.httpbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.lang.ref.WeakReference;

public class BaseUiHandler extends Handler {
	protected WeakReference<BaseUi>uiRef;
	public BaseUiHandler(BaseUi uiRef) {
		super(Looper.getMainLooper());
		this.uiRef = new WeakReference<BaseUi>(uiRef);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String data;
			int task;
			// 判断消息码
			switch (msg.what) {
			// Bundle.getInt returns 0 when no "task" key was put, so such a message is handled as
			// task 0.
			case 0:
				if (uiRef.get() != null) {
					uiRef.get().hideProgressIfNeeded();
					
					// 获取信息，定位任务和数据
					task = msg.getData().getInt("task");
					data = msg.getData().getString("data");

					// 如果数据有效
					if (data != null) {
						uiRef.get().onTaskComplete(task, HttpUtil.parseResponse(data));
					} else {
						// A null data string for a valid task counts as an empty result.
						// Otherwise the generic fallback message is shown.
						if (HttpUtil.isValidInt(task)) {
							uiRef.get()
									.onTaskEmpty(task);
						} else {
							uiRef.get()
									.showToast(Messages.fallbackMessage);
						}
					}
				}
				break;
			case 1:
				if (uiRef.get() != null) {
					uiRef.get().hideProgressIfNeeded();
	
					// 获取信息，定位任务
					task = msg.getData().getInt("task");
					uiRef.get().onTaskError(task);
				}
				break;
			case 2:
				if (uiRef.get() != null) {
					uiRef.get().showProgress();
				}
				break;
			case 3:
				if (uiRef.get() != null) {
					uiRef.get().hideProgressIfNeeded();
				}
				break;
			case 4:
				if (uiRef.get() != null) {
					uiRef.get().hideProgressIfNeeded();
	
					// 获取信息
					data = msg.getData().getString("data");
					uiRef.get().showToast(data);
				}
				break;
			}
		} catch (Exception e) {
			// Any exception in a case, including one from parsing, is logged and its possibly null
			// message is toasted.
			e.printStackTrace();
			if (uiRef.get() != null) {
				uiRef.get().showToast(e.getMessage());
			}
		}
	}
}
