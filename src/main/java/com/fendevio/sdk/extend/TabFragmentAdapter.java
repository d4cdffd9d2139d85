/*
 * Drives a ViewPager from a fragment list. instantiateItem and destroyItem queue operations on one
 * lazily opened transaction that finishUpdate commits, so they must run inside the pager's update
 * cycle. Fragments are found by a tag built from the container id and position. The isRefesh flag,
 * set through setRefesh, is shared by getItemPosition, instantiateItem and destroyItem.
 */
package com.fendevio.sdk.extend;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * {@link PagerAdapter} that shows the fragments of a list, one per page.
 * Pages are detached when they leave the pager and attached again later.
 * While the refresh flag is set, fragments implementing {@link RefeshFragment}
 * are removed and replaced by the list's current fragment instead.
 */
public class TabFragmentAdapter extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;

    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    private Fragment mCurrentPrimaryItem = null;
    private boolean isRefesh = false;
    ArrayList<Fragment> list = new ArrayList<Fragment>();

    public TabFragmentAdapter(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    public Fragment getItem(int position) {
		return list.get(position);
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // A tagged fragment still in the manager is reattached. A RefeshFragment under an active
        // flag, or a missing tag, takes the list entry and adds it under the same tag; for
        // example, container 5 at position 2 gives "android:switcher:5:2".
        if (fragment != null&&!isRefesh(fragment)) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        // The flag is cleared once the first RefeshFragment has been instantiated, so later pages
        // go back to plain reattachment.
        if(isRefesh(fragment))isRefesh=false;
        return fragment;
    }

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// Removals join the open transaction, so operations queued before them are kept.
		if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
		if (isRefesh(object)) {
            mCurTransaction.remove((Fragment) object);
        }else {
        	mCurTransaction.detach((Fragment) object);
		}
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment=(Fragment) object;
        // Only the primary fragment has menu visibility and the user-visible hint turned on; the
        // previous primary is turned off first.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
            	mCurrentPrimaryItem.setMenuVisibility(false);
            	mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
            	fragment.setMenuVisibility(true);
            	fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets the commit run after the host's state was saved, at the
            // cost of these operations not being kept in that saved state.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The adapter keeps no state of its own to save, and restoreState accordingly does
        // nothing.
        return null;
    }

    @Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public void setFragments(ArrayList list) {
		// The list is taken by reference and replaced only while the current field is non-null;
		// getCount treats a null list as empty.
		if(this.list!=null)this.list = list;
	}
 
	public long getItemId(int position) {
		return position;
	}

	private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	@Override
	public int getItemPosition(Object object) {
		 // POSITION_NONE makes the pager destroy and re-create the page on notifyDataSetChanged,
		 // which is how refreshed fragments get removed and replaced.
		 return isRefesh(object)?POSITION_NONE:POSITION_UNCHANGED;
	}

	public boolean isRefesh(Object object) {
		return isRefesh&&object instanceof RefeshFragment;
	}
	
	public void setRefesh(boolean isRefesh) {
		this.isRefesh = isRefesh;
	}

	public interface RefeshFragment{}
	}
