package com.taltetro.angui.util;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that keeps one Fragment per position and removes pages that are destroyed.
 */

public abstract class TabFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimary = null;
    private boolean committing;
    private final int behavior;


    /**
     * Constructor using behavior 0 (visibility handled through setUserVisibleHint).
     * @param fm the FragmentManager to use for interacting with Fragments inside the ViewPager.
     * @deprecated use {@link #TabFragmentPagerAdapter(FragmentManager, int)}
     */
    @Deprecated
    public TabFragmentPagerAdapter(FragmentManager fm) {
        this(fm, 0);
    }

    /**
     * Constructor
     * @param fm the FragmentManager to use for interacting with Fragments inside the ViewPager
     * @param behavior 1: only the current fragment is resumed and other fragments are kept
     * at most at the started state; otherwise the visibility of fragments is handled through the
     * setUserVisibleHint method.
     */
    @SuppressWarnings("deprecation")
    public TabFragmentPagerAdapter(FragmentManager fm, int behavior) {
    	super();
        this.fragmentManager = fm;
        this.behavior = behavior;        
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached fragment for this position is reused without being re-added to the transaction.
        if (fragments.size() > position){
        	Fragment item = fragments.get(position);
        	if (item != null ){
        		return item;
        	}
        }

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
     
        Fragment fragment = getItem(position);
        // Save the Fragment in local cache
        while (fragments.size() <= position) {
        	fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        if (behavior == 0) {
            fragment.setUserVisibleHint(false);
        }
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);

        if (behavior == 1) {
            // New pages are capped at STARTED; only setPrimaryItem raises the current page to
            // RESUMED.
            transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Clearing the slot makes the next instantiateItem call getItem again for a new fragment.
        fragments.set(position, null);
        transaction.remove(fragment);

        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Only acts when the primary page changes, so repeated calls with the same page cost
        // nothing.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                if (behavior == 1) {
                    if (transaction == null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    transaction.setMaxLifecycle(currentPrimary, Lifecycle.State.STARTED);
                } else {
                	currentPrimary.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Guards against a nested finishUpdate committing the same transaction while a commit
            // is running.
            if (!committing) {
                committing = true;
                try {
                    transaction.commitNowAllowingStateLoss();
                } finally {
                    committing = false;
                }
            }
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means fragment positions are not kept across configuration changes.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }


    /**
     * Return the {@link Fragment} associated with a specified position.
     */
    public abstract Fragment getItem(int position);
}
