package com.taltetro.angui.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个比较简单的事件总线
 */
public class EventBus {
	/**
	 * Callback run on the caller's thread of notifyListeners.
	 */
	public interface Listener {
		void call(Object data);
	}

	/**
	 * Static, so listeners live for the whole process until removed.
	 */
	private static ConcurrentHashMap<String, List<Listener>> listeners = new ConcurrentHashMap<String, List<Listener>>();

	/**
	 * 新增监听
	 * 
	 * @param event
	 *            这里简单使用String类型
	 */
	public static synchronized void addListener(String event, Listener listener) {
		List<Listener> listenersForEvent = listeners.get(event);
		if (listenersForEvent == null) {
			listenersForEvent = new ArrayList<Listener>();
			listeners.put(event, listenersForEvent);
		}
		listenersForEvent.add(listener);
	}

	/**
	 * 移除监听
	 * 
	 * @return 是否移除成功 这里通过对象的地址移除
	 */
	public static synchronized boolean removeListener(String event,
			Listener listener) {
		List<Listener> listenersForEvent = listeners.get(event);
		if (listenersForEvent == null) {
			return false;
		} else {
			// ArrayList.remove matches by equals, which for plain listeners means the same object.
			return listenersForEvent.remove(listener);
		}
	}

	/**
	 * 通知该事件的所有监听
	 */
	public static void notifyListeners(String event, Object data) {
		// Iterates a copy taken under the class lock, so adding or removing for the same
		// event during this loop does not disturb it.
		List<Listener> listenersForEvent = listeners.get(event);
		if (listenersForEvent == null) {
			return;
		}
		synchronized (EventBus.class) {
			listenersForEvent = new ArrayList<Listener>(listenersForEvent);
		}
		for (Listener listener : listenersForEvent) {
			listener.call(data);
		}
	}

}
