/*
 * Pager adapter that serves a fixed list of PubFragment pages. getItem returns the held fragment
 * instances themselves rather than new ones. The page count is taken once, in the constructor.
 * setPrimaryItem logs the page object each time the pager marks a page as current.
 */
package com.taltetro.angui.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.util.TabFragmentPagerAdapter;

import java.util.ArrayList;

import app.util.AppLog;

public class PubPagerAdapter extends TabFragmentPagerAdapter {

	ArrayList<PubFragment> fragments = null;
	/**
	 * Set only in the constructor. Later changes to the fragments list do not change getCount.
	 */
	int count = 0;

	public PubPagerAdapter(FragmentManager fm, ArrayList<PubFragment> fragments) {
		super(fm);
		this.fragments = fragments;
		count = fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		return super.instantiateItem(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		AppLog.debug("in view page setPrimaryItem:" + object.toString());
	}

	@Override
	public Fragment getItem(int position) {
		// The same fragment instance from the list is returned on every call for a position.
		return fragments.get(position);
	}

	@Override
	public int getCount() {		
		return count;
	}

	// every page is treated as changed so fragments are rebuilt on data change
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public Parcelable saveState() {
		return super.saveState();		
	}

	
}
