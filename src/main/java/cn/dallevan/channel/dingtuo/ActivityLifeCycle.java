/*
 * Adds the channel SDK's lifecycle hooks to the host's Activity lifecycle chain, wrapping another
 * IActivityLifeCycle passed in at construction. For each callback that both sides handle, USdk
 * runs first and the wrapped parent runs second. Any exception USdk throws is printed and
 * swallowed, so the parent is still called. onCreate and onSaveInstanceState go straight to the
 * parent without calling USdk.
 */
package cn.dallevan.channel.dingtuo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.IActivityLifeCycle;

import com.kj.usdk.USdk;

public class ActivityLifeCycle implements IActivityLifeCycle {
	
	
	/**
	 * Next handler in the chain. It must be non-null, because every callback forwards to it
	 * without a check.
	 */
	private IActivityLifeCycle mParent;
	
	public ActivityLifeCycle(IActivityLifeCycle parent){
		this.mParent = parent;
	}
	
	/**
	 * USdk gets no onCreate call here, so creation is handled by the parent alone.
	 */
	@Override
	public void onCreate(Activity activity) {
		mParent.onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		
		// The catch keeps a USdk failure from stopping the parent's onStart. The other
		// USdk-forwarding callbacks below follow the same pattern.
		try {
			USdk.getInstance().onStart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParent.onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		
		try {
			USdk.getInstance().onRestart(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mParent.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		
		try {
			USdk.getInstance().onResume(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParent.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		
		try {
			USdk.getInstance().onPause(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParent.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		
		try {
			USdk.getInstance().onStop(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParent.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		
		try {
			USdk.getInstance().onDestroy(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParent.onDestroy(activity);
	}

	@Override
	public void onNewIntent(Activity activity,Intent intent) {
		
		try {
			USdk.getInstance().onNewIntent(activity, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParent.onNewIntent(activity, intent);
	}

	@Override
	public void onConfigurationChanged(Activity activity,Configuration newConfig) {
		
		try {
			USdk.getInstance().onConfigurationChanged(activity, newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mParent.onConfigurationChanged(activity, newConfig);
	}

	/**
	 * Saved-state handling is left to the parent, with no USdk call.
	 */
	@Override
	public void onSaveInstanceState(Activity activity,Bundle outState) {
		mParent.onSaveInstanceState(activity, outState);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
		try {
			USdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mParent.onActivityResult(activity, requestCode, resultCode, data);
	}
}
