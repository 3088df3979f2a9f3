/*
 * Parks navigations that an interceptor has paused so they can be resumed or refused later. Each
 * pending postcard/callback pair is stored on a stack named by the caller. doContinue and
 * doInterrupt pop the most recent entry for that name and finish it through its callback. A single
 * shared instance comes from the holder class, and Router.destory empties it through clear.
 */
package com.cyvonex.android.router;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;

import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps pending interceptor navigations per target path so that they can be
 * continued or interrupted later.
 */
public class InterceptorCacheStack {

	public static class NavigationInfo {
		public Postcard postcard;
		public InterceptorCallback callback;

		public NavigationInfo() {
		}

		public NavigationInfo(Postcard postcard, InterceptorCallback callback) {
			this.postcard = postcard;
			this.callback = callback;
		}
	}

	/**
	 * Each stack is created lazily by the first push under its name and is never removed, except
	 * through clear.
	 */
	private Map<String, Stack<NavigationInfo>> mCache = new ConcurrentHashMap<>();

	public static InterceptorCacheStack getInstance() {
		return Instance.instance;
	}

	private static class Instance {
		public static InterceptorCacheStack instance = new InterceptorCacheStack();
	}

	private InterceptorCacheStack() {
	}

	/**
	 * The method is synchronized so that concurrent pushes to a new name create one stack rather
	 * than overwriting each other's.
	 */
	public synchronized void push(String stackName, NavigationInfo navigationInfo) {
		Stack<NavigationInfo> taskStack = mCache.get(stackName);
		if (taskStack == null) {
			taskStack = new Stack<>();
			mCache.put(stackName, taskStack);
		}
		taskStack.push(navigationInfo);
	}

	public void push(String stackName, Postcard postcard, InterceptorCallback callback) {
		NavigationInfo info = new NavigationInfo(postcard, callback);
		push(stackName, info);
	}

	private NavigationInfo pop(String stackName) {
		NavigationInfo info = null;
		Stack<NavigationInfo> taskStack = mCache.get(stackName);
		if (null != taskStack && !taskStack.isEmpty()) {
			info = taskStack.pop();
		}
		return info;
	}

	/**
	 * The entry is popped even when its postcard or callback is null. It is then dropped and the
	 * method returns false.
	 */
	public boolean doContinue(String stackName) {
		boolean result = false;
		NavigationInfo info = pop(stackName);
		if (null != info) {
			if (info.postcard != null && info.callback != null) {
				info.callback.onContinue(info.postcard);
				result = true;
			}
		}
		return result;
	}

	public boolean doInterrupt(String stackName, String msg) {
		boolean result = false;
		NavigationInfo info = pop(stackName);
		if (null != info) {
			if (info.postcard != null && info.callback != null) {
				// The caller's message reaches the callback wrapped in a RuntimeException.
				info.callback.onInterrupt(new RuntimeException(msg));
				result = true;
			}
		}
		return result;
	}
	
	void clear() {
		mCache.clear();
	}
}
