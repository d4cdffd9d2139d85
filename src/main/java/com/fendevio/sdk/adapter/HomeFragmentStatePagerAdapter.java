/*
 * Supplies the five pages of a home ViewPager as new fragment instances, which getItem builds by
 * position. The first page depends on the type passed to the constructor: a deal page, a VIP page,
 * or the main page for any other value. Saved state is ignored and every page reports
 * POSITION_NONE, so the pager rebuilds pages instead of restoring or keeping old ones.
 */
package com.fendevio.sdk.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fendevio.sdk.config.FloatDetailedConfig;
import com.fendevio.sdk.ui.DealFragment;
import com.fendevio.sdk.ui.FindFragment;
import com.fendevio.sdk.ui.KeFuFragment;
import com.fendevio.sdk.ui.MainFragment2;
import com.fendevio.sdk.ui.ServerFragment;
import com.fendevio.sdk.ui.VipFragment;
import com.fendevio.sdk.ui.WelfareFragment;

import java.util.List;

public class HomeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> fragments;
    FragmentManager fm;
    int type;

    public HomeFragmentStatePagerAdapter(FragmentManager fm, int type, List<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.type = type;
        this.fragments = fragments;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so it
        // destroys them and recreates them through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Fixed at five, matching cases 0 to 4 in getItem.
        return 5;
    }

    @Override
    public Fragment getItem(int position) {
        // Every call creates a new fragment, so a page rebuilt after being dropped does not share
        // an instance with its earlier self.
        Fragment fragment;
        switch (position) {
            case 0:
                if (type == FloatDetailedConfig.FLOAT_DETAILED_DEAL){
                    fragment = new DealFragment();
                }else if (type == FloatDetailedConfig.FLOAT_DETAILED_VIP){
                    fragment = new VipFragment();
                }else{
                    fragment = new MainFragment2();
                }
                break;
            case 1:
                fragment = new ServerFragment();
                break;
            case 2:
                fragment = new WelfareFragment();
                break;
            case 3:
                fragment = new FindFragment();
                break;
            case 4:
                fragment = new KeFuFragment();
                break;
            // Reached only for positions outside 0 to 4, which getCount never produces.
            default:
                fragment = new MainFragment2();
                break;
        }
        return fragment;
    }
}
