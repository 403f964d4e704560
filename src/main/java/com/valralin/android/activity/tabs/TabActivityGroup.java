/*
 * Keeps a stack of child activities inside one tab, each known by a string id that the
 * LocalActivityManager uses to start and destroy it. onCreate must run before any other method,
 * since it creates the history list, the manager reference and the application field that
 * subclasses read. Starting a child pushes its id and shows its window. When a child finishes, the
 * group destroys the top entry and shows the one below it, or finishes itself when only one
 * remains. Back presses and options menu calls go to the current child.
 */
package com.valralin.android.activity.tabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.valralin.android.ValraLinApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabActivityGroup extends ActivityGroup {


	/**
	 * Ids of started children in start order; the last entry is the one on screen.
	 */
	private List<String> history;
	private LocalActivityManager activityManager;
	protected ValraLinApplication application;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		history = Collections.synchronizedList(new ArrayList<String>());
		activityManager = getLocalActivityManager();
		application = (ValraLinApplication) getApplicationContext();
		
	}

	
	@Override
	public void finishFromChild(Activity child)
	{
		// Finishing the only remaining child would leave the tab empty, so the whole group
		// finishes instead.
		if (history.size() == 1) {
			this.finish();
		}
		else {
			finishTopActivity();
			
			String topActivity = history.get(history.size() - 1);
			Intent intent = activityManager.getActivity(topActivity).getIntent();
			// Add is false because the new top id is already in the history.
			this.startChildActivity(topActivity, intent, false);
		}		
	}
	
	private void finishTopActivity()
	{
		if (history.size() == 0)
		{
			return;
		}	
		int top = history.size() - 1;
		activityManager.destroyActivity(history.get(top), true);
		history.remove(top);
	}	
	
	private void startChildActivity(String id, Intent intent, boolean add)
	{
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window window = activityManager.startActivity(id, intent);
		if (add)
		{
			history.add(id);
		}
		setContentView(window.getDecorView());
	}
	
	public void startChildActivity(String id, Intent intent)
	{
		startChildActivity(id, intent, true);
	}

	public void clearHistory() {
		while(history.size() > 0) {
			finishTopActivity();
		}
	}
	
	public boolean clearHistoryAndStartChildActivity(String id, Intent intent) {
		
		// A history holding just this id already shows the requested page, so it is kept and false
		// tells the caller nothing changed.
		if(history.size() == 1 && history.get(0).equals(id)){
			return false;
		}
		
		clearHistory();
		startChildActivity(id, intent);
		
		return true;
	}

	@Override
	public void onBackPressed()
	{
		int history_size = history.size();
		if (history_size >= 1)
		{
			// Retrieve the top activity.
			Activity current = activityManager.getActivity(history.get(history_size - 1));
			current.finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return getCurrentActivity().onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return getCurrentActivity().onOptionsItemSelected(item);
	}
}
