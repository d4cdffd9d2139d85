package com.fendevio.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevio.sdk.config.FloatDetailedConfig;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two child pages in a ViewPager, a gift page at index 0 and a voucher page at index 1, with
 * gift_text and djq_text acting as tab headers.
 */
public class WelfareFragment extends Fragment implements View.OnClickListener {
    private ViewPager wel_viewpager;
    private LinearLayout fragmentWelfareLl;
    private TextView gift_text;
    private TextView djq_text;
    private TextView tvDiscountCoupon;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter adapter;
    private View fragmentview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_welfare"), container, false);
        init();
        // A pager may mark this page visible before its view exists; the hint is applied now.
        setUserVisibleHint(getUserVisibleHint());
        return fragmentview;
    }

    /**
     * Notifies the fragment that its visibility has changed.
     * <p/>
     * <p>Fragments start out not visible to the user.  The hint may change
     * during execution to indicate that though the fragment is not yet
     * visible it is being prefetched (visible soon) or was visible but
     * is no longer in view.</p>
     *
     * @param isVisibleToUser {@code true} if the fragment's view is visible to the user,
     *                        {@code false} if it is not
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // CLICK_ON_THE_VOUCHER is a one-shot flag: it is cleared as soon as it is read, so only
        // the next time this fragment becomes visible opens on the voucher page (index 1). Every
        // other time it opens on the gift page (index 0).
        // wel_viewpager is assigned by init() only once the view is created; until then nothing
        // is done here, and onCreateView applies the hint.
        if (isVisibleToUser && wel_viewpager != null) {
            if (FloatDetailedConfig.CLICK_ON_THE_VOUCHER) {
                FloatDetailedConfig.CLICK_ON_THE_VOUCHER = false;
                wel_viewpager.setCurrentItem(1);
            } else {
                wel_viewpager.setCurrentItem(0);
            }
        }
    }

    /**
     * Looks up the views by name through MResource instead of through R fields, then wires the
     * click handlers and the pager. The page order added here (gift, then voucher) is the order
     * that setUserVisibleHint, onClick and onPageSelected rely on.
     */
    private void init() {
        gift_text = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "gift_text"));
        djq_text = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "djq_text"));
        tvDiscountCoupon = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "tv_discount_coupon"));
        fragmentWelfareLl = (LinearLayout) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "fragment_welfare_ll"));

        gift_text.setOnClickListener(this);
        djq_text.setOnClickListener(this);
        tvDiscountCoupon.setOnClickListener(this);
        fragmentWelfareLl.setOnClickListener(this);

        mFragments = new ArrayList<Fragment>();

        wel_viewpager = (ViewPager) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "wel_viewpager"));
        mFragments.add(new GiftFragment());
        mFragments.add(new DjqFragment());

        // The adapter gets the child fragment manager because these pages are nested inside this
        // fragment. The list is built once per view and its size is the page count.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
        wel_viewpager.setAdapter(adapter);
        // Keeps the header styling in step with swipes. The colors and drawables here are the same
        // ones onClick sets for each index, so a change in one place must be made in the other.
        wel_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Index 0 highlights the gift header: white text on its drawable, with the voucher
                // header in orange.
                if (position == 0) {
                    gift_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top1"));
                    djq_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top2"));
                    gift_text.setTextColor(Color.parseColor("#ffffff"));
                    djq_text.setTextColor(Color.parseColor("#FF6905"));

                } else if (position == 1) {

                    // Index 1 is the mirror case: the voucher header is highlighted and the gift
                    // header turns orange.
                    gift_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top3"));
                    djq_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top4"));
                    gift_text.setTextColor(Color.parseColor("#FF6905"));
                    djq_text.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Handlers match on view ids. The header style is set right away, and setCurrentItem then
        // fires onPageSelected, which applies the same style again.
        if (v.getId() == gift_text.getId()) {

            gift_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top1"));
            djq_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top2"));
            gift_text.setTextColor(Color.parseColor("#ffffff"));
            djq_text.setTextColor(Color.parseColor("#FF6905"));

            wel_viewpager.setCurrentItem(0);
        } else if (djq_text.getId() == v.getId()) {

            gift_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top3"));
            djq_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_sever_top4"));
            gift_text.setTextColor(Color.parseColor("#FF6905"));
            djq_text.setTextColor(Color.parseColor("#ffffff"));

            wel_viewpager.setCurrentItem(1);
        } else if (tvDiscountCoupon.getId() == v.getId()) {
            updateText("round_sever_top3", "round_sever_top5", "round_sever_top4", "orange7", "orange7", "common_white");
            wel_viewpager.setCurrentItem(2);
        } else if (fragmentWelfareLl.getId() == v.getId()) {
        }

    }

    /**
     * Applies a background drawable and a color resource to each of the three headers. Each name
     * is looked up with MResource, and getContext() must be non-null, so call this only while the
     * fragment is attached.
     */
    private void updateText(String giftBackground, String voucherBackground, String couponBackground, String giftTextColor, String voucherTextColor, String couponTextColor) {
        gift_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", giftBackground));
        djq_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", voucherBackground));
        tvDiscountCoupon.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", couponBackground));

        gift_text.setTextColor(ContextCompat.getColor(getContext(), MResource.getIdByName(getActivity(), "color", giftTextColor)));
        djq_text.setTextColor(ContextCompat.getColor(getContext(), MResource.getIdByName(getActivity(), "color", voucherTextColor)));
        tvDiscountCoupon.setTextColor(ContextCompat.getColor(getContext(), MResource.getIdByName(getActivity(), "color", couponTextColor)));
    }
}
